package com.norlaria.snapnmove.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map. Its view is a plain frame (no renderer here); the map is there once the view
 * is made, and then the listener given to setListener and every a/requestMap caller are told.
 */
public class MapFragment extends Fragment {
    private final List<MapReadyListener> waiting = new ArrayList<MapReadyListener>();
    private c_2 map;

    public MapFragment() {
    }

    public void setListener(MapReadyListener listener) {
        a(listener);
    }

    /** Tells the listener when the map is ready, at once if it already is. */
    public void a(MapReadyListener listener) {
        if (map != null) {
            listener.onMapReady(map);
        } else {
            waiting.add(listener);
        }
    }

    public void requestMap(MapReadyListener listener) {
        a(listener);
    }

    /** The map, or null before the view is made. */
    public c_2 b() {
        return map;
    }

    public c_2 getMap() {
        return b();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new c_2();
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
