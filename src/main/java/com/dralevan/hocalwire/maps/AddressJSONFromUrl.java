/*
 * Fetches a URL over HTTP and parses the whole body as one JSON object. It returns null when the
 * URL is malformed, the connection or read fails, or the body is not a JSON object.
 */
package com.dralevan.hocalwire.maps;

import com.dralevan.hocalwire.common.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class AddressJSONFromUrl {
    private static String TAG = "AddressJSONFromUrl";

    public static JSONObject getJSONfromURL(String url_passed) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        Logger.info(TAG, jsonResults.toString());
        try {
            StringBuilder sb = new StringBuilder(url_passed);

            URL url = new URL(sb.toString());
            Logger.debug(TAG, "URL is :::::::::::::::" + url.toString());
            // The request runs on the calling thread. An HTTP error status makes getInputStream
            // throw IOException, so that case also ends in null.
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Logger.info(TAG, "Error processing Places API URL");
            return null;
        } catch (IOException e) {
            Logger.info(TAG, "Error connecting Places API URL");
            return null;
        } finally {
            // Runs on every exit path, including the early null returns, so the connection is
            // released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            return jsonObj;
        } catch (Exception e) {
        }
        return null;
    }
}
