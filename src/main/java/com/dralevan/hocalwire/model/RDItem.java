/*
 * Serializable key-value record with an id and a model name that holds server values and
 * client-local values in two separate Hashtables. The single-argument getters look in server props
 * first and fall back to client props, converting strings through CommonUtils. The overloads that
 * take serveronly can limit the lookup to server props. toJson writes only the server props, and
 * getItemFromJsonString reads them back as strings through addValue, so client-local values do not
 * survive the round trip.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RDItem implements Serializable
{
	/**
	 * Hashtable rejects null keys and values, which is why addValue and addClientLocalValue check
	 * both before putting.
	 */
	private Hashtable<String, Object> propsMap = new Hashtable<String, Object>();
	private Hashtable<String, Object> clientPropsMap = new Hashtable<String, Object>(); //For client local values
	private String itemId;
	private String empty = "";
	private String modelName;

	private static final String TAG = "RDITEM";

	public RDItem(String itemId, String modelName) 
	{
		this.itemId = itemId;
		this.modelName = modelName;
	}

	public RDItem(String itemId, String modelName, Hashtable<String, Object> props) 
	{
		this.itemId = itemId;
		this.modelName = modelName;
		// The caller's table is stored as is, without a copy, so later changes through either
		// reference are shared.
		this.propsMap = props;
	}

	public String getItemId()
	{
		return itemId;
	}

	// The getters look first in the server props, then in the client local props
	public String getValueString(String key)
	{
		String val = null;
		if (key != null)
		{
			// The cast means a non-String value stored under the key, such as the mediaItems list,
			// throws ClassCastException here.
			val = (String) propsMap.get(key);
            if(val==null)
            val = (String) clientPropsMap.get(key);
		}
		return val;
	}

    //get prop only from server
    public String getValueStringServerOnly(String key)
    {
        String val = null;
        if (key != null)
        {
            val = (String) propsMap.get(key);
        }
        return val;
    }

	public Long getValueLong(String key)
	{
		Long val = null;
		if (key != null)
		{
			String f = (String) propsMap.get(key);
            if(f==null)
                f = (String) clientPropsMap.get(key);
			if (f != null)
			{
				// The result of parsing, including for malformed text, depends on
				// CommonUtils.getLong.
				val = CommonUtils.getLong(f);
			}
		}
		return val;
	}

	public Double getValueDouble(String key)
	{
		Double val = null;
		if (key != null)
		{
			String d = (String) propsMap.get(key);
            if(d==null)
                d = (String) clientPropsMap.get(key);
			if (d != null)
			{
				val = CommonUtils.getDouble(d);
			}
		}
		return val;
	}

	public Boolean getValueBoolean(String key)
	{
		Boolean val = null;
		if (key != null)
		{
			String b = getValueString(key);
            if(b==null)
                b = (String) clientPropsMap.get(key);
			if (b != null)
			{
				val = CommonUtils.getBoolean(b);
			}
		}
		return val;
	}

	public Integer getValueInteger(String key)
	{
		Integer val = null;
		if (key != null)
		{
			String i = getValueString(key);
            if(i==null)
                i = (String) clientPropsMap.get(key);
			if (i != null)
			{
				val = CommonUtils.getInteger(i);
			}
		}
		return val;
	}

	public Object getValueObject(String key)
	{
		Object val = null;
		if (key != null)
		{
			val = propsMap.get(key);
            if(val==null)
                val = clientPropsMap.get(key);
		}
		return val;
	}

	public String getValueString(String key, boolean serveronly)
	{
		String val = null;
		if (key != null)
		{
			// With serveronly false, each overload behaves exactly like its single-argument form.
			if(!serveronly)
			{
				val = getValueString(key);
			}
			else
			{
				val = (String) propsMap.get(key);
			}
		}
		return val;
	}

	public Double getValueDouble(String key, boolean serveronly)
	{
		Double val = null;
		if (key != null)
		{
			if(!serveronly)
			{
				val = getValueDouble(key);
			}
			else
			{
				String d = (String) propsMap.get(key);
				if (d != null)
				{
					val = CommonUtils.getDouble(d);
				}
			}
		}
		return val;
	}

	public Boolean getValueBoolean(String key, boolean serveronly)
	{
		Boolean val = null;
		if (key != null)
		{
			if(!serveronly)
			{
				val = getValueBoolean(key);
			}
			else
			{
				String b = getValueStringServerOnly(key);
				if (b != null)
				{
					val = CommonUtils.getBoolean(b);
				}
			}
		}
		return val;
	}

	public Integer getValueInteger(String key, boolean serveronly)
	{
		Integer val = null;
		if (key != null)
		{
			if(!serveronly)
			{
				val = getValueInteger(key);
			}
			else
			{
				String i = getValueStringServerOnly(key);
				if (i != null)
				{
					val = CommonUtils.getInteger(i);
				}
			}
		}
		return val;
	}

	public Object getValueObject(String key, boolean serveronly)
	{
		Object val = null;
		// Unlike the other getters there is no null-key check. With serveronly true, Hashtable.get
		// throws NullPointerException for a null key; with false, the call returns null.
		if(!serveronly)
		{
			val = getValueObject(key);
		}
		else
		{
			val = propsMap.get(key);
		}
		return val;
	}

	public void addValue(String key, Object value)
	{
		if (key != null && value != null)
		{
			this.propsMap.put(key, value);
		}
		else
		{
			// Null input is logged and dropped, whereas addClientLocalValue drops it without
			// logging.
			Logger.warn("RDItem","either key or value is null: "+key +" : "+value);
		}
	}

	public void addClientLocalValue(String key, Object value)
	{
		if (key != null && value != null)
		{
			this.clientPropsMap.put(key, value);
		}
	}

	public void removeClientLocalValue(String key)
	{
		// Hashtable.remove throws NullPointerException for a null key.
		this.clientPropsMap.remove(key);
	}

	public Hashtable<String, Object> getProps() 
	{
		// The live table is returned, so callers can change the item's server props directly.
		return this.propsMap;
	}

    public Hashtable<String, Object> getClientProps()
    {
        return this.clientPropsMap;
    }

	public String getModelName()
	{
		return modelName;
	}

	public void setModelName(String model)
	{
		this.modelName = model;
	}

	@Override
	public String toString()	
	{
		// Server props are listed before client props, and within each table the order follows
		// Hashtable iteration.
		StringBuffer buffer = new StringBuffer("RDItem[itemId="+itemId+", modelName="+modelName);
		Iterator<String> itor = propsMap.keySet().iterator();
		while (itor.hasNext())
		{
			String key = itor.next();
			Object val = propsMap.get(key);
			buffer.append(", "+key+"="+val);
		}

        itor = clientPropsMap.keySet().iterator();
        while (itor.hasNext())
        {
            String key = itor.next();
            Object val = clientPropsMap.get(key);
            buffer.append(", "+key+"="+val);
        }

		buffer.append("]");
		return buffer.toString();
	}

	public String toJson()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("itemId",itemId);
			obj.put("model",modelName);
			Iterator<String> itor = propsMap.keySet().iterator();
			JSONObject props = new JSONObject();
			while (itor.hasNext())
			{
				 String key = itor.next();
				Object val = propsMap.get(key);
				// Values go in as stored, with no conversion to strings.
				props.put(key,val);
			}
			obj.put("props",props);
		}
		catch(Exception e)
		{
			Logger.error("Error in creating JSON",e);
		}
		return obj.toString(); 
	}

	public static RDItem getItemFromJsonString(String json)
	{
		RDItem item = null;
		try 
		{
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = (JSONObject) jsonParser.parse(json);
			String itemId = (String) jsonObject.get("itemId");
			String model = (String) jsonObject.get("model");

			// itemId or model is null if that key is absent from the JSON.
			item = new RDItem(itemId, model);
			JSONObject props = (JSONObject) jsonObject.get("props");
			Iterator<String> keys = props.keySet().iterator();
			while (keys.hasNext())
			{
				String key = keys.next();
				// Every prop value is cast to String, so a JSON number or boolean throws, and the
				// catch below turns the whole parse into null.
				String val = (String) props.get(key);
				item.addValue(key, val);
			}
		}
		catch (Exception e)
		{
			Logger.error("Error in parsing",e);
			// Any failure, including a parse error or a missing props object, yields null rather
			// than a partly filled item.
			item = null;
		}
		return item;
	}

}
