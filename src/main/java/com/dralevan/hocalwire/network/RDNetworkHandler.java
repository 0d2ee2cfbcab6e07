package com.dralevan.hocalwire.network;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.rdm.RDM;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Sends RDM messages to the server's gateway and polls the server for the messages it pushes.
 * <p>
 * Every message line of a reply or a poll is published through RDConnectionManager.publishRDM
 * (RDM_RECEIVED, which the models take by action). The reply to a request is also dispatched on
 * RDConnectionManager as RDM_RESPONSE with the request's action as modelName.
 */
public class RDNetworkHandler
{

	private static final String TAG = "RDNetworkHandler";

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 15000;
	private static final int POLL_READ_TIMEOUT = 10000;
	/** a poll that comes back empty sooner than this waits out the rest before the next one */
	private static final long POLL_MIN_INTERVAL = 1000;
	/** wait after a failed poll */
	private static final long POLL_RETRY_DELAY = 3000;

	private static RDNetworkHandler instance = null;

	/**
	 * volatile because poll reads it on the polling thread while startPolling and stopPolling set
	 * it on others.
	 */
	private volatile Thread pollingThread = null;


	private RDNetworkHandler()
	{
	}


	public static RDNetworkHandler getInstance()
	{
		// Checked again under the lock, so two threads racing here still make one instance.
		if (instance == null)
		{
			synchronized (RDNetworkHandler.class)
			{
				if (instance == null)
					instance = new RDNetworkHandler();
			}
		}
		return instance;
	}


	/**
	 * Sends the message on a connection thread of RDConnectionManager; the reply comes as events.
	 */
	public void sendRDM(final RDM rdm)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Runtime errors are caught and logged so the connection thread goes on.
					sendRDMSync(rdm);
				}
				catch (RuntimeException e)
				{
					Logger.error(TAG, e);
				}
				finally
				{
					// In finally so RDConnectionManager hears of the task's end even after an
					// exception.
					RDConnectionManager.getInstance().didComplete(this);
				}
			}
		};
		RDConnectionManager.getInstance().push(task);
	}


	/**
	 * Sends the message and waits for the reply, which comes as events.
	 */
	public void sendRDMSync(RDM rdm)
	{
		sendRDMSync(rdm, null);
	}


	/**
	 * Sends the message and waits for the reply; on the main thread the exchange runs on another
	 * thread, as Android refuses network I/O there. With a handler, the raw reply body goes to the
	 * handler instead of being published as events; a failure is reported to both.
	 */
	public void sendRDMSync(RDM rdm, RDMessageHandler handler)
	{
		RDConnectionManager conn = RDConnectionManager.getInstance();
		String action = rdm.getAction();

		// LinkedHashMap keeps the form in the order sessionId, app, partner, rdm.
		LinkedHashMap<String, String> form = sessionForm();
		form.put("rdm", rdm.toString());

		Logger.debug(TAG, "sendRDMSync : " + action);

		String body;
		try
		{
			body = postOffMainThread(conn.getRDMGatewayURL(), form);
		}
		catch (IOException e)
		{
			Logger.error(TAG, "sendRDMSync failed : " + action + " : " + e);
			// With or without a handler, a failure sets NOT_CONNECTED and dispatches
			// CONNECTION_FAILURE with the action as modelName.
			conn.setConnectionState(RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED);
			conn.dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.CONNECTION_FAILURE, action));
			if (handler != null)
			{
				handler.updateMessageState(RDMessageHandler.MESSAGE_STATE.FAILURE, String.valueOf(e));
			}
			return;
		}

		// Any 2xx reply marks the connection up, whatever the body holds.
		conn.setConnectionState(RDConnectionManager.CONNECTION_STATE.CONNECTED);

		if (handler != null)
		{
			// With a handler nothing is published or dispatched; it gets the whole body.
			handler.updateMessageState(RDMessageHandler.MESSAGE_STATE.SUCCESS, body);
			return;
		}

		RDM reply = null;
		RDM first = null;
		// One RDM a line, unreadable lines skipped. For action "login" the reply is the first
		// "login:response" line, else the first message; every message is published before
		// RDM_RESPONSE goes out.
		for (String line : body.split("\n"))
		{
			RDM r = RDM.parseRDMMessage(line);
			if (r == null)
			{
				continue;
			}
			if (first == null)
			{
				first = r;
			}
			if (reply == null && (action + ":response").equals(r.getAction()))
			{
				reply = r;
			}
			conn.publishRDM(r);
		}
		if (reply == null)
		{
			reply = first;
		}

		if (reply != null)
		{
			EventData d = new EventData(CommonConstants.ALL_EVENTS.RDM_RESPONSE, action);
			d.setRdm(reply);
			d.setRdmAction(reply.getAction());
			conn.dispatchEvent(d);
		}
		else
		{
			Logger.warn(TAG, "No reply message for " + action);
		}
	}


	/**
	 * Starts the polling thread; does nothing while it runs.
	 */
	public synchronized void startPolling()
	{
		// Synchronized with stopPolling; a live thread is kept rather than doubled.
		if (pollingThread != null && pollingThread.isAlive())
		{
			return;
		}
		Logger.debug(TAG, "startPolling");
		pollingThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				poll();
			}
		}, "RDPolling");
		// Daemon, so polling never keeps the process from exiting.
		pollingThread.setDaemon(true);
		pollingThread.start();
	}


	/**
	 * Ends the polling thread after the poll in flight.
	 */
	public synchronized void stopPolling()
	{
		Logger.debug(TAG, "stopPolling");
		Thread t = pollingThread;
		// Cleared before the interrupt so the loop check ends the thread; the interrupt wakes a
		// sleep, but a poll waiting on the network runs until its reply or read timeout.
		pollingThread = null;
		if (t != null)
		{
			t.interrupt();
		}
	}


	private void poll()
	{
		Thread me = Thread.currentThread();
		RDConnectionManager conn = RDConnectionManager.getInstance();

		// Only the thread last started matches, so stopping and restarting ends any older thread.
		while (pollingThread == me)
		{
			long start = System.currentTimeMillis();
			try
			{
				// The form is rebuilt each time, so a changed session id is sent on the next poll.
				String body = post(conn.getPollingServerURL(), sessionForm(), POLL_READ_TIMEOUT);
				conn.setConnectionState(RDConnectionManager.CONNECTION_STATE.CONNECTED);

				// the server has handed these over, so they are published even if polling stopped meanwhile
				int count = 0;
				for (String line : body.split("\n"))
				{
					RDM rdm = RDM.parseRDMMessage(line);
					if (rdm != null)
					{
						count++;
						conn.publishRDM(rdm);
					}
				}

				long elapsed = System.currentTimeMillis() - start;
				// E.g. an empty reply after 300 ms waits 700 ms more; a reply with messages polls
				// again at once.
				if (count == 0 && elapsed < POLL_MIN_INTERVAL)
				{
					Thread.sleep(POLL_MIN_INTERVAL - elapsed);
				}
			}
			catch (IOException e)
			{
				// A read timeout is an IOException too, so a poll that hears nothing for 10 s
				// counts as failed and waits 3 s.
				Logger.warn(TAG, "poll failed : " + e);
				conn.setConnectionState(RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED);
				try
				{
					Thread.sleep(POLL_RETRY_DELAY);
				}
				catch (InterruptedException ie)
				{
					// Interrupted while waiting: polling ends.
					break;
				}
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		Logger.debug(TAG, "polling ended");
	}


	private LinkedHashMap<String, String> sessionForm()
	{
		LinkedHashMap<String, String> form = new LinkedHashMap<String, String>();
		form.put("sessionId", RDAppManager.getInstance().getSessionId());
		form.put("app", RDAppManager.getInstance().getApp());
		form.put("partner", RDAppManager.getInstance().getPartner());
		return form;
	}


	/**
	 * As post, but on the main thread the exchange runs on another thread that the caller waits for.
	 */
	private static String postOffMainThread(final String url, final Map<String, String> fields) throws IOException
	{
		// Off the main thread the post runs right here.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			return post(url, fields, READ_TIMEOUT);
		}
		FutureTask<String> task = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws IOException
			{
				return post(url, fields, READ_TIMEOUT);
			}
		});
		// A new thread for each call; the main thread still waits until the exchange ends.
		new Thread(task, "RDSendSync").start();
		try
		{
			return task.get();
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof IOException)
			{
				throw (IOException) e.getCause();
			}
			// Other failures come back unchecked; sendRDM catches RuntimeException.
			throw new RuntimeException(e.getCause());
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored, and the caller takes the failure path through the
			// IOException.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}


	/**
	 * POSTs the fields url-encoded and returns the reply body; an HTTP error status is an IOException.
	 */
	private static String post(String url, Map<String, String> fields, int readTimeout) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet())
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			// A null value is sent as an empty one.
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		byte[] data = sb.toString().getBytes("UTF-8");

		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			http.setConnectTimeout(CONNECT_TIMEOUT);
			http.setReadTimeout(readTimeout);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setUseCaches(false);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sent with a Content-Length of data.length instead of in chunks.
			http.setFixedLengthStreamingMode(data.length);

			OutputStream out = http.getOutputStream();
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}

			int code = http.getResponseCode();
			if (code < 200 || code >= 300)
			{
				// The error body is not read.
				throw new IOException("HTTP " + code + " from " + url);
			}

			InputStream in = http.getInputStream();
			try
			{
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = in.read(chunk)) != -1)
				{
					buf.write(chunk, 0, n);
				}
				return buf.toString("UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			http.disconnect();
		}
	}
}
