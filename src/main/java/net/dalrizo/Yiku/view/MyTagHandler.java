package net.dalrizo.Yiku.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

import net.dalrizo.Yiku.R;

/**
 * Html.fromHtml 的标签处理：正文解析完（html 结束标签，解析器总会补上）后，
 * 给正文里的每张图片加上点击，点击按图片顺序打开大图预览。调用方已设 LinkMovementMethod。
 */
public class MyTagHandler implements Html.TagHandler {

    private Context mContext;

    public MyTagHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening || !"html".equalsIgnoreCase(tag)) {
            return;
        }
        ImageSpan[] images = output.getSpans(0, output.length(), ImageSpan.class);
        List<LocalMedia> medias = new ArrayList<>();
        for (ImageSpan image : images) {
            LocalMedia media = new LocalMedia();
            media.setPath(image.getSource());
            medias.add(media);
        }
        for (int i = 0; i < images.length; i++) {
            final int position = i;
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PictureSelector.create((Activity) mContext)
                            .themeStyle(R.style.picture_default_style)
                            .isNotPreviewDownload(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, medias);
                }
            }, output.getSpanStart(images[i]), output.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
