// Stand-in for the AMap SDK's MapView: a plain view that holds one AMap keeping the markers and lines added to it,
// and draws those lines and shown markers (as dots) on a blank ground, fitted to the view.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The camera set through moveCamera is never used: the view fits all line points and
        // markers, hidden ones too, whereas the SDK map shows the camera's target and zoom.
        List<LatLng> all = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            all.addAll(line.getPoints());
        }
        for (Marker marker : map.getMarkers()) {
            all.add(marker.getPosition());
        }
        if (all.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.002);
        float scale = (float) (Math.min(getWidth(), getHeight()) * 0.8 / span);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        double midLat = (minLat + maxLat) / 2, midLng = (minLng + maxLng) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1), b = points.get(i);
                // Degrees map straight to pixels with no Mercator projection, so the shapes are
                // stretched compared with the SDK's map.
                canvas.drawLine(cx + (float) (a.longitude - midLng) * scale, cy - (float) (a.latitude - midLat) * scale,
                        cx + (float) (b.longitude - midLng) * scale, cy - (float) (b.latitude - midLat) * scale, paint);
            }
        }
        paint.setColor(Color.RED);
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                LatLng p = marker.getPosition();
                canvas.drawCircle(cx + (float) (p.longitude - midLng) * scale, cy - (float) (p.latitude - midLat) * scale, 12,
                        paint);
            }
        }
    }

    // Nothing runs behind the view, so the lifecycle calls have no work to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
