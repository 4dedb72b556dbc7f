/*
 * Feeds a RecyclerView with household member cards, each showing family head, a third text line,
 * house ID with house name, a Glide-loaded photo with a spinner and a lock icon. Display and
 * filtering work on two lists. One is the caller's list, which is shown and refilled in place. The
 * other is a copy made in the constructor, which every query searches. The filter tests a query
 * against seven text fields, publishes the matches and redraws every row, and taps on a row or its
 * photo are passed by adapter position to listeners set from outside.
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
import com.garrario.smartvillage.model.Member;

import java.util.ArrayList;
import java.util.List;

public class AdapterMember extends RecyclerView.Adapter<AdapterMember.MyViewHolder> implements Filterable {
    /**
     * Assigned in onCreateViewHolder and read while binding for Glide; a holder is always created
     * before it is bound.
     */
    private Context context;
    private boolean Landscape = true;

    /**
     * The click handlers read the adapter's listener fields at tap time, so a listener set after
     * holders exist still takes effect.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvProfession,HouseIDName;
        public ImageView imageViewPhoto,imgLock;
        public ProgressBar progressBar;

        /**
         * Returns the same view object as the public imageViewPhoto field.
         */
        public ImageView getImageViewPhoto() {
            return imageViewPhoto;
        }

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            HouseIDName = (TextView) view.findViewById(R.id.tvHouseIDname);
            tvProfession = (TextView) view.findViewById(R.id.tvProfession);
            // Each ID must exist in both member layouts; a missing photo view leaves null here and
            // the click setup below throws.
            imageViewPhoto = (ImageView) view.findViewById(R.id.imgPhotoAsso);
            imgLock = (ImageView) view.findViewById(R.id.imgLock);
            progressBar = view.findViewById(R.id.prograssBar);

            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Taps on a holder that reports NO_POSITION, such as one being removed, are
                    // dropped.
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

    /**
     * This is the caller's list object, which the filter clears and refills in place.
     */
    private List<Member> memberList;
    /**
     * This copy is taken once at construction and every query runs against it, so later changes to
     * the caller's list don't reach it.
     */
    private List<Member> memberListAll;


    /**
     * The landscape flag picks member_list_row over member_list_col for all holders of this
     * adapter.
     */
    public AdapterMember(List<Member> memberList, boolean landscape) {
        this.memberList = memberList;
        memberListAll = new ArrayList<>(memberList);
        this.Landscape = landscape;
    }

    private AdapterMember.OnItemClickListener itemClickListener;
    private AdapterMember.OnPhotoClickListener photoClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(AdapterMember.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public void setOnPhotoClickListener(AdapterMember.OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        if(Landscape)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_row, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_col, parent, false);
        context = parent.getContext();
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Member m = memberList.get(position);

        // Both branches set the lock, so a reused holder shows this member's state rather than the
        // previous one's.
        if(m.isLocked()) {
            holder.imgLock.setVisibility(View.VISIBLE);
        }else {
            holder.imgLock.setVisibility(View.GONE);
        }

        if(m.getImgPath() != null){
            // Shown until Glide reports success or failure in the listener below.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(m.getImgPath()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // False keeps Glide's default handling, so the image or any error drawable is
                    // still set into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    return false;
                }
            }).into(holder.imageViewPhoto);
        }else {
            // Clearing cancels any load still pending for this reused view, so it cannot land on
            // top of the camera placeholder.
            Glide.with(context).clear(holder.imageViewPhoto);
            holder.imageViewPhoto.setImageResource(R.drawable.icon_camera);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        holder.tvName.setText(m.getFamilyHead());
        holder.tvProfession.setText((m.getThirdLine()));
        // For example, ID "12" and house "Rose Villa" read "12, Rose Villa".
        holder.HouseIDName.setText(m.getHouseId()+", "+m.getHouseName());
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a query this is the number of matches.
        return memberList.size();
    }

    @Override
    public Filter getFilter() {
        return memberFilter;
    }

    private Filter memberFilter = new Filter() {

        // Runs on the Filter's worker thread and reads only the copy; an empty or null query
        // returns every member.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Member> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(memberListAll);
            } else {
                // A query of spaces alone trims to "", which every field contains, so it matches
                // all members.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Member item : memberListAll) {
                    // Matches when house ID, house name, family head, third line, mobile number,
                    // family members or works contains the query. Every field except the mobile
                    // number is lower-cased, while the query itself has already been lower-cased
                    // and trimmed. Each field must be non-null here.
                    if (item.getHouseId().toLowerCase().contains(filterPattern.toLowerCase()) ||
                            item.getHouseName().toLowerCase().contains(filterPattern.toLowerCase()) || item.getFamilyHead().toLowerCase().contains(filterPattern.toLowerCase()) || item.getThirdLine().toLowerCase().contains(filterPattern.toLowerCase()) || item.getMobileNo().contains(filterPattern) || item.getFamilyMembers().toLowerCase().contains(filterPattern.toLowerCase()) || item.getWorks().toLowerCase().contains(filterPattern.toLowerCase())) {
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
            // Runs on the UI thread and refills the shared list in place, then redraws every row.
            memberList.clear();
            memberList.addAll((List) results.values);
            notifyDataSetChanged();

        }
    };

}
