// Stand-in for the RDES server's side of an RDM message (the app's own server is not here; see
// RDESServer). The app's class is com.dralevan.hocalwire.rdm.RDM; this is the server's own copy of
// the same one-line wire form:
// {"action":"...","attributes":{...},"properties":{...},"rows":{"rowId":{"key":"value"}}}
package stubserver;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One RDM message on the server side: action, attributes, properties and rows (in order).
 */
public class Msg
{

	/** json-simple containers that keep the order of keys */
	static final ContainerFactory ORDERED = new ContainerFactory()
	{
		@Override
		public Map createObjectContainer()
		{
			return new LinkedHashMap();
		}


		@Override
		public List creatArrayContainer()
		{
			return new LinkedList();
		}
	};

	private String action;
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, LinkedHashMap<String, String>> rows = new LinkedHashMap<String, LinkedHashMap<String, String>>();


	public Msg(String action)
	{
		this.action = action == null ? "" : action;
	}


	/**
	 * The reply to a request: action "&lt;request action&gt;:response", the request's attributes
	 * copied (the app reads some of them back from the reply), errorCode "0".
	 */
	public static Msg replyTo(Msg request)
	{
		Msg reply = new Msg(request.action() + RDESServer.RESPONSE_SUFFIX);
		reply.attributes.putAll(request.attributes);
		reply.attr("errorCode", "0");
		return reply;
	}


	public String action()
	{
		return action;
	}


	public String attr(String key)
	{
		return attributes.get(key);
	}


	/** sets an attribute (null removes it); returns this */
	public Msg attr(String key, Object value)
	{
		put(attributes, key, value);
		return this;
	}


	public String prop(String key)
	{
		return properties.get(key);
	}


	/** sets a property (null removes it); returns this */
	public Msg prop(String key, Object value)
	{
		put(properties, key, value);
		return this;
	}


	/** sets a value in row rowId, adding the row after the others when new; returns this */
	public Msg row(String rowId, String key, Object value)
	{
		LinkedHashMap<String, String> row = rows.get(rowId);
		if (row == null)
		{
			row = new LinkedHashMap<String, String>();
			rows.put(rowId, row);
		}
		put(row, key, value);
		return this;
	}


	/** adds (or merges into) row rowId every entry of values; returns this */
	public Msg row(String rowId, Map<String, ?> values)
	{
		if (!rows.containsKey(rowId))
		{
			rows.put(rowId, new LinkedHashMap<String, String>());
		}
		for (Map.Entry<String, ?> e : values.entrySet())
		{
			row(rowId, e.getKey(), e.getValue());
		}
		return this;
	}


	/** the error code sent back; returns this */
	public Msg error(int code)
	{
		return attr("errorCode", String.valueOf(code));
	}


	public LinkedHashMap<String, String> attributes()
	{
		return attributes;
	}


	public LinkedHashMap<String, String> properties()
	{
		return properties;
	}


	public LinkedHashMap<String, LinkedHashMap<String, String>> rows()
	{
		return rows;
	}


	/**
	 * @return the message, or null for an empty or unreadable line
	 */
	public static Msg parse(String line)
	{
		if (line == null || line.trim().isEmpty())
		{
			return null;
		}
		try
		{
			Object o = new JSONParser().parse(line.trim(), ORDERED);
			if (!(o instanceof Map))
			{
				return null;
			}
			Map<?, ?> json = (Map<?, ?>) o;
			Object a = json.get("action");
			Msg m = new Msg(a == null ? "" : String.valueOf(a));
			readMap(json.get("attributes"), m.attributes);
			readMap(json.get("properties"), m.properties);
			Object r = json.get("rows");
			if (r instanceof Map)
			{
				for (Map.Entry<?, ?> e : ((Map<?, ?>) r).entrySet())
				{
					LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
					readMap(e.getValue(), row);
					m.rows.put(String.valueOf(e.getKey()), row);
				}
			}
			return m;
		}
		catch (Exception e)
		{
			return null;
		}
	}


	/** the one-line wire form */
	public String toLine()
	{
		LinkedHashMap<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("action", action);
		json.put("attributes", attributes);
		json.put("properties", properties);
		json.put("rows", rows);
		return JSONValue.toJSONString(json);
	}


	@Override
	public String toString()
	{
		return toLine();
	}


	private static void put(Map<String, String> map, String key, Object value)
	{
		if (key == null)
		{
			return;
		}
		if (value == null)
		{
			map.remove(key);
		}
		else
		{
			map.put(key, String.valueOf(value));
		}
	}


	private static void readMap(Object o, Map<String, String> map)
	{
		if (o instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
			{
				if (e.getValue() != null)
				{
					map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
		}
	}
}
