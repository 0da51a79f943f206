package com.telbero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The main screen: the map, with the friends list below it in fragmentContainer. It hosts the
 * friends fragments, shows their busy screen, and marks located friends on the map.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback,
        FriendsFragment.OnAttachAutoScroll,
        FriendsFragmentDetail.OnAttachAutoScroll, FriendsFragmentDetail.OnShowOrHideBusyScreen,
        FriendsFragmentDetailHistory.OnAttachAutoScroll, FriendsFragmentDetailHistory.OnShowOrHideBusyScreen,
        FriendsFragmentDetailHistory.PlaceAMark {

    public static GoogleMap googleMap;
    public static Context _maincontext;
    public static boolean bShowingDialog = false;
    static Dialog busyScreen;
    Utilities utl = new Utilities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _maincontext = this;
        setContentView(R.layout.activity_main);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new FriendsFragment(), "FRIENDFRAGMENT").commit();
        }
    }

    /**
     * Opened from the "has been located" notification, the intent carries the place to mark.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        Intent intent = getIntent();
        if (intent.getStringExtra("latitude") != null) {
            PlaceAMark(Double.valueOf(intent.getStringExtra("latitude")), Double.valueOf(intent.getStringExtra("longitude")),
                    intent.getStringExtra("Time"), intent.getStringExtra("displayname"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.allowedusers) {
            startActivity(new Intent(this, AllowedUsers.class));
            return true;
        }
        if (item.getItemId() == R.id.locateme) {
            new FindLocationLongLatNew(this, "", true).Connect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scrolls down to the fragment that has just been attached.
     */
    @Override
    public void DoAutoScroll() {
        final ScrollView scrollView = findViewById(R.id.mainscroll);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, findViewById(R.id.fragmentContainer).getTop());
            }
        });
    }

    @Override
    public void ShowBusyScreen(boolean bShow, String text) {
        if (busyScreen != null) {
            busyScreen.dismiss();
            busyScreen = null;
        }
        if (bShow) {
            busyScreen = utl.GetSplashTranparentBusyScreen(this, text);
            busyScreen.show();
        }
        bShowingDialog = bShow;
    }

    /**
     * Marks a history row's "latitude,longitude" on the map.
     */
    @Override
    public void PlaceAMark(String LonLat, String Name, String Time) {
        String[] latLon = LonLat.split(",");
        PlaceAMark(Double.valueOf(latLon[0]), Double.valueOf(latLon[1]), Time, Name);
    }

    /**
     * Marks a place on the map and moves the camera there. A location that arrives while the busy
     * screen waits for it ends the wait.
     */
    public static void PlaceAMark(double latitude, double longitude, String time, String name) {
        LatLng position = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(position).title(name).snippet(time));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
        if (bShowingDialog) {
            ((MainActivity) _maincontext).ShowBusyScreen(false, "");
        }
    }
}
