/*
 * Feeds a RecyclerView with shop and service cards, each showing name, owner with mobile number,
 * service details, an open or closed icon and a small Glide-loaded photo. The adapter shows the
 * caller's list and keeps a copy made in the constructor. The filter searches that copy by shop or
 * owner name, writes the matches back into the shown list and triggers a full redraw. Row and
 * photo taps go by adapter position to optional listeners.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrario.smartvillage.model.ShopsServices;

import java.util.ArrayList;
import java.util.List;

public class AdapterShopsServices extends RecyclerView.Adapter<AdapterShopsServices.MyViewHolder> implements Filterable {


    /**
     * This is the caller's list object, so each published filter result clears and refills it.
     */
    private List<ShopsServices> ShopsServicesList;
    /**
     * Copied once in the constructor; every query starts from this copy, and later edits to the
     * caller's list are not seen.
     */
    private List<ShopsServices> ShopsServicesListAll;
    /**
     * Taken from the parent when a holder is created and used for Glide while binding.
     */
    private Context context;
    private boolean Landscape = true;

    /**
     * The landscape flag picks recycler_list_row over recycler_list_col for every holder.
     */
    public AdapterShopsServices(List<ShopsServices> ShopsServicesList, boolean landscape){
        this.ShopsServicesList = ShopsServicesList;
        ShopsServicesListAll = new ArrayList<>(ShopsServicesList);
        this.Landscape = landscape;

    }


    /**
     * While a listener is null, taps of that kind do nothing.
     */
    private AdapterShopsServices.OnItemClickListener itemClickListener;
    private AdapterShopsServices.OnPhotoClickListener photoClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdapterShopsServices.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setOnPhotoClickListener(AdapterShopsServices.OnPhotoClickListener listener) {
        photoClickListener = listener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if(Landscape)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_row, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_col, parent, false);
        context = parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        ShopsServices ShopsServices= ShopsServicesList.get(position);

        holder.tViewFirstLine.setText(ShopsServices.getShopName());
        // For example, owner "Ravi" with number "98765" reads "Ravi, 98765".
        holder.tViewSecondLine.setText(ShopsServices.getOwnerName()+", "+ShopsServices.getMobileNo());
        holder.tViewThirdLine.setText(ShopsServices.getServiceDetails());
        // The icon is set in both branches, tick when open and cross when closed, so a reused
        // holder never keeps the previous shop's state.
        if(ShopsServices.isOpen())
            holder.checkbox_on.setImageResource(R.drawable.ic_green_tick);
        else
            holder.checkbox_on.setImageResource(R.drawable.ic_red_cross);

        if(ShopsServices.getSmallImgPath() != null){
            // Stays visible until one of the listener callbacks below hides it.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(ShopsServices.getSmallImgPath()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // Returning false keeps Glide's default handling, so the result or any error
                    // drawable still reaches the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(holder.imageViewPhoto);
        }else {
            // Cancels any pending load for this reused view before the camera placeholder is set,
            // and hides a spinner left from an earlier row.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The size of the shown list, which is the number of matches once a query has run.
        return ShopsServicesList.size();
    }

    @Override
    public Filter getFilter() {
        return ShopsServicesFilter;
    }

    private Filter ShopsServicesFilter = new Filter() {

        // Runs on the Filter's worker thread; a null or empty query returns every entry in its
        // original order.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ShopsServices> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(ShopsServicesListAll);
            } else {
                // Trimming happens only here, so a query of spaces alone becomes "" and matches
                // every entry.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (ShopsServices item : ShopsServicesListAll) {
                    // This is a case-insensitive substring match on shop name or owner name only,
                    // and both must be non-null. For example, "ra" keeps owner "Ravi".
                    if (item.getShopName().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            item.getOwnerName().toLowerCase().contains(filterPattern.toLowerCase())) {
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
            // Runs on the UI thread and replaces the shared list's contents rather than its
            // reference, so the caller's list holds the result too.
            ShopsServicesList.clear();
            ShopsServicesList.addAll((List) results.values);
            notifyDataSetChanged();

        }
    };

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tViewFirstLine, tViewSecondLine,tViewThirdLine;
        public ImageView imageViewPhoto;
        /**
         * Used only to show the open state; its image is chosen in onBindViewHolder.
         */
        public ImageButton checkbox_on;
        public ProgressBar progressBar;

        /**
         * Every ID must be present in both layouts; a null photo view would make the click setup
         * below throw.
         */
        public MyViewHolder(@NonNull View view) {
            super(view);
            tViewFirstLine = (TextView) view.findViewById(R.id.tvFirstLine);
            tViewSecondLine = (TextView) view.findViewById(R.id.tvSecondLine);
            tViewThirdLine = (TextView) view.findViewById(R.id.tvThirdLine);
            imageViewPhoto = (ImageView) view.findViewById(R.id.imgPhotoAsso);
            checkbox_on = (ImageButton)view.findViewById(R.id.iButtonCheckbox);
            progressBar = view.findViewById(R.id.prograssBar);

            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // A holder being removed reports NO_POSITION, and such taps are not passed on.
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
