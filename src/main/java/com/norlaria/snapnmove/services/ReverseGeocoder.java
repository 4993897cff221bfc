/*
 * Looks up a street address for a latitude and longitude through the maps geocode JSON endpoint at
 * ServerConfig's base URL. It reads the whole response into a string and returns the first
 * result's formatted_address. It returns null on URL or connection errors. It returns an empty
 * string when the JSON cannot be parsed or the results array is empty.
 */
package com.norlaria.snapnmove.services;

import com.norlaria.snapnmove.common.ServerConfig;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocoder {

	  private static final String API_KEY = "YOUR_API_KEY";
	  private static final String OUT_JSON = "/json";  
	  public static String reverseGeocode(String lat, String lon) {
	    HttpURLConnection conn = null;
	    StringBuilder jsonResults = new StringBuilder();
	    try {
	    	 // For example, lat "12.3" and lon "45.6" give base + "geocode/json?latlng=12.3,45.6",
	    	 // with the values inserted exactly as passed.
	    	 StringBuilder sb = new StringBuilder(ServerConfig.getMapsUrl() + "geocode" + OUT_JSON);
	    	    sb.append("?latlng=" + lat+","+lon);
	    	    // Log the request before the API key is appended
	    	    Log.d("reverse_geocode_request","-"+sb.toString());
	    	    sb.append("&key=" + API_KEY);
	      URL url = new URL(sb.toString());
	      conn = (HttpURLConnection) url.openConnection();
	      InputStreamReader in = new InputStreamReader(conn.getInputStream());
	      int read;
	      char[] buff = new char[1024];
	      // Reads in 1024-char chunks until read returns -1, using the platform default charset.
	      while ((read = in.read(buff)) != -1) {
	        jsonResults.append(buff, 0, read);
	      }
	    }
	    catch (MalformedURLException e) {
	      Log.d("reverse_geocode_e", "MalformedURLException - Error processing Places API URL", e);
	      return null;
	    }
	    catch (IOException e) {
	      Log.d("reverse_geocode_e", "IOException - Error connecting to Mover List API", e);
	      return null;
	    }
	    finally {
	      // Runs on success and on error, so the connection is always released.
	      if (conn != null) {
	        conn.disconnect();
	      }
	    }
	    // Extract the formatted address of the first result
	    String jsondata = jsonResults.toString();
	    Log.d("reverse_geocode_res","+"+jsondata);
	    // Stays empty if parsing fails, including when getJSONObject(0) throws on an empty results
	    // array.
	    String address="";
	    try {
	      JSONObject jsonObj = new JSONObject(jsondata);
	     JSONArray jsonArray = jsonObj.getJSONArray("results");
	     Log.d("__GEO_DETAILS inner","-"+jsonArray.toString());
	     
	     JSONObject geo=jsonArray.getJSONObject(0);
	     address=geo.getString("formatted_address").trim();
	   
	    }
	    catch (JSONException e) {
	      Log.e("reverse_geocode_e", "Cannot process JSON results", e);
	    }
	    
	    return address;
	  }
}
