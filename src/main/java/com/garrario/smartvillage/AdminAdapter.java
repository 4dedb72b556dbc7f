/*
 * Feeds a RecyclerView with Member entries in a single column layout, each row showing house id,
 * family head, group title, a lock icon for locked members and a photo loaded through Glide. The
 * adapter keeps the caller's list object and reads it directly in getItemCount and
 * onBindViewHolder, so the caller's changes to that list are what the next bind shows. Row and
 * photo taps are reported by adapter position to listeners set after construction.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrario.smartvillage.model.Member;

import java.util.List;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.MyViewHolder>{
    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;
    /**
     * Position of the latest row or photo tap, written before the NO_POSITION check, so it can
     * hold -1 after a tap on an item with no valid position.
     */
    private int mSelectedPosition;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind of that holder, and
     * used as the Glide context when binding.
     */
    private Context context;
    /**
     * Not copied; this is the caller's list.
     */
    private List<Member> AdminList;


    public AdminAdapter(List<Member> AdminList ) {

        this.AdminList = AdminList;


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, HouseIDName;
        public TextView tvProfession;
        public ImageView imageViewPhoto, imgLock;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            HouseIDName = (TextView) view.findViewById(R.id.tvHouseIDname);
            tvProfession = (TextView) view.findViewById(R.id.tvProfession);
            imageViewPhoto = view.findViewById(R.id.imgPhotoAsso);
            imgLock = view.findViewById(R.id.imgLock);
            progressBar = view.findViewById(R.id.prograssBar);

            view.setOnClickListener(view1 -> {
                    mSelectedPosition = getAdapterPosition();
                    // Taps while the holder has no valid position, or before a listener is set,
                    // are dropped.
                    if(mSelectedPosition != RecyclerView.NO_POSITION && itemClickListener != null) {
                        itemClickListener.onItemClick(mSelectedPosition);
                    }
            });
            // A photo tap is consumed by the image view and goes only to photoClickListener, not
            // to the row listener.
            imageViewPhoto.setOnClickListener(view12 -> {
                mSelectedPosition = getAdapterPosition();
                if(mSelectedPosition != RecyclerView.NO_POSITION && photoClickListener != null)
                    photoClickListener.onPhotoClick(mSelectedPosition);
            });
        }
    }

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
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_list_col, parent, false);

        context = parent.getContext();
        return new MyViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Member member = AdminList.get(position);
        // Every field is set on each bind because holders are recycled and would otherwise keep a
        // previous member's values.
        holder.HouseIDName.setText(member.getHouseId());
        if (member.getImgPath() != null) {
            // The progress bar stays visible until Glide reports success or failure for this load.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(member.getImgPath())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Drawable> target,
                                boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            // Returning false in both callbacks lets Glide still apply its normal
                            // result to the view; the callbacks only hide the progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(holder.imageViewPhoto);

        } else {
            // Clearing cancels a load still pending for this recycled view, so a photo of an
            // earlier member cannot replace the camera icon.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }


        holder.tvProfession.setText(member.getGroupTitle());
        holder.tvName.setText(member.getFamilyHead());
        // Both branches set visibility, so a lock shown for a locked member does not carry over to
        // an unlocked one when the holder is reused.
        if(member.isLocked())
            holder.imgLock.setVisibility(View.VISIBLE);
        else
            holder.imgLock.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {

        return AdminList.size();
    }
}
