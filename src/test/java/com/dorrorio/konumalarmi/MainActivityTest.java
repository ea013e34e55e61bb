/*
 * Robolectric tests run MainActivity over a store seeded with two alarms. Home is on, with radius
 * 200 and sound 1; Work is off, with radius 300 and sound 2. The tests check that the store, the
 * list rows and the map markers agree after row clicks, edits, deletion, search-and-add and
 * location fixes. Each MediaPlayer created is recorded in played, so a test can count rings and
 * read which tone rang. Dialog steps go through inDialog and press, and the main looper is drained
 * whenever a callback is posted.
 */
package com.dorrorio.konumalarmi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built on the same application context as the activity, so the test and the activity see each
     * other's writes.
     */
    SQLite sqlite = new SQLite(RuntimeEnvironment.getApplication());
    List<ShadowMediaPlayer> played = new ArrayList<>();
    MainActivity activity;

    @Before
    public void start() {
        sqlite.addAlarm("Home", "41.0", "29.0", "200", true, false, "1");
        sqlite.addAlarm("Work", "40.0", "30.0", "300", false, false, "2");
        // Gives every media source a 100 ms duration with no preparation delay, so create and
        // start succeed under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private View row(int position, int id) {
        // getView is called with a null convertView, so each call builds a new row view. Clicks on
        // it act on the alarm at that position.
        return activity.alarmList.getAdapter().getView(position, null, activity.alarmList).findViewById(id);
    }

    private View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void idle() {
        // Runs queued main-thread work, such as the runOnUiThread posting after a search or a
        // spinner's selection callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Requires the same count in the store, the list and the map, and the same titles in the same
     * order for rows and markers. Called with no titles, it checks that all three are empty.
     */
    private void assertShown(String... titles) {
        assertEquals(titles.length, sqlite.alarms().size());
        assertEquals(titles.length, activity.alarmList.getCount());
        assertEquals(titles.length, activity.mMap.markers.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(i, R.id.alarmTitle)).getText().toString());
            assertEquals(titles[i], activity.mMap.markers.get(i).getTitle());
        }
    }

    @Test
    public void showsSavedAlarmsAsRowsAndMarkers() {
        assertShown("Home", "Work");
        assertEquals(40.0, activity.mMap.markers.get(1).getPosition().latitude, 0);
        assertFalse(((CheckBox) row(1, R.id.alarmStatus)).isChecked());
    }

    @Test
    public void rowCheckboxSavesStatus() {
        // Work starts off, so one click turns it on in the store.
        row(1, R.id.alarmStatus).performClick();
        assertTrue(sqlite.alarms().get(1).Status);
    }

    @Test
    public void rowDeleteRemovesAlarm() {
        row(0, R.id.alarmDelete).performClick();
        assertShown("Work");
    }

    @Test
    public void editSavesAndCancelDoesNot() {
        row(0, R.id.alarmTitle).performClick();
        ((EditText) inDialog(R.id.title)).setText("School");
        SeekBar bar = (SeekBar) inDialog(R.id.rangeSeekBar);
        // Home starts at 200, so moving the bar 300 further is expected to save a radius of 500.
        bar.setProgress(bar.getProgress() + 300);
        ((CheckBox) inDialog(R.id.status)).setChecked(false);
        ((Spinner) inDialog(R.id.alarmSound)).setSelection(2);
        // Lets the spinner's selection callback run; picking sound 2 plays a preview at once,
        // which is the single player checked next.
        idle();
        assertEquals(1, played.size());
        assertEquals(R.raw.tone_high, played.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(500, sqlite.alarms().get(0).radius);
        assertEquals(2, sqlite.alarms().get(0).soundid);
        assertFalse(sqlite.alarms().get(0).Status);
        assertShown("School", "Work");

        row(1, R.id.alarmTitle).performClick();
        ((EditText) inDialog(R.id.title)).setText("Gym");
        // Cancel must leave Work's title unchanged in both the store and the list.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertShown("School", "Work");

        // Edit with no sound chosen keeps Work's sound and plays nothing.
        row(1, R.id.alarmTitle).performClick();
        // No selection is made before saving, so soundid must stay 2 and played must not grow.
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, sqlite.alarms().get(1).soundid);
        assertEquals(1, played.size());
    }

    private void searchAndPick() {
        Address address = new Address(java.util.Locale.US);
        address.setFeatureName("Galata");
        address.setCountryName("Turkey");
        address.setLatitude(41.02);
        address.setLongitude(28.97);
        // The shadowed geocoder answers the search with this one address.
        shadowOf(activity.geocoder).setFromLocation(List.of(address));
        activity.findViewById(R.id.searchButton).performClick();
        // The results arrive through runOnUiThread, so the looper must run before the list has
        // rows.
        idle();
        ListView results = activity.locationList;
        View result = results.getAdapter().getView(0, null, results);
        assertEquals("Galata", ((TextView) result.findViewById(R.id.location)).getText().toString());
        assertEquals("Turkey", ((TextView) result.findViewById(R.id.county)).getText().toString());
        // Opens the add dialog for this address. The title is typed before either button is
        // pressed.
        results.performItemClick(result, 0, 0);
        ((EditText) inDialog(R.id.title)).setText("Tower");
    }

    @Test
    public void searchedPlaceIsAddedAsAlarmUnlessCancelled() {
        searchAndPick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertShown("Home", "Work");

        searchAndPick();
        // A fresh add dialog shows a radius of 100, and a progress of 50 is expected to save 150.
        assertEquals("100", ((TextView) inDialog(R.id.rangeText)).getText().toString());
        ((SeekBar) inDialog(R.id.rangeSeekBar)).setProgress(50);
        ((CheckBox) inDialog(R.id.status)).setChecked(true);
        ((Spinner) inDialog(R.id.alarmSound)).setSelection(2);
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        // The new alarm comes third, after the two seeded ones.
        Alarm saved = sqlite.alarms().get(2);
        assertEquals(41.02, saved.position.latitude, 1e-9);
        assertEquals(28.97, saved.position.longitude, 1e-9);
        assertEquals(150, saved.radius);
        assertTrue(saved.Status);
        assertEquals(2, saved.soundid);
        assertShown("Home", "Work", "Tower");
    }

    @Test
    public void deleteAllEmptiesEverything() {
        activity.findViewById(R.id.deleteAll).performClick();
        assertShown();
    }

    private void arriveAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Updates are asked for at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stamps the fix with the advanced clock so the location manager accepts it as new.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    @Test
    public void activeAlarmRingsOnceOnEntering() {
        // onCreate asked for the permission, so before the grant no listener exists and the first
        // fix rings nothing.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        arriveAt(41.001, 29.0);
        assertEquals(0, played.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // Calling the result method directly registers the listener, as the permission dialog's
        // answer would.
        activity.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // About 111 m from Home, inside its 200 m radius, so Home's tone_low rings once and Inner
        // is saved as true.
        arriveAt(41.001, 29.0);
        assertEquals(1, played.size());
        assertEquals(R.raw.tone_low, played.get(0).getSourceResId());
        assertTrue(sqlite.alarms().get(0).Inner);
        // Still inside Home, so there is no second ring.
        arriveAt(41.0, 29.0);
        assertEquals(1, played.size());
        // About 1.1 km from Home, so Inner is cleared and a later entry could ring again.
        arriveAt(41.01, 29.0);
        assertFalse(sqlite.alarms().get(0).Inner);
        // Work is off: being at it rings nothing.
        arriveAt(40.0, 30.0);
        assertEquals(1, played.size());
        assertFalse(sqlite.alarms().get(1).Inner);
    }
}
