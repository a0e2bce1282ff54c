/*
 * Shows a Google map with markers built from a JSON array whose entries carry "name", "lat", "lng"
 * and "address" keys. One constructor takes the whole array, and the other wraps a single entry in
 * a new array. onCreateView finds the child map fragment and either gets the GoogleMap
 * asynchronously or reuses one it still holds. drawLocators then adds markers for the entries that
 * have coordinates, fills markerAddresses for the info window adapter and sets the camera.
 * onDestroyView drops the map, so the next view asks for it again.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.utils.MapInfoWindowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the constructors that take arguments, which the lint fragment check would
 * otherwise flag.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends ToolbarFragment {

    public MapFragment(JSONArray locations){
        // The given array itself becomes the list of locations, replacing the empty default.
        this.locations=locations;
    }

    public MapFragment(JSONObject locations){
        // Field initializers run before this body, so locations is already an empty array and ends
        // up holding just this entry.
        this.locations.put(locations);
    }


    JSONArray locations = new JSONArray();
    GoogleMap googleMap;
    SupportMapFragment mapFragment;

    /**
     * Keyed by a value read from each added marker, with that entry's "address" as the value. It
     * is passed to the info window adapter and read by the click listeners.
     */
    private Map<String , String> markerAddresses = new HashMap<String, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emap, container, false);

        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapview);
        // Passes the saved state on to the child map fragment.
        mapFragment.onCreate(savedInstanceState);

        // Obtains the GoogleMap asynchronously (onDestroyView drops the old one), then draws the locators
        if(googleMap == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    drawLocators();
                }
            });

        }else{
            // Reached when a map is still held from an earlier view, so the markers are drawn at
            // once.
            drawLocators();
        }

        super.setupHeader(view,"Locators");

        return view;
    }


    private void drawLocators(){

        googleMap.a().a(true);
        // Called before any of the loop's CameraUpdateFactory calls.
        MapsInitializer.initialize(getBaseActivity());

        ArrayList<Marker> markers = new ArrayList<Marker>();

        List<String> addresses = new ArrayList<String>();
        // number of entries without coordinates, which get no marker
        int counter = 0;

        try{
            // A JSONException from any entry ends the loop, and markers added before it stay on
            // the map.
            for(int i = 0; i < locations.length();i++){

                String latText = locations.getJSONObject(i).getString("lat");
                String lngText  = locations.getJSONObject(i).getString("lng");

                Double lat = null;
                Double lon = null;
                // An empty "lat" or "lng" string marks an entry without coordinates. counter
                // rises, and no marker or address is added for it.
                if(latText == null | latText.equals("") | lngText == null | lngText.equals("")){
                    counter+=1;
                }else{
                    // getDouble parses the same keys again; a value that is not a number throws
                    // JSONException.
                    lat = locations.getJSONObject(i).getDouble("lat");
                    lon = locations.getJSONObject(i).getDouble("lng");

                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .a(locations.getJSONObject(i).getString("name"))
                            .b("ATM / Branch");

                    markers.add(googleMap.addMarker(options));
                    // Worked example: entries 0 and 2 have coordinates and entry 1 has none. At i
                    // = 2, counter is 1, so i - counter = 1 is the marker just added.
                    markerAddresses.put(markers.get(i-counter).a(), locations.getJSONObject(i).getString("address"));
                }

                // Taken only for a single entry that has coordinates, as openMap passes it; lat
                // stays null for a skipped entry.
                if(locations.length() == 1 && lat != null){

                    LatLng latlng = new LatLng(lat, lon);
                    googleMap.a(CameraUpdateFactory.newLatLng(latlng));
                    // Zoom 10 for one location, against 5 in the multi-location branch.
                    googleMap.b(CameraUpdateFactory.a(10.0F));
                    markers.get(i).d();
                    googleMap.a(new MapInfoWindowAdapter(getBaseActivity(), markerAddresses));

                    googleMap.a(new GoogleMap.b() {
                        @Override
                        public void a(Marker marker) {
                            if(!marker.c().equals("ATM / Branch")) {
                                marker.a("ATM / Branch");
                                marker.d();
                            }else{

                                marker.a(markerAddresses.get(marker.a()));
                                marker.d();
                            }
                        }
                    });

                }else{
                    // With several locations, or one without coordinates, the camera goes to a fixed centre at zoom 5. This
                    // branch runs once per entry, so the camera and listeners are set again each
                    // pass and the last pass holds.
                    LatLng latlng = new LatLng(20.5937, 78.9629);
                    googleMap.a(CameraUpdateFactory.newLatLng(latlng));
                    googleMap.b(CameraUpdateFactory.a(5.0F));

                    googleMap.a(new MapInfoWindowAdapter(getBaseActivity(), markerAddresses));
                    googleMap.a(new GoogleMap.b() {
                        @Override
                        public void a(Marker marker) {
                            if(!marker.c().equals("ATM / Branch")) {
                                marker.a("ATM / Branch");
                                marker.d();
                            }else{

                                marker.a(markerAddresses.get(marker.a()));
                                marker.d();
                            }
                        }
                    });
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the held map makes the next onCreateView request it again through getMapAsync.
        googleMap = null;
    }

    @Override
    public void onDestroy() {
        // Adds nothing to the default teardown.
        super.onDestroy();
    }

}
