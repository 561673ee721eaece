// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): no tiles; draws a plain ground with
// the map's markers where the camera puts them, pans on drag (unless gestures are off), and hands taps and long
// presses to its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap((int) e.getX(), (int) e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.tap((int) e.getX(), (int) e.getY(), true);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().gestures) return false;
                Point centre = new Point(getWidth() / 2 + (int) dx, getHeight() / 2 + (int) dy);
                map.move(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(centre)),
                        GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                return true;
            }
        });
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_NONE) return;
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                canvas.drawCircle(p.x, p.y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
