package com.norlaria.snapnmove.common;

/**
 * Where the app's server and the Google maps web APIs are. Both are settings read at run time
 * (system properties), so a run points them at the server it uses; the code names no address of its own.
 */
public class ServerConfig {

    public static final String BASE_URL_KEY = "snapnmove.baseUrl";
    public static final String MAPS_URL_KEY = "snapnmove.mapsUrl";
    public static final String API_KEY_KEY = "snapnmove.apiKey";

    /** Base of every ApiEndpoints URL; ends in "/". */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_KEY, "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** Base of the resized images: "image/resize/80/80/<image>". */
    public static String getApiUrl() {
        return getBaseUrl() + "api/";
    }

    /** The image base that mover logos carry and the adapters strip. */
    public static String getImageUrl() {
        return getBaseUrl() + "images/";
    }

    /** Base of the Google maps web APIs ("place/autocomplete/json", "geocode/json"...). */
    public static String getMapsUrl() {
        String url = System.getProperty(MAPS_URL_KEY, getBaseUrl() + "maps/api/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** The analytics token. */
    public static String getApiKey() {
        return System.getProperty(API_KEY_KEY, "");
    }
}
