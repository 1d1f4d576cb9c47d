// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the stand-in map has no
// controls, so these set nothing.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
