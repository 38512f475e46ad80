package com.ixlarex.xddiandong;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder (robolectric.properties puts it in place of Robolectric's, which answers nothing):
 * the nearest known place within 1 km. The places it knows are the street addresses of the seed's service sites
 * (address lines only: the place names the location stand-in reads stay unknown, as the other tests expect).
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    private static List<Address> places;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
        Address best = null;
        float[] d = new float[1];
        float nearest = 1000;
        for (Address a : places()) {
            android.location.Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), d);
            if (d[0] < nearest) {
                nearest = d[0];
                best = a;
            }
        }
        return best == null ? new ArrayList<>() : Collections.singletonList(best);
    }

    private static synchronized List<Address> places() throws Exception {
        if (places == null) {
            String file = System.getProperty("xddiandong.seed", "stubs/server/seed.json");
            JSONArray sites = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getJSONArray("sites");
            places = new ArrayList<>();
            for (int i = 0; i < sites.length(); i++) {
                JSONObject s = sites.getJSONObject(i);
                Address a = new Address(Locale.CHINA);
                a.setAddressLine(0, s.getString("location"));
                a.setLatitude(Double.parseDouble(s.getString("latitude")));
                a.setLongitude(Double.parseDouble(s.getString("longitude")));
                places.add(a);
            }
        }
        return places;
    }
}
