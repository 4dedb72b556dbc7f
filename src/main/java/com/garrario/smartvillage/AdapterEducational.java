/*
 * Shows educational institutes as RecyclerView rows with name, courses, an open-now icon and a
 * small photo, and filters them by typed text. The constructor keeps the caller's list as the
 * displayed list and copies it into a full snapshot. onCreateViewHolder chooses the layout and
 * stores the Context, which onBindViewHolder then passes to Glide for the photo. Filtering reads
 * the snapshot and rewrites the displayed list. Item and photo click callbacks receive positions
 * in that filtered list.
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
import com.garrario.smartvillage.model.Educational;

import java.util.ArrayList;
import java.util.List;

public class AdapterEducational extends RecyclerView.Adapter<AdapterEducational.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * The same list object the caller passed in. Publishing a filter result clears and refills it
     * in place, so the caller's list changes with the filter.
     */
    private List<Educational> EducationalList;
    /**
     * Copy taken once in the constructor. Every filter pass starts from it, so entries removed by
     * an earlier filter can reappear. Items added to the caller's list later are not included.
     */
    private List<Educational> EducationalListAll;
    /**
     * Replaced by the constructor's argument. It only decides which item layout onCreateViewHolder
     * inflates.
     */
    private boolean Landscape = true;

    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;

    public AdapterEducational(List<Educational> list, boolean landscape) {
        EducationalList = list;
        EducationalListAll = new ArrayList<>(list);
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
                // NO_POSITION means the item is gone or an adapter update has not been laid out
                // yet, so the tap is ignored. A valid position refers to the filtered list.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });

            // The photo has its own click listener, so a tap on it reports onPhotoClick and does
            // not also trigger the row's onItemClick.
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
        // viewType is not consulted. Landscape alone selects the layout for all holders.
        View itemView;
        if (Landscape) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_row, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_col, parent, false);
        }
        // Stored so onBindViewHolder can start Glide loads. It is set before any bind, because
        // RecyclerView only binds holders produced here.
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Educational educational = EducationalList.get(position);

        holder.tViewFirstLine.setText(educational.getInstituteName());
        holder.tViewSecondLine.setText(educational.getCoursesOffered());
        // The third text line is hidden for every institute, because only the name and courses are
        // shown.
        holder.tViewThirdLine.setVisibility(View.GONE);

        // The open-now flag picks the tick or the cross. Setting one in each branch keeps a
        // recycled holder from showing the last item's state.
        if (educational.isOpenNow()) {
            holder.checkbox_on.setImageResource(R.drawable.ic_green_tick);
        } else {
            holder.checkbox_on.setImageResource(R.drawable.ic_red_cross);
        }


        if (educational.getSmallImgPath() != null) {
            // The progress bar is shown when the load starts and hidden by either callback of the
            // listener.
            holder.progressBar.setVisibility(View.VISIBLE);
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide go on to display the image or
                    // handle the failure itself. The listener's only job is hiding the progress
                    // bar.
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
                    .load(educational.getSmallImgPath())
                    .listener(listener)
                    .into(holder.imageViewPhoto);
        } else {
            // This cancels an unfinished request left from the holder's previous binding.
            // Otherwise that request could land later and cover the camera placeholder.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // Reflects the filtered list, so the visible count follows the last published filter.
        return EducationalList.size();
    }

    @Override
    public Filter getFilter() {
        return EducationalFilter;
    }

    private Filter EducationalFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Educational> filteredList = new ArrayList<>();
            // No constraint, or an empty one, brings back all institutes from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(EducationalListAll);
            } else {
                // For example, " Math " becomes "math". If the input is only spaces, it trims to
                // "", which every name contains, so nothing is filtered out.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Educational item : EducationalListAll) {
                    // A match on either the institute name or the offered courses keeps the entry.
                    if (item.getInstituteName().toLowerCase().contains(filterPattern.toLowerCase())
                            || item.getCoursesOffered().toLowerCase().contains(filterPattern.toLowerCase())) {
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
            // Android calls this on the UI thread with the list built in performFiltering. The
            // shared list is refilled in place, then all rows are rebound.
            EducationalList.clear();
            EducationalList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

}
