// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding through android.location.Geocoder on a worker
// thread; the listener is called on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.List;

public class GeocodeSearch {
    public static final int CODE_OK = 1000;
    public static final int CODE_NOT_FOUND = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String formatted = null;
                try {
                    // Only the query's point is used: its radius and coordinate type are dropped,
                    // so the point is looked up just as given.
                    List<Address> found = new Geocoder(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                        Address a = found.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            sb.append(a.getAddressLine(i));
                        }
                        formatted = sb.toString();
                    }
                } catch (Exception e) {
                    // No geocoder answer: reported as not found.
                }
                // Only the formatted address is filled in, whereas the SDK's RegeocodeAddress also
                // carries province, city, district and more.
                final RegeocodeResult result = formatted == null ? null
                        : new RegeocodeResult(query, new RegeocodeAddress(formatted));
                final int code = formatted == null ? CODE_NOT_FOUND : CODE_OK;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, code);
                        }
                    }
                });
            }
        }).start();
    }
}
