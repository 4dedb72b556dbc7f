/*
 * Feeds a RecyclerView with Workers entries, each row showing name, address, an accessibility tick
 * or cross and a thumbnail loaded through Glide, and narrows the shown entries by a text search.
 * The displayed list is the caller's own list object, while a copy taken at construction is the
 * source every search draws from. Row and photo taps are passed on as adapter positions to
 * listeners set after construction. The constructor flag fixes whether rows use the row or the
 * column layout.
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
import com.garrario.smartvillage.model.Workers;

import java.util.ArrayList;
import java.util.List;

public class AdapterWorkers extends RecyclerView.Adapter<AdapterWorkers.MyViewHolder> implements Filterable{

    /**
     * Null until setOnItemClickListener is called; the holder's null check drops row taps until
     * then.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onItemClick(int position);

    }
    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }


    /**
     * Taken from the parent in onCreateViewHolder and used as the Glide context in
     * onBindViewHolder, which RecyclerView calls only with holders this adapter created, so it is
     * set by then.
     */
    private Context context;
    private boolean Landscape = true;
    /**
     * The very list passed to the constructor, so publishResults clears and refills the caller's
     * list as well.
     */
    private List<Workers> WorkersList;
    /**
     * Snapshot copy made at construction, so entries added to the caller's list later are not seen
     * by the filter, and a blank search restores exactly this snapshot.
     */
    private List<Workers> WorkersListAll;


    public AdapterWorkers(List<Workers> WorkersList, boolean Landscape) {

        this.WorkersList = WorkersList;
        this.WorkersListAll = new ArrayList<>(WorkersList);
        this.Landscape = Landscape;



    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tViewFirstLine;
        public TextView tViewSecondLine;
        public TextView tViewThirdLine;
        public ImageView imageViewPhoto;
        public ImageButton checkbox_on;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            tViewFirstLine = (TextView) view.findViewById(R.id.tvFirstLine);
            tViewSecondLine = (TextView) view.findViewById(R.id.tvSecondLine);
            tViewThirdLine = (TextView) view.findViewById(R.id.tvThirdLine);
            imageViewPhoto = (ImageView) view.findViewById(R.id.imgPhotoAsso);
            checkbox_on = view.findViewById(R.id.iButtonCheckbox);
            progressBar = view.findViewById(R.id.prograssBar);

            view.setOnClickListener(view1 -> {
                // getAdapterPosition gives NO_POSITION when the holder no longer maps to a valid
                // item, so such taps are dropped rather than reported as -1.
                if(getAdapterPosition() != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });

            // The photo has its own click listener, so a tap on it is consumed there and goes to
            // photoClickListener, not to the row listener.
            imageViewPhoto.setOnClickListener(view12 -> {
                if(getAdapterPosition() != RecyclerView.NO_POSITION && photoClickListener != null)
                    photoClickListener.onPhotoClick(getAdapterPosition());
            });
        }
    }

    private OnPhotoClickListener photoClickListener;

    public interface OnPhotoClickListener
    {
        void onPhotoClick(int position);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // True inflates recycler_list_row and false inflates recycler_list_col; every holder of
        // one adapter uses the same layout.
        if (Landscape)
            itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_row, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_col, parent, false);

        context = parent.getContext();
        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Workers Workers = WorkersList.get(position);
        holder.tViewFirstLine.setText(Workers.getName());
        holder.tViewSecondLine.setText(Workers.getAddress());
        // Hidden on every bind, because this layout's third text line has no worker field to show.
        holder.tViewThirdLine.setVisibility(View.GONE);
        if( Workers.isAccessible() )
            holder.checkbox_on.setImageResource(R.drawable.ic_green_tick);
        else
            holder.checkbox_on.setImageResource(R.drawable.ic_red_cross);

        // A non-null path starts an asynchronous load, with the progress bar shown until Glide
        // reports either outcome.
        if(Workers.getSmallImgPath() != null) {

            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Workers.getSmallImgPath())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            // Both callbacks return false so Glide still applies its normal result
                            // to the view; they only hide the progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(holder.imageViewPhoto);

        }
        else {
            // Clearing cancels any load still pending for this recycled view, so an earlier row's
            // photo cannot replace the camera icon.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return WorkersList.size();
    }

    @Override
    public Filter getFilter(){
        return WorkersFilter;
    }
    /**
     * One Filter instance serves every search; getFilter always returns this same object.
     */
    private  Filter WorkersFilter = new Filter() { //background thread execution
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Workers> filteredList = new ArrayList<>();

            // Null or empty text yields a full copy of the snapshot.
            if(constraint == null || constraint.length() == 0){
                filteredList.addAll(WorkersListAll);
            } else{
                // Example: the text " Paint " becomes "paint", which keeps a worker named "House
                // Painter" or one whose service details mention "painting"; matching is
                // case-insensitive and anywhere in either string.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for(Workers wks : WorkersListAll){
                    if(wks.getName().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            wks.getServiceDetails().toLowerCase().contains(filterPattern.toLowerCase())){
                        filteredList.add(wks);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return  results;
        }
        //ui thread execution
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is refilled in place rather than swapped, so the same list object
            // stays bound; notifyDataSetChanged then redraws every row, since no finer change
            // events are computed.
            WorkersList.clear();
            WorkersList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
