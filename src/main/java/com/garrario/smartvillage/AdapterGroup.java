/*
 * Feeds a RecyclerView with association cards, each showing short name, long name with place, a
 * Glide-loaded photo with a spinner, a lock icon and a notification badge. The adapter keeps two
 * lists. One is the list it shows, which is the same object the caller passed in. The other is a
 * copy taken at construction, which the filter searches. A query rebuilds the shown list in place
 * from the matching items of that copy and redraws every row, and taps on a row or its photo reach
 * two optional listeners by adapter position.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrario.smartvillage.model.Association;

import java.util.ArrayList;
import java.util.List;

public class AdapterGroup extends RecyclerView.Adapter<AdapterGroup.AssoViewHolder> implements Filterable {


    /**
     * The shown list is the caller's own object, so filtering clears and refills the caller's list
     * as well.
     */
    private List<Association> AssociationsList;
    /**
     * This unfiltered copy is made once in the constructor, and every query starts from it, so
     * later changes to the caller's list never reach the filter.
     */
    private List<Association> AssociationsListAll;
    /**
     * Set in onCreateViewHolder, which runs before any bind of that holder, and then used by
     * onBindViewHolder to start Glide loads.
     */
    private Context context;
    private boolean Landscape = true;

    /**
     * The landscape flag is fixed here and picks the row or column layout for every holder this
     * adapter creates.
     */
    public AdapterGroup(List<Association> AssociationsList, boolean landscape){
        this.AssociationsList = AssociationsList;
        AssociationsListAll = new ArrayList<>(AssociationsList);
        this.Landscape = landscape;

    }


    /**
     * Both listeners are optional; while one is unset, taps of that kind are ignored.
     */
    private AdapterGroup.OnItemClickListener itemClickListener;
    private AdapterGroup.OnPhotoClickListener photoClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdapterGroup.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setOnPhotoClickListener(AdapterGroup.OnPhotoClickListener listener) {
        photoClickListener = listener;
    }


    @NonNull
    @Override
    public AssoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if(Landscape)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.association_list_row, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.association_list_col, parent, false);
        context = parent.getContext();
        return new AssoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssoViewHolder holder, int position) {

        Association association= AssociationsList.get(position);

        holder.AssoShortName.setText(association.getShortName());
        // For example, long name "Youth Club" and place "North" read "Youth Club, North".
        holder.AssoLongName.setText(association.getLongName()+", "+association.getPlace());

        if(association.getImgPath() != null){
            // The spinner stays visible only while the load is pending; either callback below
            // hides it again.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(association.getImgPath().toString()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // Returning false leaves Glide's default handling in place, so the loaded
                    // image or any error drawable is still set into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(holder.imageViewPhoto);
        }else {
            // A holder reused from a row that had a photo would otherwise keep that photo and a
            // running spinner, or a load still running for that row.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // Both branches set visibility, so a recycled holder never keeps the lock state of an
        // earlier row.
        if(association.isLocked()) {
            holder.imgLock.setVisibility(View.VISIBLE);
        }else {
            holder.imgLock.setVisibility(View.GONE);
        }

        if(association.getNotifications() >0){
            // a recycled holder may have had its badge hidden
            holder.AssoNotifications.setVisibility(View.VISIBLE);
            // The count is turned into text, so 3 shows as "3"; a count of zero or below hides the
            // badge.
            holder.AssoNotifications.setText(association.getNotifications()+"");
        }else   {
            holder.AssoNotifications.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a query this is the number of matches, not the full
        // total.
        return AssociationsList.size();
    }

    @Override
    public Filter getFilter() {
        return AssociationFilter;
    }

    private Filter AssociationFilter = new Filter() {

        // Runs on the Filter's worker thread and only reads the copy; the shown list is not
        // touched until publishResults.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Association> filteredList = new ArrayList<>();

            // A null or empty query restores every item in its original order.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(AssociationsListAll);
            } else {
                // Only the non-empty branch trims, so a query of spaces alone becomes "", which
                // every name contains, and all items match.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Association item : AssociationsListAll) {
                    // This is a case-insensitive substring match on long name, short name or
                    // place, and each field must be non-null because toLowerCase is called on it.
                    // For example, the query "club" keeps an item whose long name is "Youth Club".
                    if (item.getLongName().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            item.getShortName().toLowerCase().contains(filterPattern.toLowerCase()) ||  item.getPlace().toLowerCase().contains(filterPattern.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        // Runs on the UI thread and replaces the contents of the shared list rather than its
        // reference, so the caller's list object holds the result too.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            AssociationsList.clear();
            AssociationsList.addAll((List) results.values);
            // A full refresh is used because the new contents may differ from the old ones at any
            // position.
            notifyDataSetChanged();

        }
    };

    public class AssoViewHolder extends RecyclerView.ViewHolder {

        public TextView AssoShortName,AssoLongName,AssoNotifications;
        public ImageView imageViewPhoto,imgLock;
        public ProgressBar progressBar;

        /**
         * All these IDs must exist in both association layouts; a missing photo view would be null
         * and the click setup below would throw.
         */
        public AssoViewHolder(@NonNull View itemView) {
            super(itemView);
            AssoShortName = (TextView) itemView.findViewById(R.id.textViewAssoShortName);
            AssoLongName = (TextView) itemView.findViewById(R.id.textViewAssoLongName);
            imageViewPhoto = (ImageView) itemView.findViewById(R.id.imgPhotoasso);
            imgLock = (ImageView) itemView.findViewById(R.id.imgLock);
            AssoNotifications = (TextView) itemView.findViewById(R.id.notification_badge);
            progressBar = itemView.findViewById(R.id.prograssBar);

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // A holder that is being removed or is not yet laid out reports NO_POSITION,
                    // and such taps are dropped instead of passing -1 on.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            imageViewPhoto.setOnClickListener(v -> {
                if (photoClickListener != null) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        photoClickListener.onPhotoClick(getAdapterPosition());
                    }
                }
            });

        }



    }



}
