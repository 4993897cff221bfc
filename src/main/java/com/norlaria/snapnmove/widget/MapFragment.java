package com.norlaria.snapnmove.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.norlaria.snapnmove.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map. Its view is an opaque placeholder (no renderer here) that takes the touches on it:
 * a tap hands the map's click listener the camera's target, and a my-location button shows at its
 * bottom while the code has it on. The map is there once the view is made, and then every listener
 * given to getMapAsync is told.
 */
public class MapFragment extends Fragment {
    private final List<MapReadyListener> waiting = new ArrayList<MapReadyListener>();
    private GoogleMap map;
    private TextView myLocationButton;

    public MapFragment() {
    }

    /** Tells the listener when the map is ready, at once if it already is. */
    public void getMapAsync(MapReadyListener listener) {
        if (map != null) {
            listener.onMapReady(map);
        } else {
            waiting.add(listener);
        }
    }

    /** The map, or null before the view is made. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundResource(R.color.map_placeholder);
        view.setOnClickListener(v -> {
            if (map != null && map.mapClickListener != null)
                map.mapClickListener.onMapClick(map.camera.target);
        });
        myLocationButton = new TextView(inflater.getContext());
        myLocationButton.setText(R.string.map_my_location);
        myLocationButton.setTextColor(getResources().getColor(R.color.primary_color));
        myLocationButton.setBackgroundResource(R.color.white);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        myLocationButton.setPadding(padding, padding, padding, padding);
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(v -> {
            if (map != null)
                map.clickMyLocationButton();
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.setMargins(padding, padding, padding, padding);
        view.addView(myLocationButton, params);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GoogleMap shown = new GoogleMap();
        shown.myLocationButtonChanged = () -> myLocationButton.setVisibility(
                shown.myLocationButtonShown() ? View.VISIBLE : View.GONE);
        map = shown;
        for (MapReadyListener listener : waiting) {
            listener.onMapReady(map);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }
}
