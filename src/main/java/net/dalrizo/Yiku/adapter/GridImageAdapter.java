/*
 * Backs the upload grid with a RecyclerView adapter over a list of LocalMedia plus one trailing
 * add cell. getItemCount adds that cell only while fewer than selectMax items are chosen, and
 * onBindViewHolder recognises it as the position equal to the list size. Callers replace the list
 * with setList, read it with getData and set the cap with setSelectMax. The adapter calls no
 * notify method itself, so callers refresh it after any change.
 */
package net.dalrizo.Yiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;

/**
 * Grid of the chosen pictures or videos with an add cell at the end; the add cell is gone once
 * selectMax items are chosen. A chosen item calls OnItemClickListener (preview), the add cell
 * calls onAddPicClickListener (opens the gallery).
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final onAddPicClickListener mOnAddPicClickListener;
    /**
     * setList keeps the caller's list by reference, so changes made through getData show in the
     * grid after a refresh.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Cap of nine items unless setSelectMax changes it.
     */
    private int selectMax = 9;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public List<LocalMedia> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three chosen items give four cells, the last being the add cell; nine
        // chosen give nine cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This position exists only while the add cell is shown. The clear below removes any
        // picture a recycled holder still displays.
        if (position == list.size()) {
            // the add cell
            Glide.with(holder.itemView.getContext()).clear(holder.ivImage);
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor's listener is called directly, so the add cell needs one.
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // A recycled holder may have been the add cell, so its label is hidden again for media
        // cells.
        holder.tvAdd.setVisibility(View.GONE);
        LocalMedia media = list.get(position);
        // The compressed file when there is one, else the path (a web address when editing).
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        Glide.with(holder.itemView.getContext()).load(path).into(holder.ivImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at tap time, not captured at bind, so it stays right
                    // after items move. During a layout change it can be NO_POSITION (-1).
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvAdd;

        ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_image);
            tvAdd = view.findViewById(R.id.tv_add);
        }
    }
}
