/*
 * Queries a places web service over HTTP: autocomplete turns typed text into place descriptions
 * and records each one's place id, getPlaceIdFromDesc looks an id up in that record, and
 * getAddressDetailsOfPlaceId fetches the place's latitude and longitude. Callers share one
 * instance from getPlacesApiObject, so placeIdMap holds only the predictions of the last parsed
 * autocomplete reply. URL and network errors return null rather than throwing.
 */
package com.dralevan.hocalwire.maps;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesApi
{
	/**
	 * Read from a string resource when the instance is built, so the app context must exist by the
	 * first getPlacesApiObject call.
	 */
	private final String PLACES_API_BASE = RDAppManager.getInstance().getContext().getString(R.string.places_api_base);
	private final String PLACES_API_DETAILS = PLACES_API_BASE + "/details";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	public static final String API_KEY = "YOUR_PLACES_API_KEY";
	/**
	 * Maps description to place id; a repeated description keeps the id of its last prediction.
	 */
	public HashMap<String, String> placeIdMap = new HashMap<String, String>();
	private String tag = "placesApi";
	private static final String params = "placeid=";

	private static PlacesApi instance = null;

	private PlacesApi()
	{

	}

	/**
	 * Returns null for a description not in the last autocomplete answer.
	 */
	public String getPlaceIdFromDesc(String desc)
	{
		String id = null;
		try
		{
			Logger.info(tag, "*********************");
			Logger.info(tag, placeIdMap.toString());
			id = placeIdMap.get(desc);
		} catch (Exception e)
		{
		}
		return id;
	}

	public static PlacesApi getPlacesApiObject()
	{
		if (instance == null)
			instance = new PlacesApi();
		return instance;

	}
	public ArrayList<String> getAddressDetailsOfPlaceId(String placeId)
	{
		Logger.info(tag, "calling getAddressDetailsOfPlaceId " + placeId);

		ArrayList<String> resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		Logger.info(tag, jsonResults.toString());
		try
		{
			String paramsUrl = "&" + params + placeId;
			// Yields base + "/details/json?key=" + key + "&placeid=" + the id as given.
			StringBuilder sb = new StringBuilder(PLACES_API_DETAILS + OUT_JSON + "?key=" + API_KEY + paramsUrl);
			URL url = new URL(sb.toString());
			// The logged URL leaves out the key parameter.
			Logger.debug(tag, "URL is :::::::::::::::" + PLACES_API_DETAILS + OUT_JSON + "?" + paramsUrl);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the whole body 1024 chars at a time until read returns -1.
			while ((read = in.read(buff)) != -1)
			{
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e)
		{
			Logger.info(tag, "Error processing Places API URL");
			return resultList;
		} catch (IOException e)
		{
			Logger.info(tag, "Error connecting Places API URL");
			return resultList;

		} finally
		{
			// finally also runs on the error returns, so an opened connection is disconnected on
			// every path.
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		try
		{
			// Create a JSON object hierarchy from the results
			Logger.info(tag, "got json results" + jsonResults.toString());
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			// The place's position: result.geometry.location, returned as [lat, lng]; a response
			// without it is handled by the JSONException catch.
			JSONObject location = jsonObj.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
			Logger.info(tag, location.toString());
			// lat goes first and lng second; a JSONException after this point returns the list
			// with fewer than two entries.
			resultList = new ArrayList<String>(2);
			resultList.add(location.getString("lat"));
			resultList.add(location.getString("lng"));
		} catch (JSONException e)
		{
			Logger.info(tag, "can not process json results");
		}

		return resultList;

	}

	public ArrayList<String> autocomplete(String input)
	{
		Logger.info(tag, "calling auto complete" + input);

		ArrayList<String> resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		Logger.info(tag, jsonResults.toString());
		try
		{
			// URLEncoder form-encodes the text as UTF-8, e.g. "new york" becomes "new+york".
			String paramsUrl = "&input=" + URLEncoder.encode(input, "utf8");
			StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY
					+ paramsUrl);
			URL url = new URL(sb.toString());
			Logger.debug(tag, "URL is :::::::::::::::" + PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?" + paramsUrl);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1)
			{
				jsonResults.append(buff, 0, read);
			}
			Logger.error(tag, "jsonResults === " + jsonResults);

		} catch (MalformedURLException e)
		{
			Logger.info(tag, "Error processing Places API URL");
			return resultList;
		} catch (IOException e)
		{
			Logger.info(tag, "Error connecting Places API URL");
			return resultList;

		} finally
		{
			if (conn != null)
			{

				conn.disconnect();

			}
		}

		try
		{
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			// Extract the Place descriptions from the results
			resultList = new ArrayList<String>(predsJsonArray.length());
			// Cleared only after the reply parsed with a predictions array, so a failed request
			// leaves the previous descriptions resolvable.
			placeIdMap.clear();
			for (int i = 0; i < predsJsonArray.length(); i++)
			{
				String desc = predsJsonArray.getJSONObject(i).getString("description");
				String placeId = predsJsonArray.getJSONObject(i).getString("place_id");
				Logger.info(tag, "place id***" + placeId);
				resultList.add(desc);

				placeIdMap.put(desc, placeId);
				Logger.info(tag, placeIdMap.toString());
			}
		} catch (JSONException e)
		{
			// An error midway keeps the entries already added to both the list and the map.
			Logger.error(tag, "can not process json results");
		}

		return resultList;

	}

}
