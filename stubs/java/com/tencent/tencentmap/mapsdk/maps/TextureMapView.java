// Stand-in for the Tencent Map SDK's TextureMapView (the renderer is native code, not runnable here):
// a plain view with no tiles, only a 10-degree grid. A tap reports the point under it (from the camera
// and the tap's offset from the centre) to the map's OnMapClickListener, a drag pans the camera, and
// the my-location dot is drawn where the location source put it.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class TextureMapView extends FrameLayout {
    private final TencentMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEAF0F4);
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    map.onTap(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        // a line every 10 degrees of latitude and longitude
        paint.setColor(0xFFC9D5DF);
        paint.setStrokeWidth(density);
        LatLng northWest = map.fromScreenOffset(-cx, -cy);
        LatLng southEast = map.fromScreenOffset(cx, cy);
        for (double lng = Math.ceil(northWest.longitude / 10) * 10; lng <= southEast.longitude; lng += 10) {
            float x = cx + map.toScreenOffset(new LatLng(0, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.ceil(southEast.latitude / 10) * 10; lat <= northWest.latitude; lat += 10) {
            float y = cy + map.toScreenOffset(new LatLng(lat, 0)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        Location location = map.getMyLocation();
        if (location == null) return;
        PointF p = map.toScreenOffset(new LatLng(location.getLatitude(), location.getLongitude()));
        paint.setColor(0xFF3385FF);
        canvas.drawCircle(cx + p.x, cy + p.y, 7 * density, paint);
    }

    // The stand-in has no rendering thread to start or stop.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.onDestroy();
    }
}
