/*
 * Holds one location alarm as read from and written to SQLite.
 */
package com.dorrorio.konumalarmi;

import com.google.android.gms.maps.model.LatLng;

public class Alarm {
    String title;
    LatLng position;
    boolean Inner = false;
    int radius;
    boolean Status;
    int id;
    int soundid;
}
