// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker icon,
// here never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
