/*
 * Makes each ImageSpan that Html.fromHtml produced into a tap target that opens PictureSelector's
 * full-screen preview over every image in the text. Both loops walk the same images array, so
 * tapping the n-th span opens the preview at index n of one shared list of sources. The context
 * must be an Activity, because the click casts it.
 */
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
 * Tag handler for Html.fromHtml: once the text is parsed (the closing html tag, which the parser
 * always adds), each image in it is made tappable, opening the preview at that image's place.
 * Callers set LinkMovementMethod.
 */
public class MyTagHandler implements Html.TagHandler {

    private Context mContext;

    public MyTagHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Opening tags and any tag other than html are skipped; at the closing html tag all images
        // are already in output.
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
                    // This cast throws ClassCastException if the handler was built with a
                    // non-Activity context, such as the application.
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
