package net.dalrizo.Yiku.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import net.dalrizo.Yiku.R;

/**
 * 动态里的图片宫格：每个 LocalMedia 只设了 path（网络地址），按 path 加载。
 * 布局管理器来自所在 RecyclerView 的 XML；点击由调用方打开预览。
 */
public class ImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public ImageAdapter(List<LocalMedia> data) {
        super(R.layout.item_image, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_image);
        Glide.with(mContext).load(item.getPath()).into(imageView);
    }
}
