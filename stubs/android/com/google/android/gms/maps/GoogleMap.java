// Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap
// (play-services-maps, not available here). The map is a plain view: the whole world in a linear
// projection (x from longitude -180 to 180, y from latitude 90 to -90), markers drawn as dots.
// A tap reports its LatLng to the map click listener; pressing a draggable marker and moving
// drags it, reported to the marker drag listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private CameraUpdate camera;
    final MapView view;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void moveCamera(CameraUpdate update) {
        // Only kept for onDraw's dot at the target: the view always shows the whole world and
        // ignores target and zoom, where Google Maps would pan and zoom.
        camera = update;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchSlop;
        private float downX;
        private float downY;
        private Marker pressed;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(Color.rgb(170, 211, 223));
        }

        private LatLng toLatLng(float x, float y) {
            return new LatLng(90 - 180.0 * y / getHeight(), -180 + 360.0 * x / getWidth());
        }

        private float toX(LatLng latLng) {
            return (float) ((latLng.longitude + 180) / 360 * getWidth());
        }

        private float toY(LatLng latLng) {
            return (float) ((90 - latLng.latitude) / 180 * getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    dragging = false;
                    pressed = null;
                    for (Marker marker : markers) {
                        if (marker.isDraggable() && Math.hypot(toX(marker.getPosition()) - x, toY(marker.getPosition()) - y) < 3 * touchSlop) {
                            pressed = marker;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Pressing within three touch slops of a draggable marker and then moving past
                    // one slop starts the drag at once, without the long press Google Maps needs.
                    if (pressed != null && (dragging || Math.hypot(x - downX, y - downY) > touchSlop)) {
                        pressed.setPosition(toLatLng(x, y));
                        if (markerDragListener != null) {
                            if (!dragging) {
                                markerDragListener.onMarkerDragStart(pressed);
                            }
                            markerDragListener.onMarkerDrag(pressed);
                        }
                        dragging = true;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        pressed.setPosition(toLatLng(x, y));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(pressed);
                        }
                        invalidate();
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(toLatLng(x, y));
                    }
                    dragging = false;
                    pressed = null;
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float radius = 4 * getResources().getDisplayMetrics().density;
            paint.setTextSize(3 * radius);
            if (camera != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(toX(camera.target), toY(camera.target), radius / 2, paint);
            }
            for (Marker marker : markers) {
                float mx = toX(marker.getPosition());
                float my = toY(marker.getPosition());
                paint.setColor(Color.RED);
                canvas.drawCircle(mx, my, radius, paint);
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), mx + radius, my - radius, paint);
                }
            }
        }
    }
}
