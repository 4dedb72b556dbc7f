/*
 * RecyclerView adapter that shows a list of MemberFamily items, each with a name, relation,
 * profession and an optional photo loaded with Glide. Taps on a row or on its photo go to
 * listeners the caller sets, along with the adapter position. The Context taken in
 * onCreateViewHolder is reused by Glide in onBindViewHolder, and the lock icon is always hidden.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * Keeps the caller's list reference; binding and getItemCount read it directly.
 */
public class FamilyMemAdapter extends RecyclerView.Adapter<FamilyMemAdapter.MyViewHolder> {

    private List<MemberFamily> memberList;
    private OnItemClickListener itemClickListener;
    private OnPhotoClickListener photoClickListener;
    /**
     * Assigned in onCreateViewHolder, which always runs before a holder is bound.
     */
    private Context context;

    /**
     * Either listener may stay null; the holder checks before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPhotoClickListener{
        void onPhotoClick(int position);
    }

    public FamilyMemAdapter(List<MemberFamily> memberList) {
        this.memberList = memberList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_list_col, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MemberFamily memberFamily = memberList.get(position);
        holder.tvName.setText(memberFamily.getName());
        holder.tvReleation.setText(memberFamily.getReleation());
        holder.tvProfession.setText(memberFamily.getProfession());

        // A null path shows the camera icon. Otherwise the spinner shows until Glide reports
        // failure or success, and both callbacks hide it.
        if(memberFamily.getImgPath() != null){
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(memberFamily.getImgPath())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide carry on with its normal handling,
                            // setting the error or loaded drawable into the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(holder.imageViewPhoto); // show image from link directly

        }else{
            // Needed because holders are recycled, so this replaces a photo left over from the
            // previous row.
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
        }

        // Hidden for every row.
        holder.imgLock.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName,tvReleation,tvProfession;
        public ImageView imageViewPhoto,imgLock;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            // The relation text goes into the view with id tvProfession and the profession into
            // tvHouseIDname, matching the row layout's ids.
            tvReleation = view.findViewById(R.id.tvProfession);
            tvProfession = view.findViewById(R.id.tvHouseIDname);
            imageViewPhoto = view.findViewById(R.id.imgPhotoAsso);
            imgLock = view.findViewById(R.id.imgLock);
            progressBar =view.findViewById(R.id.prograssBar);

            // getAdapterPosition returns NO_POSITION while the item is being removed or laid out,
            // so such taps are dropped.
            view.setOnClickListener(view1 ->{
                if(getAdapterPosition()!= RecyclerView.NO_POSITION  && itemClickListener!= null){
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });

            // The photo has its own listener, so a tap on it goes to photoClickListener and not to
            // the row listener.
            imageViewPhoto.setOnClickListener(v ->{
                if(getAdapterPosition()!= RecyclerView.NO_POSITION && photoClickListener != null){
                    photoClickListener.onPhotoClick(getAdapterPosition());
                }
            });
        }
    }
}
