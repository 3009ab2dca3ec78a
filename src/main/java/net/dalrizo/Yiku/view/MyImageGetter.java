/*
 * Lets Html.fromHtml show remote images. getDrawable returns a URLDrawable at once and starts one
 * task for that URL. On a background thread the task downloads the bytes with HttpURLConnection,
 * decodes them, sizes the bitmap against point.x and sets the bounds of both drawables.
 * onPostExecute, on the UI thread, puts the bitmap into the URLDrawable and sets the TextView's
 * text again so it lays out with the new size. The TextView and each URLDrawable are held weakly,
 * so a pending task does not keep them alive.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dalrizo.Yiku.R;

/**
 * Html.ImageGetter that returns a 200x200 placeholder drawable for each image in the HTML and
 * replaces it with the downloaded image.
 */
public class MyImageGetter implements Html.ImageGetter {


    Context mContext;
    WeakReference<TextView> mTextViewReference;
    /**
     * Only point.x is read: it is the width in pixels that images are scaled to.
     */
    Point point;

    public MyImageGetter(Context context,TextView textView,Point p) {
        this.mContext = context;
        mTextViewReference = new WeakReference<TextView>(textView);
        point = p;
    }

    @Override
    public Drawable getDrawable(String url) {

        // The placeholder is returned at once; the task downloads the image and swaps it in.
        URLDrawable urlDrawable = new URLDrawable(mContext);
        // With execute(), AsyncTask runs these tasks one at a time on its default serial executor,
        // so images load in order.
        new ImageGetterAsyncTask(url, urlDrawable).execute();
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Integer, Drawable> {

        private int bitmapWid;
        private int bitmapHei;
        WeakReference<URLDrawable> mURLDrawableReference;
        String mUrl;

        public ImageGetterAsyncTask(String url, URLDrawable d) {
            mURLDrawableReference = new WeakReference<URLDrawable>(d);
            mUrl = url;
        }


        @Override
        protected Drawable doInBackground(String... strings) {
            InputStream is = null;
            BitmapDrawable bmpDrawable = null;

            try {
                URL url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(5000);
                conn.connect();
                is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The content length feeds only the progress value that onProgressUpdate logs.
                int contentLength = conn.getContentLength();

                byte[] buffer = new byte[1024];
                int len = 0;
                int count=0;
                int progress = 0;
                while ((len = is.read(buffer)) != -1) {
                    count+=len;
                    // For example, 512 of 2048 bytes read gives (512/2048)*100 = 25.
                    progress = (int) ((count/(float)contentLength)*100);
                    publishProgress(progress);
                    bos.write(buffer,0,len);

                }
                //将流转成Bitmap对象

                Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
                // If the bytes do not decode, bitmap is null and the getWidth calls below throw;
                // the catch then returns null and the placeholder stays.
                Resources resources = mContext.getResources();
                bmpDrawable = new BitmapDrawable(resources, bitmap);

                // Images no wider than 700 px that fit in point.x keep their size; every other
                // image is set to point.x wide with its height scaled alike. With point.x 1080, a
                // 1200x900 image gives scale 0.9 and becomes 1080x810, and an 800x600 image is
                // enlarged to 1080x810.
                if(point.x >= bitmap.getWidth() && bitmap.getWidth()<=700){
                    this.bitmapWid = bitmap.getWidth();
                    this.bitmapHei = bitmap.getHeight();
                }else{
                    this.bitmapWid = point.x;
                    double scale = (double)point.x/(double)bitmap.getWidth();
                    this.bitmapHei = new Double(scale*bitmap.getHeight()).intValue();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }



            try {
                // The URLDrawable's bounds are what the TextView lays out, and the inner
                // drawable's bounds are where the bitmap is drawn.
                Rect rect = new Rect(0, 0, this.bitmapWid, this.bitmapHei);
                if (mURLDrawableReference.get() != null)
                    mURLDrawableReference.get().setBounds(rect);
                bmpDrawable.setBounds(rect);
                is.close();
                return bmpDrawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }


        @Override
        protected void onPostExecute(Drawable result) {
            // A null result means the download or decode failed, so the placeholder is left as it
            // is.
            if (result != null) {
                if (mURLDrawableReference.get() != null)
                    mURLDrawableReference.get().drawable = result;
                //刷新TextView
                if (mTextViewReference.get() != null){
                    // Setting the same text again makes the TextView lay out again, so its image
                    // spans pick up the new URLDrawable size and contents.
                    mTextViewReference.get().setText(mTextViewReference.get().getText());
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("onProgressUpdate",""+values[0]);
        }
    }


    /**
     * Acts as a holder that draws whatever its drawable field holds: first the placeholder, later
     * the downloaded image.
     */
    public class URLDrawable extends BitmapDrawable {

        protected Drawable drawable;

        //设置默认图片
        public URLDrawable(Context context) {
            Rect rect = new Rect(0, 0, 200, 200);
            this.setBounds(rect);
            drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
            drawable.setBounds(rect);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null)
                drawable.draw(canvas);
        }
    }
}
