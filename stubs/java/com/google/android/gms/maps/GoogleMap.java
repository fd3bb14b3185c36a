// Stand-in for Google Maps' GoogleMap: keeps the markers and camera target, and passes marker clicks to the listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener onMarkerClickListener;
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** A tap on the first marker with this title; false when no marker has it. */
    public boolean clickMarker(String title) {
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) {
                if (onMarkerClickListener != null)
                    onMarkerClickListener.onMarkerClick(marker);
                return true;
            }
        }
        return false;
    }
}
