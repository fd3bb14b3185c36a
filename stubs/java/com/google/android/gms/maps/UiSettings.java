// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    /**
     * The flag is only stored, and no button is drawn, unlike Google Maps.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
