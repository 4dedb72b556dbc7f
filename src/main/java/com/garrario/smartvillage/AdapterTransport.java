/*
 * Feeds a RecyclerView with transport entries, each showing vehicle type, service name, arrival
 * time and route details, with no images. The caller's list is shown and is refilled in place by
 * the filter. The filter searches a copy made in the constructor by service name or route. Row
 * taps reach an optional listener by adapter position.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrario.smartvillage.model.Transport;

import java.util.ArrayList;
import java.util.List;

public class AdapterTransport extends RecyclerView.Adapter<AdapterTransport.MyViewHolder> implements Filterable {
    private Context context;
    private boolean Landscape = true;

    /**
     * The list passed in becomes the shown list and is copied for filtering, and the landscape
     * flag picks transport_list_row over transport_list_col.
     */
    public AdapterTransport(List<Transport> transportList, boolean landscape) {
        this.TransportList = transportList;
        this.TransportListAll = new ArrayList<>(transportList);
        this.Landscape = landscape;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView TvVehicleType, TvSeriviceName,TvArrivalTime,TvRouteDetails;

        public MyViewHolder(View view) {

            super(view);
            TvVehicleType = (TextView) view.findViewById(R.id.tvVehicleType);
            TvSeriviceName = (TextView) view.findViewById(R.id.tvSeriviceName);
            TvArrivalTime = (TextView) view.findViewById(R.id.tvArrivalTime);
            TvRouteDetails = (TextView) view.findViewById(R.id.tvRouteDetails);

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Taps on a holder that reports NO_POSITION, such as one being removed, are
                    // ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

        }
    }


    /**
     * This is the caller's list object, which the filter clears and refills in place.
     */
    private List<Transport> TransportList;
    /**
     * Copied once at construction; every query runs against this copy.
     */
    private List<Transport> TransportListAll;

    private AdapterTransport.OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdapterTransport.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public AdapterTransport.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if(Landscape)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_list_row, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_list_col, parent, false);
        context = parent.getContext();
        return new AdapterTransport.MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(AdapterTransport.MyViewHolder holder, int position) {
        Transport transport = TransportList.get(position);

        holder.TvVehicleType.setText(transport.getVehicleType());
        holder.TvSeriviceName.setText(transport.getSeriviceName());
        // The arrival time is stored as an integer and turned into display text by
        // TransportActivity.IntegerToTime.
        holder.TvArrivalTime.setText(TransportActivity.IntegerToTime(transport.getArrivalTime()));
        holder.TvRouteDetails.setText(transport.getRouteDetails());

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a query this is the number of matches.
        return TransportList.size();
    }

    @Override
    public Filter getFilter() {
        return TransportFilter;
    }

    private Filter TransportFilter = new Filter() {

        // Runs on the Filter's worker thread; a null or empty query returns every entry in its
        // original order.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Transport> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(TransportListAll);
            } else {
                // A query of spaces alone trims to "", which every field contains, so it matches
                // all entries.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Transport item : TransportListAll) {
                    // This is a case-insensitive substring match on service name or route details,
                    // and both must be non-null. For example, "bus" keeps a route reading "Bus
                    // stand to market".
                    if (item.getSeriviceName().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            item.getRouteDetails().toLowerCase().contains(filterPattern.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, replaces the shared list's contents and then redraws every
            // row.
            TransportList.clear();
            TransportList.addAll((List) results.values);
            notifyDataSetChanged();

        }
    };
}
