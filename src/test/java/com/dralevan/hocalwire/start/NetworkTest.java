/*
 * Exercises the app's message layer against the stub server. One test round-trips an RDM through
 * its one-line text form. The others send RDMs through RDNetworkHandler and watch the outcome in
 * three ways: through Events, an Observer registered on RDConnectionManager that queues what it is
 * given; through a reply handler; or through the model that a reply or push updates. The last test
 * stops the server to follow the failure path, then restarts it and waits for the connection to
 * come back.
 */
package com.dralevan.hocalwire.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDUserOrgModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDMessageHandler;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;

import android.os.Looper;

import org.junit.Test;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.Msg;
import stubserver.RDESServer;

/** RDM's wire form, replies and pushes reaching models, and the server out of reach. */
public class NetworkTest extends AppTestBase
{
	/** Takes the events it is registered for, in order. */
	static class Events implements Observer
	{
		/**
		 * Filled by onNotify and drained by next; being a blocking queue, it lets next wait for an
		 * event that has not arrived yet.
		 */
		final LinkedBlockingQueue<EventData> queue = new LinkedBlockingQueue<EventData>();

		Events(ALL_EVENTS... events)
		{
			for (ALL_EVENTS e : events)
			{
				// One registration per event name, all pointing at this same object, so the queue
				// mixes every registered event in arrival order.
				RDConnectionManager.getInstance().addListener(e, this);
			}
		}

		@Override
		public void onNotify(EventData data)
		{
			queue.add(data);
		}

		/** the next such event about the action (modelName), waiting up to 5 s */
		EventData next(ALL_EVENTS event, String action) throws InterruptedException
		{
			// Events that do not match are taken off the queue and dropped, so a later call never
			// sees them. Each poll waits up to 5 s on its own, so null comes only after 5 s with
			// no event at all, and the total wait can be longer.
			for (EventData d; (d = queue.poll(5, TimeUnit.SECONDS)) != null; )
			{
				if (d.getEventName() == event && action.equals(d.getModelName()))
				{
					return d;
				}
			}
			return null;
		}
	}

	@Test
	public void rdmPrintsAndParsesItsOneLineForm()
	{
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite:response");
		rdm.setRDMAttribute("errorCode", "-8");
		rdm.setRDMAttribute("mode", "insert");
		// A newline and quotes in a value check that the printed form escapes them and still fits
		// on one line.
		rdm.setRDMProperty("message", "two\nlines \"quoted\"");
		rdm.setRDMProperty("n9", "title", "Ninth");
		// Rows go in as n9 then n2, and getAllRows must give them back in that order, not sorted.
		rdm.setRDMProperty("n2", "title", "Second");
		rdm.setRDMProperty("n9", "views", "12");

		String line = rdm.toString();
		assertFalse(line.contains("\n"));
		RDM back = RDM.parseRDMMessage(line);
		assertEquals(rdm.getAction(), back.getAction());
		assertEquals(-8, back.getErrorCode().intValue());
		assertEquals(RDM.MODE.INSERT, back.getMode());
		assertEquals("two\nlines \"quoted\"", back.getRDMProperty("message"));
		assertArrayEquals(new String[] {"n9", "n2"}, back.getAllRows());
		HashMap<String, String> n9 = new HashMap<String, String>();
		n9.put("title", "Ninth");
		n9.put("views", "12");
		assertEquals(n9, back.getRowValues("n9"));
		// A row that was never set reads as null, not as an empty map.
		assertNull(back.getRowValues("n1"));

		// a plain message: no mode, no error; numbers read as text; no message in an unreadable line
		RDM plain = RDM.parseRDMMessage("{\"action\":\"UPDATE_TAG\",\"rows\":{\"t1\":{\"count\":3}}}");
		// A message without mode or errorCode reads as MODE.NONE and error 0, and the JSON number
		// 3 comes back as the text "3".
		assertEquals(RDM.MODE.NONE, plain.getMode());
		assertEquals(0, plain.getErrorCode().intValue());
		assertEquals("3", plain.getRowValues("t1").get("count"));
		// Text that is not a message parses to null, and so does the empty string.
		assertNull(RDM.parseRDMMessage("Internal error"));
		assertNull(RDM.parseRDMMessage(""));
	}

	@Test
	public void repliesAndPushesReachModelsThroughPublishRDM() throws Exception
	{
		StartTest.startToIntro();
		RDUserOrgModel orgs = RDUserOrgModel.getModel();
		// The org model must report both its saved items loaded and its login done before the
		// test's own update is sent.
		StartTest.await(() -> orgs.loadedPersistence && orgs.loginSuccess);
		// The handler answers one request with two messages: the reply carrying count 2, and an
		// UPDATE_USER_ORG holding rows o1 and o2.
		RDESServer.register("test#userOrgs", (request, session) -> Arrays.asList(Msg.replyTo(request).prop("count", "2"),
				new Msg("UPDATE_USER_ORG").attr("mode", "UPDATE").row("o1", "name", "Press club").row("o2", "name", "Reporters guild")));
		Events events = new Events(ALL_EVENTS.RDM_RESPONSE);

		RDNetworkHandler.getInstance().sendRDM(new RDM("test#userOrgs"));
		EventData reply = events.next(ALL_EVENTS.RDM_RESPONSE, "test#userOrgs");
		assertEquals("test#userOrgs:response", reply.getRdm().getAction());
		assertEquals("2", reply.getRdm().getRDMProperty("count"));
		// The model takes the second message after the reply event, so its size is awaited rather
		// than checked at once.
		StartTest.await(() -> orgs.getItems().size() == 2);
		assertEquals("Reporters guild", orgs.getItem("o2").getValueString("name"));

		// pushed through the poll: INSERT adds, DELETE removes
		String session = RDAppManager.getInstance().getSessionId();
		// Pushes are addressed to the session id the app holds and reach it through its polling.
		RDESServer.push(session, new Msg("UPDATE_USER_ORG").attr("mode", "INSERT").row("o3", "name", "Photo desk"));
		StartTest.await(() -> orgs.getItem("o3") != null);
		RDESServer.push(session, new Msg("UPDATE_USER_ORG").attr("mode", "DELETE").row("o1", "name", "Press club"));
		// After INSERT o3 and DELETE o1 the model holds o2 and o3, still two items.
		StartTest.await(() -> orgs.getItem("o1") == null && orgs.getItems().size() == 2);
	}

	@Test
	public void aSyncSendFromTheMainThreadExchangesOnAnotherThread() throws Exception
	{
		// the connection asks the cookie handler for the request's cookies on the thread doing the exchange
		final List<Thread> exchanged = new CopyOnWriteArrayList<Thread>();
		// The cookie handler records the thread on which the connection asks for cookies, which
		// shows where the exchange ran.
		CookieHandler.setDefault(new CookieHandler()
		{
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers)
			{
				exchanged.add(Thread.currentThread());
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers)
			{
			}
		});
		try
		{
			RDESServer.register("test#sync", (request, session) -> Arrays.asList(Msg.replyTo(request).prop("count", "1")));
			// A one-element array lets the anonymous handler hand its result out to the test.
			final String[] heard = new String[1];
			RDNetworkHandler.getInstance().sendRDMSync(new RDM("test#sync"), new RDMessageHandler()
			{
				@Override
				public void updateMessageState(MESSAGE_STATE state, String message)
				{
					heard[0] = state + " " + message;
				}
			});
			// heard is read straight after the call, so the handler must already have run by the
			// time sendRDMSync returns.
			assertTrue(heard[0], heard[0].startsWith("SUCCESS") && heard[0].contains("test#sync:response"));
			assertFalse(exchanged.isEmpty());
			// Called from the main thread, the exchange still ran on some other thread.
			assertFalse(exchanged.contains(Looper.getMainLooper().getThread()));
		}
		finally
		{
			// The default cookie handler is process-wide, so it is cleared even when the test
			// fails.
			CookieHandler.setDefault(null);
		}
	}

	@Test
	public void serverOutOfReachGivesConnectionFailure() throws Exception
	{
		RDESServer.stop();
		Events events = new Events(ALL_EVENTS.CONNECTION_FAILURE);
		String action = "test#unreachable";

		// Without a handler the failure arrives as a CONNECTION_FAILURE event for the action; with
		// one, it arrives as the FAILURE state.
		RDNetworkHandler.getInstance().sendRDMSync(new RDM(action));
		assertNotNull(events.next(ALL_EVENTS.CONNECTION_FAILURE, action));

		final String[] heard = new String[1];
		RDNetworkHandler.getInstance().sendRDMSync(new RDM(action), new RDMessageHandler()
		{
			@Override
			public void updateMessageState(MESSAGE_STATE state, String message)
			{
				heard[0] = state.name();
			}
		});
		assertEquals("FAILURE", heard[0]);

		// the start with the server down still opens the intro; polling connects again once the server is back
		StartTest.startToIntro();
		// With the server down, the start's anonymous login fails with the same event, yet the
		// intro still opens.
		assertNotNull(events.next(ALL_EVENTS.CONNECTION_FAILURE, StartTest.LOGIN));
		assertEquals(RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED, RDConnectionManager.getInstance().getConnectionState());
		// Once the server runs again, polling alone brings the state back to CONNECTED.
		AppRunner.startServer();
		StartTest.await(() -> RDConnectionManager.getInstance().getConnectionState() == RDConnectionManager.CONNECTION_STATE.CONNECTED);
	}
}
