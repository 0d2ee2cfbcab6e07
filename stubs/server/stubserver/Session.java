// Stand-in RDES server (see RDESServer): a client session and its queue of pushed messages.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A session: its id, the device and user it belongs to (userId null while anonymous), free values
 * (gcm_user_code, deviceType, ...) and the lines waiting for its next poll.
 */
public class Session
{

	public final String id;
	public volatile String deviceId;
	public volatile String userId;
	public final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();


	Session(String id)
	{
		this.id = id;
	}


	public boolean isAnonymous()
	{
		return userId == null;
	}


	public synchronized String get(String key)
	{
		return values.get(key);
	}


	public synchronized void set(String key, String value)
	{
		if (value == null)
		{
			values.remove(key);
		}
		else
		{
			values.put(key, value);
		}
	}


	/** queues a message for this session's next poll */
	public void push(Msg m)
	{
		queue.add(m.toLine());
	}


	/** the lines queued now, without taking them */
	public List<String> queued()
	{
		return new ArrayList<String>(queue);
	}


	/** takes every queued line, waiting up to waitMillis for the first when none is queued */
	List<String> drain(long waitMillis) throws InterruptedException
	{
		List<String> lines = new ArrayList<String>();
		String first = queue.poll(waitMillis, TimeUnit.MILLISECONDS);
		if (first != null)
		{
			lines.add(first);
			queue.drainTo(lines);
		}
		return lines;
	}
}
