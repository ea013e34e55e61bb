/*
 * Keeps a list of place alarms and rings an alarm's sound when a GPS fix first puts the device
 * inside that alarm's radius. The alarms live in SQLite, and every change reloads them into the
 * alarms field through getAlarmListandAddMarker, which also redraws the map markers.
 * updateAlarmList then builds the list rows from that same field, so it must run after the reload.
 * A search turns typed text into Address results, and tapping one opens a dialog that saves a new
 * alarm. onLocationChanged works on the in-memory list and writes only changes of Inner back to
 * the store.
 */
package com.dorrorio.konumalarmi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MainActivity extends Activity implements OnMapReadyCallback, LocationListener {

    GoogleMap mMap;
    SQLite sqlite;
    Geocoder geocoder;
    ArrayList<Alarm> alarms = new ArrayList<>();
    ListView alarmList;
    ListView locationList;
    /**
     * Indexed by an alarm's soundid: 1 gives tone_low and 2 gives tone_high. Index 0 holds 0,
     * which is not a resource; the add dialog stores at least 1.
     */
    Integer[] sounds = {0, R.raw.tone_low, R.raw.tone_high};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sqlite = new SQLite(this);
        geocoder = new Geocoder(this);
        alarmList = findViewById(R.id.alarmList);
        locationList = findViewById(R.id.locationList);
        EditText searchText = findViewById(R.id.searchText);
        // Asks for up to 5 matches and copies them into a new list for the adapter. The adapter is
        // set through runOnUiThread because views may only be touched on the UI thread.
        findViewById(R.id.searchButton).setOnClickListener(v ->
                geocoder.getFromLocationName(searchText.getText().toString(), 5, addresses -> runOnUiThread(() ->
                        locationList.setAdapter(new LocationAdapter(this, R.layout.item_location, new ArrayList<>(addresses))))));
        locationList.setOnItemClickListener((parent, view, position, id) -> addAlarmDialog((Address) parent.getItemAtPosition(position)));
        // Empties the store and then reloads, so the map markers and the rows both become empty.
        findViewById(R.id.deleteAll).setOnClickListener(v -> {
            sqlite.resetTables();
            getAlarmListandAddMarker();
            updateAlarmList();
        });
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Location updates start only once fine location is granted. Otherwise they are requested
        // with code 1, and onRequestPermissionsResult starts them.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read and the request code is ignored. An empty result, such as
        // from a cancelled request, starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        // Asks for GPS fixes at most once every 1000 ms with a 0 m minimum distance, so fixes keep
        // coming while the device stands still.
        getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        getAlarmListandAddMarker();
        updateAlarmList();
    }

    /**
     * Replaces alarms with a fresh read, so the list and the markers come from the same data. It
     * relies on mMap, which is assigned in onMapReady.
     */
    public void getAlarmListandAddMarker() {
        alarms = sqlite.alarms();
        mMap.clear();
        for (Alarm alarm : alarms) {
            mMap.addMarker(new MarkerOptions().position(alarm.position).title(alarm.title));
        }
    }

    public void updateAlarmList() {
        alarmList.setAdapter(new AlarmListAdapter(this, R.layout.item_alarm_list, alarms, sqlite, sounds));
    }

    // An alarm that is on rings once on entering its radius; Inner holds until the device leaves.
    @Override
    public void onLocationChanged(Location location) {
        // distanceBetween writes metres into distance[0], and one array is reused for every alarm.
        float[] distance = new float[1];
        for (Alarm alarm : alarms) {
            // Alarms that are off are skipped outright, so their Inner flag is never updated.
            if (!alarm.Status) {
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), alarm.position.latitude, alarm.position.longitude, distance);
            // A distance equal to the radius counts as inside. For example, Home at 41.0, 29.0
            // with radius 200 is about 111 m from 41.001, 29.0 (inside) and about 1.1 km from
            // 41.01 (outside).
            boolean inside = distance[0] <= alarm.radius;
            if (inside && !alarm.Inner) {
                MediaPlayer.create(this, sounds[alarm.soundid]).start();
            }
            // The store is written only when the flag flips, so repeated fixes on the same side
            // cause no writes.
            if (inside != alarm.Inner) {
                alarm.Inner = inside;
                sqlite.editAlarm(alarm);
            }
        }
    }

    private void addAlarmDialog(Address address) {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_alarm, null);
        EditText title = view.findViewById(R.id.title);
        TextView rangetext = view.findViewById(R.id.rangeText);
        SeekBar rangeseekbar = view.findViewById(R.id.rangeSeekBar);
        CheckBox status = view.findViewById(R.id.status);
        Spinner alarmsound = view.findViewById(R.id.alarmSound);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.alarm_sound, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmsound.setAdapter(adapter);
        // The radius saved is whatever this text shows; the seekbar changes it only through
        // rangeListener.
        rangetext.setText("100");
        rangeseekbar.setOnSeekBarChangeListener(AlarmListAdapter.rangeListener(rangetext));

        // The dialog cannot be dismissed outside its buttons. Cancel has no listener, so nothing
        // is saved.
        new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.add, (dialog, id) -> {
                    // The first entry stores sound 1, as in the edit dialog.
                    int sound = Math.max(alarmsound.getSelectedItemPosition(), 1);
                    // Inner starts false, so an alarm added while the device is already inside
                    // rings at the next fix.
                    sqlite.addAlarm(title.getText().toString(), String.valueOf(address.getLatitude()), String.valueOf(address.getLongitude()),
                            rangetext.getText().toString(), status.isChecked(), false, String.valueOf(sound));
                    getAlarmListandAddMarker();
                    updateAlarmList();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
