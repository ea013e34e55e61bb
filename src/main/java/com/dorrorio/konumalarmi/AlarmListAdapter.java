/*
 * Shows each stored alarm as a list row with its title, an on/off check box and a delete button,
 * and opens an edit dialog when the title is tapped. Every change is written to the SQLite helper
 * first, and then the hosting MainActivity is asked to refresh. The adapter shares its alarm list
 * with ArrayAdapter, so row positions index the same objects the database changes refer to. The
 * sounds array is indexed by spinner position, and one MediaPlayer field holds the preview sound
 * across dialogs.
 */
package com.dorrorio.konumalarmi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmListAdapter extends ArrayAdapter<Alarm> {

    Context context;
    /**
     * Replaced by the constructor with the same list passed to super, so ArrayAdapter and this
     * field see one list.
     */
    ArrayList<Alarm> alarms = new ArrayList<>();
    SQLite sqlite;
    /**
     * Preview player for the sound picked in the edit dialog; the previous one is released before
     * a new one is created, so this field holds at most one.
     */
    MediaPlayer PlaySound;


    public AlarmListAdapter(Context context, int resource, ArrayList<Alarm> objects, SQLite sqlite, Integer[] sounds) {
        super(context, resource, objects);
        this.sounds = sounds;
        this.sqlite = sqlite;
        this.alarms = objects;
        this.context = context;
    }


    /**
     * Sound resources indexed by spinner position; it needs an entry for every position of
     * R.array.alarm_sound above 0.
     */
    Integer[] sounds;

    /**
     * Inflates a fresh row on each call and binds its three controls; the listeners capture
     * position and look the alarm up only when tapped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_alarm_list, null);
        TextView alarmtitle = v.findViewById(R.id.alarmTitle);
        CheckBox alarmStatus = v.findViewById(R.id.alarmStatus);
        Button alarmDelete = v.findViewById(R.id.alarmDelete);
        alarmtitle.setText(alarms.get(position).title);
        // The state is set before the listener below is attached, so filling the row does not
        // write back to the database.
        alarmStatus.setChecked(alarms.get(position).Status);
        alarmDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the alarm's id; the casts require the adapter to have been built with
                // a MainActivity context.
                sqlite.deleteAlarm(alarms.get(position));
                ((MainActivity) context).getAlarmListandAddMarker();
                ((MainActivity) context).updateAlarmList();
            }
        });
        alarmStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling changes the object in place and saves all of its columns, then asks
                // MainActivity to redraw markers; the list itself is not rebuilt.
                alarms.get(position).Status = isChecked;
                sqlite.editAlarm(alarms.get(position));
                ((MainActivity) context).getAlarmListandAddMarker();
            }
        });
        alarmtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list's own object, so the dialog edits it in place.
                editAlarmDialog(alarms.get(position));
            }
        });
        return v;
    }


    /**
     * Reuses the add-alarm layout for editing: fields start from the alarm, the sound choice is
     * written to the alarm as soon as it is picked, and the other fields only when the edit button
     * is pressed.
     */
    private void editAlarmDialog(final Alarm alarm) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_alarm, null);
        final TextView Dialogtitle = view.findViewById(R.id.dialogTitle);
        final EditText title = view.findViewById(R.id.title);
        final TextView rangetext = view.findViewById(R.id.rangeText);
        final SeekBar rangeseekbar = view.findViewById(R.id.rangeSeekBar);
        final CheckBox status = view.findViewById(R.id.status);
        final Spinner alarmsound = view.findViewById(R.id.alarmSound);
        // Spinner entries come from R.array.alarm_sound, so their positions are the indexes used
        // into sounds.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.alarm_sound, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        alarmsound.setAdapter(adapter);
        // Selected before the listener is attached, so opening fires no selection event.
        alarmsound.setSelection(alarm.soundid, false);
        alertDialogBuilder.setView(view);
        Dialogtitle.setText(R.string.edit);
        title.setText(alarm.title);
        alarmsound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores sound id 1 and plays nothing; any other position is stored as
                // it is and previewed at once.
                if (position == 0) {
                    alarm.soundid = 1;
                } else {
                    alarm.soundid = position;
                    if (PlaySound != null) {
                        PlaySound.release();
                    }
                    PlaySound = MediaPlayer.create(context, sounds[position]);
                    PlaySound.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rangetext.setText(String.valueOf(alarm.radius));
        // The bar counts from 0 while the radius starts at 100, so a radius of 500 sets progress
        // 400; rangeListener adds the 100 back.
        rangeseekbar.setProgress(alarm.radius - 100);
        status.setChecked(alarm.Status);
        rangeseekbar.setOnSeekBarChangeListener(rangeListener(rangetext));

        // Not cancelable, so the back key or a tap outside cannot close it; only the two buttons
        // do.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alarm.title = title.getText().toString();
                        alarm.Status = status.isChecked();
                        // The radius is parsed from the label rather than the bar; the label holds
                        // the starting radius until the bar moves, and only numbers are ever
                        // written to it.
                        alarm.radius = Integer.valueOf(rangetext.getText().toString());
                        sqlite.editAlarm(alarm);
                        ((MainActivity) context).getAlarmListandAddMarker();

                        dialog.cancel();
                        ((MainActivity) context).updateAlarmList();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();


    }

    /** Shows the dialog_add_alarm seek bar's value in rangetext; the add dialog uses it too. */
    static SeekBar.OnSeekBarChangeListener rangeListener(final TextView rangetext) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 shows 100, so the label always reads the bar's value plus 100.
                rangetext.setText(String.valueOf(progress + 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }
}
