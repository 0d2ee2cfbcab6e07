// Stand-in RDES server (see RDESServer): everything the server holds, in memory.
package stubserver;

import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's memory: sessions (by id and by device), tables of records seeded from seed.json
 * (news, categories, ... each a list of records), uploaded files, and every message received.
 * Reached through RDESServer.state(); a new one is made at each start.
 */
public class ServerState
{

	/** the seed data files, one an area, each a JSON object of tables (lists of records) */
	private static final String[] SEED_FILES = {"seed.json", "seed-news.json", "seed-comments.json", "seed-stories.json", "seed-assignments.json", "seed-menus.json", "seed-places.json"};


	/** an uploaded file with the form fields sent with it */
	public static class StoredFile
	{
		public final String id;
		public final String name;
		public final String contentType;
		public final byte[] data;
		public final Map<String, String> params;
		public final String sessionId;
		public final long time = System.currentTimeMillis();
		private final long seq;


		StoredFile(String id, long seq, String name, String contentType, byte[] data, Map<String, String> params, String sessionId)
		{
			this.seq = seq;
			this.id = id;
			this.name = name;
			this.contentType = contentType;
			this.data = data;
			this.params = params;
			this.sessionId = sessionId;
		}
	}

	/** a message as it reached the gateway, with the session it came in */
	public static class Received
	{
		public final String sessionId;
		public final Msg msg;


		Received(String sessionId, Msg msg)
		{
			this.sessionId = sessionId;
			this.msg = msg;
		}
	}

	private final ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final ConcurrentHashMap<String, String> deviceSessions = new ConcurrentHashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final ConcurrentHashMap<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
	private final ConcurrentHashMap<String, String> avatars = new ConcurrentHashMap<String, String>();
	private final CopyOnWriteArrayList<Received> received = new CopyOnWriteArrayList<Received>();
	private final AtomicLong ids = new AtomicLong(1000);


	/** reads seed.json (beside this class): each top-level list becomes a table */
	@SuppressWarnings("unchecked")
	void loadSeed()
	{
		for (String name : SEED_FILES)
		{
			loadSeed(name);
		}
	}


	private void loadSeed(String name)
	{
		InputStream in = ServerState.class.getResourceAsStream(name);
		if (in == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			in.close();
			Object o = new JSONParser().parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), Msg.ORDERED);
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
			{
				if (e.getValue() instanceof List)
				{
					List<Map<String, Object>> rows = table(e.getKey());
					for (Object row : (List<Object>) e.getValue())
					{
						if (row instanceof Map)
						{
							rows.add((Map<String, Object>) row);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(name + ": " + e, e);
		}
	}


	/** a new id, unique in this run: prefix + number */
	public String newId(String prefix)
	{
		return prefix + ids.incrementAndGet();
	}


	/**
	 * The table's records (an empty table is made when missing). The list is synchronized; lock it
	 * while iterating.
	 */
	public List<Map<String, Object>> table(String name)
	{
		synchronized (tables)
		{
			List<Map<String, Object>> t = tables.get(name);
			if (t == null)
			{
				t = java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>());
				tables.put(name, t);
			}
			return t;
		}
	}


	/** the first record of the table whose key equals value (compared as text), or null */
	public Map<String, Object> find(String table, String key, String value)
	{
		List<Map<String, Object>> t = table(table);
		synchronized (t)
		{
			for (Map<String, Object> row : t)
			{
				Object v = row.get(key);
				if (v != null && String.valueOf(v).equals(value))
				{
					return row;
				}
			}
		}
		return null;
	}


	/** the session with this id, made when missing (a client may poll before it logs in) */
	public Session session(String id)
	{
		if (id == null || id.isEmpty())
		{
			return null;
		}
		return sessions.computeIfAbsent(id, Session::new);
	}


	/** the session with this id, or null */
	public Session existingSession(String id)
	{
		return id == null ? null : sessions.get(id);
	}


	/** a new session with a new id */
	public Session newSession()
	{
		return session("RDES" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
	}


	public List<Session> sessions()
	{
		return new ArrayList<Session>(sessions.values());
	}


	/** the sessions of a user */
	public List<Session> sessionsOfUser(String userId)
	{
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions.values())
		{
			if (userId != null && userId.equals(s.userId))
			{
				list.add(s);
			}
		}
		return list;
	}


	/** the session last given to a device, or null */
	public Session sessionOfDevice(String deviceId)
	{
		String id = deviceId == null ? null : deviceSessions.get(deviceId);
		return id == null ? null : sessions.get(id);
	}


	/** binds the session to the device */
	public void bindDevice(String deviceId, Session s)
	{
		s.deviceId = deviceId;
		deviceSessions.put(deviceId, s.id);
	}


	/** stores an upload under a new id "F&lt;n&gt;" */
	public StoredFile storeFile(String name, String contentType, byte[] data, Map<String, String> params, String sessionId)
	{
		long seq = ids.incrementAndGet();
		return putFile("F" + seq, seq, name, contentType, data, params, sessionId);
	}


	/** stores a file under the given id (e.g. a picture that seeded records name) */
	public StoredFile putFile(String id, String name, String contentType, byte[] data)
	{
		return putFile(id, ids.incrementAndGet(), name, contentType, data, new LinkedHashMap<String, String>(), null);
	}


	private StoredFile putFile(String id, long seq, String name, String contentType, byte[] data, Map<String, String> params, String sessionId)
	{
		StoredFile f = new StoredFile(id, seq, name, contentType, data, params, sessionId);
		files.put(f.id, f);
		return f;
	}


	public StoredFile file(String id)
	{
		return id == null ? null : files.get(id);
	}


	public List<StoredFile> files()
	{
		return new ArrayList<StoredFile>(files.values());
	}


	/** files whose form field key had this value (e.g. tempImageKey), oldest first */
	public List<StoredFile> filesWith(String key, String value)
	{
		List<StoredFile> list = new ArrayList<StoredFile>();
		for (StoredFile f : files.values())
		{
			if (value != null && value.equals(f.params.get(key)))
			{
				list.add(f);
			}
		}
		list.sort((a, b) -> Long.compare(a.seq, b.seq));
		return list;
	}


	/** the file id of the user's picture, or null */
	public String avatarOf(String userId)
	{
		return userId == null ? null : avatars.get(userId);
	}


	public void setAvatar(String userId, String fileId)
	{
		if (fileId == null)
		{
			avatars.remove(userId);
		}
		else
		{
			avatars.put(userId, fileId);
		}
	}


	void received(String sessionId, Msg m)
	{
		received.add(new Received(sessionId, m));
	}


	/** every message that reached the gateway, oldest first */
	public List<Received> received()
	{
		return new ArrayList<Received>(received);
	}


	/** the messages received with this action, oldest first */
	public List<Msg> received(String action)
	{
		List<Msg> list = new ArrayList<Msg>();
		for (Received r : received)
		{
			if (r.msg.action().equals(action))
			{
				list.add(r.msg);
			}
		}
		return list;
	}
}
