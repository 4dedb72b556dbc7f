/*
 * Binds SvPlaces records to rows showing the name, a district/state/postal line, remarks and a
 * Glide-loaded photo, and narrows them with a case-insensitive search. The list given to the
 * constructor is kept by reference as the displayed list, while a copy made at construction is the
 * unfiltered source. The filter reads that copy and rewrites the displayed list in place. Row and
 * photo taps are passed on by adapter position to listeners that the owner sets.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrario.smartvillage.model.SvPlaces;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.MyViewHolder> implements Filterable {

    /**
     * The caller's list, displayed and rewritten in place by publishResults.
     */
    private List<SvPlaces> PlacesList;
    /**
     * Snapshot taken at construction; later changes to the caller's list are not seen by searches.
     */
    private List<SvPlaces> PlacesListAll;
    /**
     * Captured in onCreateViewHolder, which runs before any bind of that holder, for Glide calls.
     */
    private Context context;

    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClick) {
        this.itemClickListener = itemClick;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClick) {
        this.photoClickListener = onPhotoClick;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView PlaceName;
        public TextView DisStatePin;
        public TextView Remarks;
        public ImageView imageViewPlace;

        public ProgressBar progressBar;
        public ImageView imgEdit;

        public MyViewHolder(View itemView) {
            super(itemView);
            PlaceName = itemView.findViewById(R.id.tvPlaceName);
            DisStatePin = itemView.findViewById(R.id.tvDistrictStatePIN);
            Remarks = itemView.findViewById(R.id.tvRemark);

            imageViewPlace = itemView.findViewById(R.id.imgPlace);
            progressBar = itemView.findViewById(R.id.prograssBar);

            // NO_POSITION is returned while a row is being removed or laid out, so such taps are
            // dropped.
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            });

            // The photo has its own click listener, so a tap on it goes to photoClickListener and
            // not to the row listener.
            imageViewPlace.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && photoClickListener != null) {
                    photoClickListener.onPhotoClick(getAdapterPosition());
                }
            } );

        }

    }


    public PlacesAdapter(List<SvPlaces> PlacesList) {
        this.PlacesList = PlacesList;
        this.PlacesListAll = new ArrayList<>(PlacesList);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating the row....  things for the views...
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.places_list_row, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // insert the values from the list....
        SvPlaces places = PlacesList.get(position);
        holder.PlaceName.setText(places.getPlace());
        // String concatenation turns district A, state B and code 100 into "A, B - 100"; null
        // fields print as "null".
        holder.DisStatePin.setText(places.getDistrict() +", " + places.getState() + " - "+ places.getPostalCode());
        holder.Remarks.setText(places.getRemarks());
         if (places.getImgPath() != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // The spinner shows until the listener reports success or failure; returning false
            // keeps Glide's own display of the result.
            Glide.with(context)
                    .load(places.getImgPath().toString())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                             holder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(holder.imageViewPlace);
        } else {
            // Clearing cancels any pending load on this recycled view, so an earlier row's photo
            // cannot arrive after the camera icon is set.
            Glide.with(context).clear(holder.imageViewPlace);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.imageViewPlace.setImageResource(R.drawable.icon_camera);
        }
    }

    @Override
    public int getItemCount() {
        return PlacesList.size();
    }


    @Override
    public Filter getFilter() {
        return placeFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the main thread, so the list
     * is changed only on the UI side.
     */
    private Filter placeFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SvPlaces> filteredList = new ArrayList<>();
            // A null or empty query restores every place from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(PlacesListAll);
            } else {
                // The query is lowercased and trimmed, so " PUN " matches a place, district or
                // state containing "pun" anywhere.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for ( SvPlaces item: PlacesListAll) {
                    if (item.getPlace().toLowerCase().contains(filterPattern.toLowerCase())
                        || item.getDistrict().toLowerCase().contains(filterPattern.toLowerCase())
                            || item.getState().toLowerCase().contains(filterPattern.toLowerCase())
                    )

                        filteredList.add(item);
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling the shared list also changes what the activity's click
            // handlers and map see.
            PlacesList.clear();
            PlacesList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
