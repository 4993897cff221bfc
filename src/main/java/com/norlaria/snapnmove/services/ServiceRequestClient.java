/*
 * Calls the server's inventory, order-conversion and truck-item endpoints over HTTP and keeps
 * local caches and a stored cookie up to date. fetchSearchItems reads raw text through
 * HttpURLConnection. The other methods use Apache DefaultHttpClient: each sends the cookie string
 * from FileUtil.readCookies, reads the reply through readBody, and writes any Set-Cookie value
 * back through FileUtil.saveCookies, so every call can change the session the next call sends.
 * Parts of each reply are written to named caches through FileUtil.saveCache, and "mover_list" is
 * shared by fetchQuotes, updateItem, createItem and deleteItem.
 */
package com.norlaria.snapnmove.services;

import android.os.Environment;
import android.util.Log;

import com.norlaria.snapnmove.interfaces.ApiEndpoints;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static, and the methods share state only through the cookie and
 * cache files behind FileUtil.
 */
public class ServiceRequestClient {

    /**
     * Fetch search items
     */
    public static String fetchSearchItems() {
        HttpURLConnection connection = null;
        // Text read before an exception stays here and is still cached and returned, so a broken
        // read can yield a partial body.
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL url = new URL(ApiEndpoints.inventoryUrl);
            connection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection opens the request here and throws IOException for error status
            // codes, which the catch blocks below only log.
            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            int read;
            char[] buff = new char[1024];
            // Reads in 1024-char chunks and appends only the chars actually read; a 2500-char
            // reply arrives as 1024, 1024 and 452.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.d("inventory_api", "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.d("inventory_api", "Error connecting to Places API", e);
        } finally {
            // connection is still null when the URL could not be parsed or opened, so there is
            // nothing to disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Save cache
        if (!jsonResults.toString().trim().equals("")) {
            // Writes the cache only for a non-blank reply, so a failed fetch leaves the previous
            // "search_item_list" content in place; the cached copy is trimmed but the returned
            // string is not.
            FileUtil.saveCache(jsonResults.toString().trim(), "search_item_list");
        }

        return jsonResults.toString();
    }

    /**
     * Read body
     */
    public static String readBody(HttpResponse response) throws IOException {
        // response must be non-null and carry an entity; otherwise this throws
        // NullPointerException, which every caller here catches in an outer catch (Exception).
        BufferedReader rd;
        String jsonString = "";
        rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String line = "";
        while ((line = rd.readLine()) != null) {
            // Every line gets a "\n" appended whatever its original ending, so CR LF replies come
            // back with LF only.
            jsonString += line + "\n";
        }
        // Trimming drops the last added newline; lines "{" and "}" become "{\n}\n" and then
        // "{\n}".
        return jsonString.trim();
    }

    /**
     * Fetch converted items
     */
    public static ArrayList fetchQuotes(String orderId) {
        // Stays "" unless the request and body read both succeed, and "" makes the JSON parse
        // below fail.
        String body = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            // orderId is appended to the URL as given, with no separator or encoding added.
            HttpPost httpPost = new HttpPost(ApiEndpoints.convertOrderUrl + orderId);

            // Headers
            httpPost.setHeader("User-Agent",
                    "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
            // setHeader replaces an existing header of the same name, so this Accept value is
            // overwritten further down and only application/json is sent.
            httpPost.setHeader("Accept",
                    "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

            // A Cookie header is added only when the stored cookie text is non-blank after
            // trimming.
            String cookies = FileUtil.readCookies().trim();
            if (!cookies.equals("")) {
                httpPost.setHeader("Cookie", cookies);
            }

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response;
            try {
                response = httpClient.execute(httpPost, localContext);
            } catch (IOException e) {
                Log.d("SERVICE_REQUEST_FETCH", "=error=" + e.getMessage());
                // A null response makes readBody throw, which skips logging and the cookie update
                // and lands in the catch below.
                response = null;
            }

            body = readBody(response).trim();

            // Display response
            Log.d("SERVICE_REQUEST_FETCH", "=re=" + body);
            // Logs the body in 1000-char slices: i runs from 0 to length/1000, so a 2500-char body
            // gives [0,1000), [1000,2000), [2000,2500), and a 2000-char body ends with an empty
            // slice.
            for (int i = 0; i <= body.length() / 1000; i++) {
                Log.v("SERVICE_REQUEST_FETCH", "=re=" + body.substring(i * 1000, ((i + 1) * 1000 > body.length()) ? body.length() : (i + 1) * 1000));
            }
            Log.d("SERVICE_REQUEST_FETCH", "=url=" + ApiEndpoints.convertOrderUrl + orderId);

            // Update cookies
            if (response.getLastHeader("Set-Cookie") != null) {
                // Only the value of the last Set-Cookie header is stored, and it replaces what
                // readCookies returned for later requests.
                FileUtil.saveCookies(response.getLastHeader("Set-Cookie").getValue());
            }

        } catch (Exception e) {
            // Catches every failure, including the null-response case, so the method still goes on
            // to parse whatever body holds.
            e.printStackTrace();
        }

        String itemsJson = "";
        String quotesJsonArray = "";
        String newSid = "";
        try {
            // If the request failed, body is still "", so this throws JSONException and both
            // returned entries stay empty.
            JSONObject responseJson = new JSONObject(body);

            // Items converted
            itemsJson = responseJson.getJSONObject("items").toString();

            // Quotes
            quotesJsonArray = responseJson.getJSONArray("quotes").toString();
            // Read last, so a reply with items and quotes but no sid still throws here and the
            // catch below clears both earlier values.
            newSid = responseJson.getString("sid");

        } catch (JSONException e) {
            // Logs the exception text in 1000-char slices using the same arithmetic as the body
            // log above.
            for (int i = 0; i <= e.toString().length() / 1000; i++) {
                Log.d("SERVICE_REQUEST_ERROR", "=" + e.toString().substring(i * 1000, ((i + 1) * 1000 > e.toString().length()) ? e.toString().length() : (i + 1) * 1000));
            }
            // newSid is not reset, but it can only have been set when all three reads succeeded,
            // so on this path it is still "".
            itemsJson = "";
            quotesJsonArray = "";
        }

        // Display quotes
        Log.d("SERVICE_REQUEST_FETCH", "=quotes=" + quotesJsonArray);
        // Save cache if not empty
        if (quotesJsonArray != null && !quotesJsonArray.trim().equals("")) {
            // Overwrites the "mover_list" cache that updateItem, createItem and deleteItem also
            // write.
            FileUtil.saveCache(quotesJsonArray, "mover_list");
        }

        // Position 0 holds the items object as JSON text and position 1 the sid; either may be "".
        ArrayList<String> result = new ArrayList();
        result.add(itemsJson);
        result.add(newSid);
        return result;
    }

    /**
     * Update item
     */
    public static boolean updateItem(String orderId, int quantity, String imagePath, String pk, String itemId, JSONArray options, String comment, String fits_all_elevators, String assembly) {
        // Initializing
        String body = "";
        // Set true only from a 2xx status, so it stays false whenever no response arrives.
        boolean accepted = false;
        String quotesJsonArray = "";
        // Declared outside the first try so the second block can delete the photo afterwards.
        String photoPath;
        try {
            // Path
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Built before the request so the temporary photo named by itemId can be removed
            // after a successful upload.
            photoPath = path + "/norlaria/items/photos/MVZ-IMG_" + itemId + ".jpg";

            Log.d("image_url_path_x", "=" + imagePath);

            // Encode image
            String encodedImg = "";
            // imagePath is trimmed here, so a whitespace-only path sends no image.
            if (!imagePath.trim().equals("")) {
                // The untrimmed imagePath is passed on, with 500 and 500 as the size arguments to
                // the encoder.
                encodedImg = FileUtil.encodeImageToBase64(imagePath, 500, 500);
            }

            // Json object
            Log.d("SERVICE_REQUEST_E- c-id", "--" + 79);
            Log.d("SERVICE_REQUEST_E- pk", "--" + pk);
            Log.d("SERVICE_REQUEST_E- q", "--" + quantity);
            Log.d("SERVICE_REQUEST_E- opt", "--" + options.toString());
            Log.d("SERVICE_REQUEST_E- img", "--" + encodedImg);
            Log.d("SERVICE_REQUEST_E- cmt", "--" + comment);
            Log.d("SERVICE_REQUEST_E- ft_l", "--" + fits_all_elevators);
            Log.d("SERVICE_REQUEST_E- re_", "--" + assembly);

            JSONObject jsonObject = new JSONObject();
            // cid is the constant 79 in every request body and query this class builds.
            jsonObject.put("cid", 79);
            jsonObject.put("pk", pk);
            jsonObject.put("q", quantity);
            // An empty options array is sent as the string "" rather than [], so [] becomes "opt":
            // "".
            if (options.length() > 0) {
                jsonObject.put("opt", options);
            } else {
                jsonObject.put("opt", "");
            }
            // The image key is left out entirely when there is no image, whereas createItem always
            // sends it.
            if (!encodedImg.trim().equals("")) {
                jsonObject.put("image", encodedImg);
            }
            jsonObject.put("comment", comment);
            // parseBoolean yields true only for "true" in any letter case; null or any other text
            // gives false.
            jsonObject.put("fits_all_elevators", Boolean.parseBoolean(fits_all_elevators));
            jsonObject.put("assembly", Boolean.parseBoolean(assembly));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            // The item is identified by pk in the body; createItem sends a POST to the same URL
            // without a pk.
            HttpPut httpPut = new HttpPut(ApiEndpoints.truckItemUrl);

            // Headers
            httpPut.setHeader("User-Agent",
                    "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
            httpPut.setHeader("Accept",
                    "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

            String cookies = FileUtil.readCookies().trim();
            if (!cookies.equals("")) {
                httpPut.setHeader("Cookie", cookies);
            }

            // The JSON body is sent as UTF-8.
            httpPut.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Content-type", "application/json");

            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPut, localContext);
            } catch (ClientProtocolException e) {
                System.out.println("HTTPHelp : ClientProtocolException : " + e);
            } catch (IOException ex) {
                // After logging, response is still null, so readBody below throws and the outer
                // catch returns false.
                System.out.println("HTTPHelp : IOException : " + ex);
            }

            body = readBody(response).trim();
            // Integer division keeps only the status class: 204/100 is 2 and gives true, while 302
            // or 404 give false.
            accepted = response.getStatusLine().getStatusCode() / 100 == 2;

            // Display response
            Log.d("SERVICE_REQUEST_E", "=re=" + body);
            Log.d("SERVICE_REQUEST_E", "=req=" + jsonObject.toString());

            // Update cookies
            if (response.getLastHeader("Set-Cookie") != null) {
                FileUtil.saveCookies(response.getLastHeader("Set-Cookie").getValue());
            }

            // Converted items for this order are cached only when the body is non-empty and
            // JsonUtil.hasItems accepts it.
            if (!body.equals("") && JsonUtil.hasItems(body)) {
                // Save cache
                FileUtil.saveCache(body, orderId + "_converted_items");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the quote caching and the photo deletion, so the temporary
            // photo is kept after a failed request.
            return false;
        }

        // Runs only after a response was read, including non-2xx ones; it caches the quotes and
        // deletes the temporary photo, and nothing in it changes the returned value.
        try {
            // Quotes
            try {
                JSONObject responseJson = new JSONObject(body);
                // A missing or malformed quotes array leaves quotesJsonArray as "", which
                // skips the cache write below.
                quotesJsonArray = responseJson.getJSONArray("quotes").toString();
            } catch (JSONException e) {
            }

            // Save cache if not empty
            if (!quotesJsonArray.trim().equals("")) {
                FileUtil.saveCache(quotesJsonArray, "mover_list");
                // For display
                Log.d("SERVICE_REQUEST_E", "=quotes=" + quotesJsonArray);
            }

            // Delete file after done
            FileUtil.deleteFile(photoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reflects only the HTTP status, not whether the body held items or quotes.
        return accepted;
    }

    /**
     * Create item
     */
    public static boolean createItem(String orderId, int quantity, String imagePath, String itemId, JSONArray options, String comment, String fits_all_elevators, String assembly) {
        // Initializing
        String body = "";
        // Becomes true only for a 2xx status and is returned even when the quote parsing below
        // fails.
        boolean accepted = false;
        String quotesJsonArray = "";
        String photoPath;
        try {
            // Path
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            photoPath = path + "/norlaria/items/photos/MVZ-IMG_" + itemId + ".jpg";

            // Encode image
            String encodedImg = "";
            // Unlike updateItem the path is not trimmed, so a whitespace-only path is handed to
            // the encoder.
            if (!imagePath.equals("")) {
                encodedImg = FileUtil.encodeImageToBase64(imagePath, 500, 500);
            }

            // Json object
            Log.d("SERVICE_REQUEST_A- c-id", "--" + 79);
            Log.d("SERVICE_REQUEST_A- pid", "--" + itemId);
            Log.d("SERVICE_REQUEST_A- q", "--" + quantity);
            Log.d("SERVICE_REQUEST_A- opt", "--" + options.toString());
            Log.d("SERVICE_REQUEST_A- img", "--" + encodedImg);
            Log.d("SERVICE_REQUEST_A- cmt", "--" + comment);
            Log.d("SERVICE_REQUEST_A- ft_l", "--" + fits_all_elevators);
            Log.d("SERVICE_REQUEST_A- re_", "--" + assembly);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", 79);
            // itemId must be a decimal integer; otherwise parseInt throws, the outer catch
            // returns, and no request is sent.
            jsonObject.put("pid", Integer.parseInt(itemId));
            jsonObject.put("q", quantity);
            // Options are always sent as an array here, even an empty one.
            jsonObject.put("opt", options);
            // The image key is always present and holds "" when no image path was given.
            jsonObject.put("image", encodedImg);
            jsonObject.put("comment", comment);
            jsonObject.put("fits_all_elevators", Boolean.parseBoolean(fits_all_elevators));
            jsonObject.put("assembly", Boolean.parseBoolean(assembly));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            // POST creates the item on the URL that updateItem uses with PUT.
            HttpPost httpPost = new HttpPost(ApiEndpoints.truckItemUrl);

            // Headers
            httpPost.setHeader("User-Agent",
                    "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
            httpPost.setHeader("Accept",
                    "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

            String cookies = FileUtil.readCookies().trim();
            if (!cookies.equals("")) {
                httpPost.setHeader("Cookie", cookies);
            }

            // The JSON body is sent as UTF-8 before the content headers are set; setting the
            // headers afterwards does not change the entity.
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPost, localContext);
            } catch (ClientProtocolException e) {
                System.out.println("HTTPHelp : ClientProtocolException : " + e);
            } catch (IOException ex) {
                System.out.println("HTTPHelp : IOException : " + ex);
            }

            body = readBody(response).trim();
            // Same 2xx test as updateItem; a null response throws here or in readBody and the
            // outer catch returns false.
            accepted = response.getStatusLine().getStatusCode() / 100 == 2;

            // Display response
            Log.d("SERVICE_REQUEST_A", "=re=" + body);
            Log.d("SERVICE_REQUEST_A", "=req=" + jsonObject.toString());

            // Update cookies
            if (response.getLastHeader("Set-Cookie") != null) {
                FileUtil.saveCookies(response.getLastHeader("Set-Cookie").getValue());
            }

            if (!body.equals("") && JsonUtil.hasItems(body)) {
                // Save cache
                FileUtil.saveCache(body, orderId + "_converted_items");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // As in updateItem, an early return keeps the photo and leaves the caches untouched.
            return false;
        }

        try {
            // Quotes
            try {
                JSONObject responseJson = new JSONObject(body);
                quotesJsonArray = responseJson.getJSONArray("quotes").toString();

                // Logs the quote count and each quote element separately; a missing quotes array
                // has already jumped to the catch.
                Log.d("SERVICE_REQUEST_A", "=length of array=" + responseJson.getJSONArray("quotes").length());
                for (int i = 0; i < responseJson.getJSONArray("quotes").length(); i++) {
                    Log.d("SERVICE_REQUEST_A", "=details=" + responseJson.getJSONArray("quotes").get(i).toString());
                }
            } catch (JSONException e) {
                // Cleared so a failure cannot leave partial text for the cache check below.
                quotesJsonArray = "";
            }

            // Save cache if not empty
            if (quotesJsonArray != null && !quotesJsonArray.trim().equals("")) {
                FileUtil.saveCache(quotesJsonArray, "mover_list");
                // For display
                Log.d("SERVICE_REQUEST_A", "=quotes=" + quotesJsonArray);
                // Logs the literal text "null".
                Log.d("SERVICE_REQUEST_A", "=cElementObject=" + null);
            }

            // Delete file after done
            FileUtil.deleteFile(photoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the HTTP outcome whether or not the quotes were cached or the photo deleted.
        return accepted;
    }

    /**
     * Delete item
     */
    public static boolean deleteItem(String pk, String orderId) {
        // Initializing
        String body = "";
        // Becomes true only for a 2xx status.
        boolean accepted = false;
        String quotesJsonArray = "";
        try {

            // pk is appended without URL encoding; pk "12" gives "?cid=79&pk=12".
            String query = "?cid=79" + "&pk=" + pk;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            // DELETE carries no body, so the item is identified only through the query string.
            HttpDelete httpDelete = new HttpDelete(ApiEndpoints.truckItemUrl + query);

            // Headers
            httpDelete.setHeader("User-Agent",
                    "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
            httpDelete.setHeader("Accept",
                    "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

            String cookies = FileUtil.readCookies().trim();
            if (!cookies.equals("")) {
                httpDelete.setHeader("Cookie", cookies);
            }

            // Content-type is set although no entity is attached.
            httpDelete.setHeader("Accept", "application/json");
            httpDelete.setHeader("Content-type", "application/json");
            HttpResponse response;
            try {
                response = httpClient.execute(httpDelete, localContext);
            } catch (IOException e) {
                Log.d("SERVICE_REQUEST_DELETE", "=error=" + e.getMessage());
                // A null response makes readBody throw, so the outer catch returns false and no
                // cookie or cache is written.
                response = null;
            }

            body = readBody(response).trim();
            // 200/100 is 2 and gives true; 500/100 is 5 and gives false.
            accepted = response.getStatusLine().getStatusCode() / 100 == 2;

            // Display response
            Log.d("SERVICE_REQUEST_DELETE", "=re=" + body);
            Log.d("SERVICE_REQUEST_DELETE", "=url=" + ApiEndpoints.truckItemUrl + query);

            // Update cookies
            if (response.getLastHeader("Set-Cookie") != null) {
                // As in the other methods, the last Set-Cookie value replaces the stored cookie.
                FileUtil.saveCookies(response.getLastHeader("Set-Cookie").getValue());
            }


            // The reply body replaces this order's converted-items cache only when
            // JsonUtil.hasItems accepts it.
            if (!body.equals("") && JsonUtil.hasItems(body)) {
                // Save cache
                FileUtil.saveCache(body, orderId + "_converted_items");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Skips the quote caching below when the request itself failed.
            return false;
        }

        try {
            // Quotes
            try {
                JSONObject responseJson = new JSONObject(body);
                // A missing quotes array leaves quotesJsonArray as "", so the cache write below is
                // skipped.
                quotesJsonArray = responseJson.getJSONArray("quotes").toString();
            } catch (JSONException e) {
            }

            // Save cache if not empty
            if (!quotesJsonArray.trim().equals("")) {
                // Refreshes the shared "mover_list" cache with the quotes returned after the
                // deletion.
                FileUtil.saveCache(quotesJsonArray, "mover_list");
                // For display
                Log.d("SERVICE_REQUEST_DELETE", "=quotes=" + quotesJsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result depends only on the status code; parsing problems in the second block are
        // only printed.
        return accepted;
    }

}
