// Stand-in for the app's own server (RDES), which is not here. A small working server on the JDK's
// com.sun.net.httpserver with its state in memory (ServerState, seeded from seed.json), so the app
// can be run and checked in-process under Robolectric. It serves what the app calls:
//   /servlet/RDESController?command=rdm.RDMGateway   form fields rdm (one-line JSON RDM), sessionId,
//                                                    app, partner; replies one RDM per line
//   /servlet/RDESPollingServer                       form field sessionId; replies the session's
//                                                    queued lines (waits up to 1 s when none)
//   /servlet/RDESController?command=rdm.FileUpload   multipart form: fields and files; replies the
//                                                    new file id(s), one per line
//   /servlet/RDESController?command=rdm.Picture      uid=<file id> or userId=<user>; the file's bytes
// Actions live in one class per area (AccountActions, ...) and are registered from start().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in RDES server. start(port) / stop(); state() for what it holds; register(action,
 * Action) to add an action; push(...) to queue a message for a session's next poll.
 */
public class RDESServer
{

	public static final int DEFAULT_PORT = 8089;
	public static final String RESPONSE_SUFFIX = ":response";
	/** how long a poll waits for a message when none is queued */
	public static final long POLL_WAIT_MILLIS = 1000;

	/** told of every uploaded file, after it is stored */
	public interface UploadListener
	{
		void uploaded(ServerState.StoredFile file, Session session);
	}

	/** told after an action has answered, with its reply (e.g. to queue what follows a login) */
	public interface AfterAction
	{
		void after(Msg request, Session session, List<Msg> reply);
	}

	private static final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
	private static final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
	private static final List<UploadListener> uploadListeners = new CopyOnWriteArrayList<UploadListener>();
	private static final Map<String, List<AfterAction>> afterActions = new ConcurrentHashMap<String, List<AfterAction>>();

	private static HttpServer server = null;
	private static ExecutorService executor = null;
	private static volatile ServerState state = new ServerState();


	public static void main(String[] args)
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("RDES stand-in listening on 127.0.0.1:" + port());
	}


	public static void start()
	{
		start(DEFAULT_PORT);
	}


	/**
	 * Starts on 127.0.0.1:port (0 picks a free port) with a fresh state from seed.json; a running
	 * server is stopped first.
	 */
	public static synchronized void start(int port)
	{
		if (server != null)
		{
			stop();
		}
		ServerState s = new ServerState();
		s.loadSeed();
		state = s;

		AccountActions.register();
		NewsActions.register();
		CommentActions.register();
		StoryActions.register();
		AssignmentActions.register();
		MenuActions.register();
		PlacesActions.register();

		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("RDES stand-in cannot listen on " + port + ": " + e, e);
		}
		server.createContext("/servlet/RDESController", RDESServer::controller);
		server.createContext("/servlet/RDESPollingServer", RDESServer::polling);
		synchronized (routes)
		{
			for (Map.Entry<String, HttpHandler> r : routes.entrySet())
			{
				server.createContext(r.getKey(), r.getValue());
			}
		}
		executor = Executors.newCachedThreadPool(r ->
		{
			Thread t = new Thread(r, "RDES-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}


	public static synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}


	public static synchronized boolean isRunning()
	{
		return server != null;
	}


	public static synchronized int port()
	{
		return server == null ? -1 : server.getAddress().getPort();
	}


	/** what the server holds now */
	public static ServerState state()
	{
		return state;
	}


	/** adds or replaces the action for a request action name */
	public static void register(String action, Action handler)
	{
		actions.put(action, handler);
	}


	/** adds another endpoint (e.g. a web API the app reaches at this server); served from the next start */
	public static void route(String path, HttpHandler handler)
	{
		synchronized (routes)
		{
			routes.put(path, handler);
		}
	}


	public static void onUpload(UploadListener listener)
	{
		if (!uploadListeners.contains(listener))
		{
			uploadListeners.add(listener);
		}
	}


	/** queues a message for the session's next poll */
	public static void push(String sessionId, Msg m)
	{
		Session s = state.session(sessionId);
		if (s != null)
		{
			s.push(m);
		}
	}


	/** queues a message for every session of the user */
	public static void pushToUser(String userId, Msg m)
	{
		for (Session s : state.sessionsOfUser(userId))
		{
			s.push(m);
		}
	}


	/** queues a message for every session */
	public static void pushToAll(Msg m)
	{
		for (Session s : state.sessions())
		{
			s.push(m);
		}
	}


	/** adds a listener told after the action has answered */
	public static void after(String action, AfterAction listener)
	{
		List<AfterAction> list = afterActions.computeIfAbsent(action, k -> new CopyOnWriteArrayList<AfterAction>());
		if (!list.contains(listener))
		{
			list.add(listener);
		}
	}


	/**
	 * Runs the request's action and returns the reply messages; the first "&lt;action&gt;:response"
	 * message carries an errorCode (put first when the action gave none). An unknown action or a
	 * failing one answers errorCode -1 and a property message.
	 */
	public static List<Msg> handle(Msg request, Session session)
	{
		List<Msg> out = new ArrayList<Msg>();
		Action action = actions.get(request.action());
		if (action == null)
		{
			System.err.println("RDES stand-in: no action " + request.action());
			out.add(Msg.replyTo(request).error(-1).prop("message", "Unknown action " + request.action()));
			return out;
		}
		try
		{
			List<Msg> reply = action.handle(request, session);
			if (reply != null)
			{
				out.addAll(reply);
			}
		}
		catch (Exception e)
		{
			System.err.println("RDES stand-in: " + request.action() + " failed: " + e);
			e.printStackTrace();
			out.clear();
			out.add(Msg.replyTo(request).error(-1).prop("message", String.valueOf(e)));
			return out;
		}

		String responseAction = request.action() + RESPONSE_SUFFIX;
		Msg response = null;
		for (Msg m : out)
		{
			if (m.action().equals(responseAction))
			{
				response = m;
				break;
			}
		}
		if (response == null)
		{
			out.add(0, Msg.replyTo(request));
		}
		else if (response.attr("errorCode") == null)
		{
			response.attr("errorCode", "0");
		}
		for (AfterAction l : afterActions.getOrDefault(request.action(), Collections.<AfterAction>emptyList()))
		{
			l.after(request, session, out);
		}
		return out;
	}


	// ---- endpoints ----

	private static void controller(HttpExchange ex) throws IOException
	{
		try
		{
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			String command = query.get("command");
			if ("rdm.RDMGateway".equals(command))
			{
				gateway(ex, query);
			}
			else if ("rdm.FileUpload".equals(command))
			{
				upload(ex, query);
			}
			else if ("rdm.Picture".equals(command))
			{
				picture(ex, query);
			}
			else
			{
				reply(ex, 404, "text/plain; charset=UTF-8", ("Unknown command " + command).getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}


	private static void gateway(HttpExchange ex, Map<String, String> query) throws IOException
	{
		Map<String, String> form = new LinkedHashMap<String, String>(query);
		form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

		Msg request = Msg.parse(form.get("rdm"));
		if (request == null)
		{
			reply(ex, 400, "text/plain; charset=UTF-8", "No readable rdm".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String sessionId = form.get("sessionId");
		if (sessionId == null || sessionId.isEmpty())
		{
			sessionId = request.attr("sessionId");
		}
		Session session = (sessionId == null || sessionId.isEmpty()) ? state.newSession() : state.session(sessionId);
		state.received(session.id, request);

		StringBuilder body = new StringBuilder();
		for (Msg m : handle(request, session))
		{
			body.append(m.toLine()).append('\n');
		}
		reply(ex, 200, "text/plain; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}


	private static void polling(HttpExchange ex) throws IOException
	{
		try
		{
			Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
			form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Session session = state.session(form.get("sessionId"));
			if (session == null)
			{
				reply(ex, 400, "text/plain; charset=UTF-8", "No sessionId".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringBuilder body = new StringBuilder();
			for (String line : session.drain(POLL_WAIT_MILLIS))
			{
				body.append(line).append('\n');
			}
			reply(ex, 200, "text/plain; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (InterruptedException e)
		{
			reply(ex, 503, "text/plain; charset=UTF-8", new byte[0]);
		}
	}


	private static void upload(HttpExchange ex, Map<String, String> query) throws IOException
	{
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		Multipart parts = Multipart.parse(contentType, body);
		if (parts == null || parts.files.isEmpty())
		{
			reply(ex, 400, "text/plain; charset=UTF-8", "No file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>(query);
		params.putAll(parts.fields);
		Session session = state.session(params.get("sessionId"));

		StringBuilder ids = new StringBuilder();
		for (Multipart.FilePart f : parts.files)
		{
			ServerState.StoredFile stored = state.storeFile(f.filename, f.contentType, f.data, params, session == null ? null : session.id);
			// a picture uploaded as an avatar becomes the picture of the session's user
			if ("1".equals(params.get("uploadType")) && session != null && session.userId != null)
			{
				state.setAvatar(session.userId, stored.id);
			}
			for (UploadListener l : uploadListeners)
			{
				l.uploaded(stored, session);
			}
			ids.append(stored.id).append('\n');
		}
		reply(ex, 200, "text/plain; charset=UTF-8", ids.toString().trim().getBytes(StandardCharsets.UTF_8));
	}


	private static void picture(HttpExchange ex, Map<String, String> query) throws IOException
	{
		String id = query.get("uid");
		if (id == null && query.get("userId") != null)
		{
			id = state.avatarOf(query.get("userId"));
		}
		ServerState.StoredFile f = state.file(id);
		if (f == null)
		{
			reply(ex, 404, "text/plain; charset=UTF-8", "No picture".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, 200, f.contentType == null ? "application/octet-stream" : f.contentType, f.data);
	}


	// ---- helpers ----

	static Map<String, String> parseForm(String raw)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
		{
			return map;
		}
		for (String pair : raw.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}


	private static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
