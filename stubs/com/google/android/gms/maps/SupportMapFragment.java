// Stand-in for the Google Maps Android API (a renderer): just the members this app calls. The map
// shows as a plain panel; its GoogleMap keeps and logs what it is given.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView panel = new TextView(inflater.getContext());
        panel.setText("Map");
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.rgb(0x1B, 0x5E, 0x20));
        panel.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        return panel;
    }
}
