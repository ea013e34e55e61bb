/*
 * Renders each Address as a list row showing its feature name above its country name.
 */
package com.dorrorio.konumalarmi;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<Address> {

    ArrayList<Address> addresses = new ArrayList<>();
    Context context;

    /**
     * Keeps the same list passed to super, so getView reads the items that ArrayAdapter counts.
     */
    public LocationAdapter(Context context, int resource, ArrayList<Address> objects) {
        super(context, resource, objects);
        this.context = context;
        addresses = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and position indexes the shared list directly.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_location, null);
        TextView titleText = v.findViewById(R.id.location);
        TextView locationText = v.findViewById(R.id.county);
        titleText.setText(addresses.get(position).getFeatureName());
        locationText.setText(addresses.get(position).getCountryName());
        return v;

    }
}
