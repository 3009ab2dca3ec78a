package net.dalrizo.Yiku.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import net.dalrizo.Yiku.R;

/**
 * Picture grid of a moment: each LocalMedia has only its path (a web address) set, and is loaded
 * from it. The layout manager comes from the RecyclerView's XML; the caller opens the preview on a tap.
 */
public class ImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public ImageAdapter(List<LocalMedia> data) {
        super(R.layout.item_image, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        ImageView imageView = helper.getView(R.id.iv_image);
        // Only getPath is read; compressed paths are never used, as each item holds just a web
        // address.
        Glide.with(mContext).load(item.getPath()).into(imageView);
    }
}
