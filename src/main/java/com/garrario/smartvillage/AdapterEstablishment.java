/*
 * Shows establishments as RecyclerView rows with name, service details, an open-now icon and a
 * small photo, and filters them by typed text. The constructor keeps the caller's list as the
 * displayed list and copies it into a full snapshot. onCreateViewHolder selects the layout and
 * records the Context, which onBindViewHolder uses for Glide image loads. Filtering scans the
 * snapshot and refills the displayed list. Click callbacks report positions in that filtered list.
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
import com.garrario.smartvillage.model.Establishment;

import java.util.ArrayList;
import java.util.List;

public class AdapterEstablishment extends RecyclerView.Adapter<AdapterEstablishment.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * The caller's own list and the source of the visible rows. Each published filter result
     * clears and refills it, so the caller observes the filtered entries too.
     */
    private List<Establishment> EstablishmentList;
    /**
     * A copy made when the adapter is built. Filtering always starts from it, so narrowing and
     * then widening the text restores dropped entries. It is never refreshed from the caller's
     * list afterwards.
     */
    private List<Establishment> EstablishmentListAll;
    /**
     * Overwritten by the constructor. It is read only in onCreateViewHolder to pick the row or
     * column layout.
     */
    private boolean Landscape = true;

    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;

    public AdapterEstablishment(List<Establishment> list, boolean landscape) {
        EstablishmentList = list;
        EstablishmentListAll = new ArrayList<>(list);
        Landscape = landscape;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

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

            view.setOnClickListener(v -> {
                // The tap is skipped when the holder has no adapter position, as happens during
                // removal or before a pending update is laid out. A valid position refers to the
                // current filtered list.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });

            // Clicking the photo is consumed here, so it produces onPhotoClick and not the row's
            // onItemClick.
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
        // viewType goes unused, so all holders share the one layout that Landscape selects.
        View itemView;
        if (Landscape) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_row, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_col, parent, false);
        }
        // Remembered for Glide in onBindViewHolder. A bind always follows the creation of its
        // holder, so the field is set by then.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The local variable shares its name with the model class. Within this method, the name
        // refers to the variable.
        final Establishment Establishment = EstablishmentList.get(position);

        holder.tViewFirstLine.setText(Establishment.getEstablishmentName());
        holder.tViewSecondLine.setText(Establishment.getServiceDetails());
        // The third text line is hidden for every establishment, leaving the name and service
        // details.
        holder.tViewThirdLine.setVisibility(View.GONE);

        // The tick or the cross is set in each case, so recycled holders do not carry over the
        // previous item's open state.
        if (Establishment.isOpenNow()) {
            holder.checkbox_on.setImageResource(R.drawable.ic_green_tick);
        } else {
            holder.checkbox_on.setImageResource(R.drawable.ic_red_cross);
        }


        if (Establishment.getSmallImgPath() != null) {
            // The spinner shows from the start of the load until the listener reports success or
            // failure.
            holder.progressBar.setVisibility(View.VISIBLE);
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Both callbacks return false, so Glide still handles the image or the error
                    // on the view. The listener only hides the spinner.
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
                    .load(Establishment.getSmallImgPath())
                    .listener(listener)
                    .into(holder.imageViewPhoto);
        } else {
            // Clearing stops a request still pending from the holder's earlier item, so it cannot
            // finish later and overwrite the camera icon set next.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // Taken from the filtered list, so the count reflects the last published filter.
        return EstablishmentList.size();
    }

    @Override
    public Filter getFilter() {
        return EstablishmentFilter;
    }

    private Filter EstablishmentFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Establishment> filteredList = new ArrayList<>();
            // A missing or empty constraint puts every establishment from the snapshot back.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(EstablishmentListAll);
            } else {
                // Lower-casing and trimming turn " Clinic " into "clinic". Input of only spaces
                // trims to "", which every name contains, so every entry is kept.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Establishment item : EstablishmentListAll) {
                    // The search covers the establishment name and the head's name. The service
                    // details shown on the second line are not searched.
                    if (item.getEstablishmentName().toLowerCase().contains(filterPattern.toLowerCase())
                            || item.getHeadName().toLowerCase().contains(filterPattern.toLowerCase())) {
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
            // This runs on the UI thread after filtering. The shared list is refilled in place,
            // and notifyDataSetChanged redraws every row.
            EstablishmentList.clear();
            EstablishmentList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

}
