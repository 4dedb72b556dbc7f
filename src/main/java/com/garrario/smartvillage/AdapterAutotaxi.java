/*
 * Shows taxi entries as RecyclerView rows with driver, vehicle, parking place, a vacancy icon and
 * a driver photo, and filters them by typed text. The constructor keeps the caller's list as the
 * displayed list and copies it into a full snapshot. onCreateViewHolder picks the layout and saves
 * the Context, which onBindViewHolder then uses to load photos with Glide. The filter builds its
 * matches from the snapshot and writes them back into the displayed list. Click callbacks report
 * positions in that filtered list.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrario.smartvillage.model.Autotaxi;

import java.util.ArrayList;
import java.util.List;

public class AdapterAutotaxi extends RecyclerView.Adapter<AdapterAutotaxi.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * The caller's own list, not a copy. It holds the rows shown now, so each published filter
     * result clears and refills it, and the caller sees the filtered contents as well.
     */
    private List<Autotaxi> AutotaxiList;
    /**
     * Copy made at construction and read by every filter pass. Rows hidden by one filter can come
     * back in the next, but later changes to the caller's list never reach this snapshot.
     */
    private List<Autotaxi> AutotaxiListAll;
    /**
     * The constructor always overwrites this default. onCreateViewHolder reads it to choose
     * between the row and column item layouts.
     */
    private boolean Landscape = true;

    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;

    public AdapterAutotaxi(List<Autotaxi> list, boolean landscape) {
        AutotaxiList = list;
        AutotaxiListAll = new ArrayList<>(list);
        Landscape = landscape;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgEdit;
        public TextView tViewFirstLine, tViewSecondLine, tViewThirdLine;
        public ImageView imageViewPhoto;
        public ImageButton checkbox_on;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            tViewFirstLine = (TextView) view.findViewById(R.id.tvFirstLine);
            tViewSecondLine = (TextView) view.findViewById(R.id.tvSecondLine);
            tViewThirdLine = (TextView) view.findViewById(R.id.tvThirdLine);
            imageViewPhoto = (ImageView) view.findViewById(R.id.imgPhotoAsso);
            checkbox_on = (ImageButton) view.findViewById(R.id.iButtonCheckbox);
            progressBar = (ProgressBar) view.findViewById(R.id.prograssBar);

            // getAdapterPosition returns NO_POSITION while the holder's item is being removed or
            // an update is pending, so such taps are dropped. A reported position indexes the
            // currently filtered list.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });

            // A tap on the photo is handled by this listener and not by the row's, so it raises
            // onPhotoClick instead of onItemClick.
            imageViewPhoto.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && photoClickListener != null) {
                    photoClickListener.onPhotoClick(getAdapterPosition());
                }
            });

        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every holder this adapter creates uses the single layout chosen
        // by Landscape.
        View itemView;
        if (Landscape) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_row, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_col, parent, false);
        }
        // Kept for the Glide calls in onBindViewHolder. RecyclerView binds only holders created
        // here, so the field is set before any bind.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Autotaxi autotaxi = AutotaxiList.get(position);

        // The driver name and mobile number share the first line, joined by a comma and a space.
        holder.tViewFirstLine.setText(autotaxi.getDriverName() + ", " + autotaxi.getMobileNo());
        holder.tViewSecondLine.setText(autotaxi.getVehicleDetailes());
        holder.tViewThirdLine.setText(autotaxi.getParkingPlace());

        // A vacant taxi shows the green tick and an occupied one the red cross. Both branches set
        // an image, so a recycled holder never keeps the previous item's icon.
        if (autotaxi.isVacant()) {
            holder.checkbox_on.setImageResource(R.drawable.ic_green_tick);
        } else {
            holder.checkbox_on.setImageResource(R.drawable.ic_red_cross);
        }


        if (autotaxi.getDriverImgPath() != null) {
            // The spinner stays visible until one of the two listener callbacks below hides it.
            holder.progressBar.setVisibility(View.VISIBLE);
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Both callbacks return false, so Glide still applies the loaded image or its
                    // failure handling to the ImageView. The listener only hides the spinner.
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            };
            Glide.with(context)
                    .load(autotaxi.getDriverImgPath())
                    .listener(listener)
                    .into(holder.imageViewPhoto);
        } else {
            // Clearing cancels any load still running for this holder's previous item. Without it,
            // that older request could finish later and replace the camera icon on the recycled
            // view.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count shrinks and grows as filters are published.
        return AutotaxiList.size();
    }

    @Override
    public Filter getFilter() {
        return AutotaxiFilter;
    }

    private Filter AutotaxiFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Autotaxi> filteredList = new ArrayList<>();
            // A null or empty constraint restores every entry from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(AutotaxiListAll);
            } else {
                // The text is lower-cased and trimmed, so "  Auto " becomes "auto". A constraint
                // made only of spaces trims to "", which every string contains, so all entries
                // pass.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Autotaxi item : AutotaxiListAll) {
                    // Only the driver name and vehicle details are searched. The parking place and
                    // mobile number are not, although both are shown.
                    if (item.getDriverName().toLowerCase().contains(filterPattern.toLowerCase())
                            || item.getVehicleDetailes().toLowerCase().contains(filterPattern.toLowerCase())) {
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
            // Android runs publishResults on the UI thread. The list is replaced in place because
            // the caller shares it. notifyDataSetChanged then rebinds every visible row.
            AutotaxiList.clear();
            AutotaxiList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
