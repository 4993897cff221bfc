// Stands in for the Play services maps GoogleMap (no renderer here): keeps the markers, the camera, the map type,
// the settings and the listeners in public fields so a run can see what the code did.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraPosition camera = new CameraPosition(null, 2f, 0f, 0f);
    public CameraUpdate lastCameraUpdate;
    public int mapType = MAP_TYPE_NORMAL;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    public final UiSettings uiSettings = new UiSettings(this);
    public OnMapClickListener mapClickListener;
    public OnMyLocationButtonClickListener myLocationButtonListener;
    /** Run when the my-location button is turned on or off; set by the view that shows the map. */
    public Runnable myLocationButtonChanged;

    /** Clears the markers. */
    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        if (update.position != null)
            camera = update.position;
        else
            camera = new CameraPosition(camera.target, update.zoom != null ? update.zoom : camera.zoom + update.zoomBy,
                    camera.tilt, camera.bearing);
    }

    /** Animates the camera: here it moves at once and the callback is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        tellMyLocationButtonChanged();
    }

    void tellMyLocationButtonChanged() {
        if (myLocationButtonChanged != null)
            myLocationButtonChanged.run();
    }

    /** The button shows where both the my-location layer and the button setting are on. */
    public boolean myLocationButtonShown() {
        return myLocationEnabled && uiSettings.myLocationButtonEnabled;
    }

    /** A tap on the my-location button: tells the listener set. */
    public void clickMyLocationButton() {
        if (myLocationButtonListener != null)
            myLocationButtonListener.onMyLocationButtonClick();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }
}
