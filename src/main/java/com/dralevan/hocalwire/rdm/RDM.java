package com.dralevan.hocalwire.rdm;

import com.dralevan.hocalwire.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message to or from the server. It carries an action, attributes (about the message: errorCode,
 * mode, ...), properties (the values of the request or reply) and rows of values keyed by row id (the
 * items of a model, in the order they came).
 * <p>
 * On the wire it is one line of JSON:
 * {"action":"...","attributes":{...},"properties":{...},"rows":{"rowId":{"key":"value"}}}
 */
public class RDM
{

	private static final String TAG = "RDM";

	/**
	 * How a model applies the rows of a received message: replace all, add or merge, remove. NONE when
	 * the message names no mode; models then leave their items alone.
	 */
	public enum MODE
	{
		NONE, UPDATE, INSERT, DELETE
	}

	private String action;
	/**
	 * Insertion-ordered maps, so toString writes keys and rows in the order they were set or read.
	 */
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, LinkedHashMap<String, String>> rows = new LinkedHashMap<String, LinkedHashMap<String, String>>();


	public RDM(String action)
	{
		this.action = action;
	}


	public String getAction()
	{
		return action;
	}


	/**
	 * A null value removes the key.
	 */
	public void setRDMProperty(String key, String value)
	{
		put(properties, key, value);
	}


	public String getRDMProperty(String key)
	{
		return properties.get(key);
	}


	/**
	 * Sets a value in the row rowId, adding the row after the others when it is new.
	 */
	public void setRDMProperty(String rowId, String key, String value)
	{
		// An existing row keeps its place; a null value removes the key but leaves the row, even
		// when empty.
		LinkedHashMap<String, String> row = rows.get(rowId);
		if (row == null)
		{
			row = new LinkedHashMap<String, String>();
			rows.put(rowId, row);
		}
		put(row, key, value);
	}


	/**
	 * @return the row ids in the order the rows were added
	 */
	public String[] getAllRows()
	{
		// A new array: changing it does not change the message.
		return rows.keySet().toArray(new String[rows.size()]);
	}


	/**
	 * @return the values of the row, or null when there is no such row
	 */
	public HashMap<String, String> getRowValues(String rowId)
	{
		// The row itself is returned, so changes to it change the message.
		return rows.get(rowId);
	}


	public void setRDMAttribute(String key, String value)
	{
		put(attributes, key, value);
	}


	public String getRDMAttribute(String key)
	{
		return attributes.get(key);
	}


	/**
	 * @return the attribute errorCode: 0 when the request went through or when the message carries
	 *         none, the server's negative code otherwise, -1 when it is not a number
	 */
	public Integer getErrorCode()
	{
		String code = attributes.get("errorCode");
		if (code == null || code.trim().length() == 0)
		{
			// A missing or blank code counts as success; e.g. " -5 " gives -5 and "abc" gives -1.
			return Integer.valueOf(0);
		}
		try
		{
			return Integer.valueOf(code.trim());
		}
		catch (NumberFormatException e)
		{
			Logger.warn(TAG, "errorCode is not a number: " + code);
			return Integer.valueOf(-1);
		}
	}


	/**
	 * @return the attribute mode (any case), NONE when it is missing or unknown
	 */
	public MODE getMode()
	{
		String mode = attributes.get("mode");
		if (mode != null)
		{
			for (MODE m : MODE.values())
			{
				// Trimmed and case-insensitive, e.g. " insert " gives INSERT; "none" also matches
				// NONE.
				if (m.name().equalsIgnoreCase(mode.trim()))
				{
					return m;
				}
			}
		}
		return MODE.NONE;
	}


	/**
	 * Reads one line of the wire form.
	 *
	 * @return the message, or null for a null, empty or unreadable line
	 */
	public static RDM parseRDMMessage(String line)
	{
		if (line == null || line.trim().length() == 0)
		{
			return null;
		}
		try
		{
			JSONObject json = new JSONObject(line.trim());
			// A missing action is read as an empty one, never null.
			RDM rdm = new RDM(json.optString("action", ""));
			readMap(json.optJSONObject("attributes"), rdm.attributes);
			readMap(json.optJSONObject("properties"), rdm.properties);

			JSONObject jsonRows = json.optJSONObject("rows");
			if (jsonRows != null)
			{
				Iterator<String> ids = jsonRows.keys();
				while (ids.hasNext())
				{
					String rowId = ids.next();
					LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
					// A row whose value is not an object is kept, with no values.
					readMap(jsonRows.optJSONObject(rowId), row);
					rdm.rows.put(rowId, row);
				}
			}
			return rdm;
		}
		catch (JSONException e)
		{
			Logger.warn(TAG, "Not an RDM: " + line + " : " + e);
			return null;
		}
	}


	/**
	 * @return the one-line wire form
	 */
	@Override
	public String toString()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("action", action == null ? "" : action);
			json.put("attributes", writeMap(attributes));
			json.put("properties", writeMap(properties));

			JSONObject jsonRows = new JSONObject();
			for (Map.Entry<String, LinkedHashMap<String, String>> row : rows.entrySet())
			{
				jsonRows.put(row.getKey(), writeMap(row.getValue()));
			}
			json.put("rows", jsonRows);
			return json.toString();
		}
		catch (JSONException e)
		{
			Logger.error(TAG, e);
			// On failure this gives an empty line, which parseRDMMessage reads back as null.
			return "";
		}
	}


	private static void put(Map<String, String> map, String key, String value)
	{
		if (key == null)
		{
			// A null key is ignored, so maps never hold one.
			return;
		}
		if (value == null)
		{
			map.remove(key);
		}
		else
		{
			map.put(key, value);
		}
	}


	private static void readMap(JSONObject json, Map<String, String> map)
	{
		if (json == null)
		{
			return;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = json.opt(key);
			// JSON nulls are skipped and read as missing; numbers and booleans become text, e.g. 5
			// gives "5" and true gives "true".
			if (value != null && value != JSONObject.NULL)
			{
				map.put(key, String.valueOf(value));
			}
		}
	}


	private static JSONObject writeMap(Map<String, String> map) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> e : map.entrySet())
		{
			// All values are strings, so a number read in as "5" goes back out as "5", not 5.
			json.put(e.getKey(), e.getValue());
		}
		return json;
	}
}
