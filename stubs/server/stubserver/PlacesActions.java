// Stand-in RDES server (see RDESServer): the Places and Geocoding web answers.
// Google's Places and Geocoding web services are not here; the app's base addresses for them
// (strings places_api_base, geocode_api_base) point at this server, which answers in their JSON
// shape from the places it holds (table "places", seed-places.json).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /maps/api/place/autocomplete/json?input=: predictions (description, place_id) of the places
 * whose description contains the input, ignoring case (at most 5).
 * /maps/api/place/details/json?placeid=: the place as result (name, formatted_address,
 * geometry.location, address_components), NOT_FOUND for an unknown id.
 * /maps/api/geocode/json?latlng=lat,lng: the nearest place within MAX_KM as the one result,
 * ZERO_RESULTS when none is that near. (E#updateLocation, sent with each location fix, is
 * MenuActions'.)
 */
public class PlacesActions
{

	/** how far (km) the nearest held place may be from a reverse-geocoded point */
	static final double MAX_KM = 25;


	static void register()
	{
		RDESServer.route("/maps/api/place/autocomplete/json", ex -> web(ex, PlacesActions::autocomplete));
		RDESServer.route("/maps/api/place/details/json", ex -> web(ex, PlacesActions::details));
		RDESServer.route("/maps/api/geocode/json", ex -> web(ex, PlacesActions::geocode));
	}


	interface WebAnswer
	{
		Map<String, Object> answer(Map<String, String> query);
	}


	static Map<String, Object> autocomplete(Map<String, String> query)
	{
		String input = query.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
		List<Object> predictions = new ArrayList<Object>();
		List<Map<String, Object>> places = RDESServer.state().table("places");
		synchronized (places)
		{
			for (Map<String, Object> place : places)
			{
				String desc = String.valueOf(place.get("description"));
				if (!input.isEmpty() && desc.toLowerCase(Locale.ROOT).contains(input) && predictions.size() < 5)
				{
					Map<String, Object> p = new LinkedHashMap<String, Object>();
					p.put("description", desc);
					p.put("place_id", place.get("place_id"));
					predictions.add(p);
				}
			}
		}
		return status(predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
	}


	static Map<String, Object> details(Map<String, String> query)
	{
		Map<String, Object> place = RDESServer.state().find("places", "place_id", query.get("placeid"));
		if (place == null)
		{
			return status("NOT_FOUND", null, null);
		}
		Map<String, Object> result = asResult(place);
		result.put("name", place.get("name"));
		return status("OK", "result", result);
	}


	static Map<String, Object> geocode(Map<String, String> query)
	{
		// Google's reverse geocoding usually gives several results for a point, from street
		// address up to country. This stub gives at most the one nearest held place, and
		// ZERO_RESULTS when none lies within MAX_KM.
		String[] latlng = query.getOrDefault("latlng", "").split(",");
		if (latlng.length != 2)
		{
			return status("INVALID_REQUEST", "results", new ArrayList<Object>());
		}
		double lat = Double.parseDouble(latlng[0].trim());
		double lng = Double.parseDouble(latlng[1].trim());
		Map<String, Object> nearest = null;
		double best = MAX_KM;
		List<Map<String, Object>> places = RDESServer.state().table("places");
		synchronized (places)
		{
			for (Map<String, Object> place : places)
			{
				double d = km(lat, lng, num(place.get("lat")), num(place.get("lng")));
				if (d <= best)
				{
					best = d;
					nearest = place;
				}
			}
		}
		List<Object> results = new ArrayList<Object>();
		if (nearest != null)
		{
			results.add(asResult(nearest));
		}
		return status(results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
	}


	/** a place in the web services' result shape */
	private static Map<String, Object> asResult(Map<String, Object> place)
	{
		Map<String, Object> location = new LinkedHashMap<String, Object>();
		location.put("lat", num(place.get("lat")));
		location.put("lng", num(place.get("lng")));
		Map<String, Object> geometry = new LinkedHashMap<String, Object>();
		geometry.put("location", location);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("place_id", place.get("place_id"));
		result.put("formatted_address", place.get("description"));
		result.put("address_components", place.get("address_components"));
		result.put("geometry", geometry);
		return result;
	}


	private static Map<String, Object> status(String status, String key, Object value)
	{
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if (key != null)
		{
			body.put(key, value);
		}
		body.put("status", status);
		return body;
	}


	private static double num(Object o)
	{
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}


	/** great-circle distance in km */
	private static double km(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}


	private static void web(HttpExchange ex, WebAnswer answer) throws IOException
	{
		byte[] body;
		int code = 200;
		try
		{
			body = JSONValue.toJSONString(answer.answer(RDESServer.parseForm(ex.getRequestURI().getRawQuery()))).getBytes(StandardCharsets.UTF_8);
		}
		catch (RuntimeException e)
		{
			// Google answers INVALID_REQUEST with HTTP 200 and the status in the body, but here a
			// failing request gets HTTP 400.
			code = 400;
			body = ("{\"status\":\"INVALID_REQUEST\",\"error_message\":\"" + JSONValue.escape(String.valueOf(e)) + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
