// Stands in for the Play services maps GoogleMap (no renderer here): keeps the markers, the camera, the map type,
// the settings and the listeners in public fields so a run can see what the code did. Real and shrunken names as
// called; c_2 (the shrunken name) is a subclass, so one map object serves both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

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
    public g mapClickListener;
    public h myLocationButtonListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;
    /** Run when the my-location button is turned on or off; set by the view that shows the map. */
    public Runnable myLocationButtonChanged;

    /** Clears the markers. */
    public void b() {
        markers.clear();
    }

    public void a(MarkerOptions options) {
        markers.add(options);
    }

    public void addMarker(MarkerOptions options) {
        a(options);
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        lastCameraUpdate = update;
        if (update.position != null)
            camera = update.position;
        else
            camera = new CameraPosition(camera.target, update.zoom != null ? update.zoom : camera.zoom + update.zoomBy,
                    camera.tilt, camera.bearing);
    }

    /** Animates the camera: here it moves at once and the callback is told it finished. */
    public void a(CameraUpdate update, int durationMs, CancelableCallback callback) {
        a(update);
        if (callback != null)
            callback.onFinish();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        a(update, durationMs, callback);
    }

    public void a(int type) {
        mapType = type;
    }

    public void setMapType(int type) {
        a(type);
    }

    public void a(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void b(boolean enabled) {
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
            myLocationButtonListener.a();
        if (myLocationButtonClickListener != null)
            myLocationButtonClickListener.onMyLocationButtonClick();
    }

    public UiSettings c() {
        return uiSettings;
    }

    public void a(g listener) {
        mapClickListener = listener;
    }

    public void a(h listener) {
        myLocationButtonListener = listener;
    }

    public void a(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }
}
