/*
 * Tests ServerUtilities' register and unregister calls against an HTTP server on the loopback
 * interface that is started before each test and stopped after it. The server's handler records
 * each request's decoded query parameters and answers with the next queued status, so a test can
 * script server errors. The tests expect ServerUtilities to reach this server through the
 * alarm.server system property, and they also check the onServer flag in the gcm preferences.
 */
package com.belnevel.JODP2PCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServerUtilitiesTest {
	private HttpServer server;
	private String oldUrl;
	// query parameters of each request the alarm server saw
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	// statuses to answer in turn; 200 once empty
	private final LinkedList<Integer> statuses = new LinkedList<Integer>();
	private Context context;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which setUp reads back for the URL; a backlog
		// of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apns.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int status;
				// One lock covers both lists, so each recorded request is paired with the status
				// taken for it.
				synchronized (requests) {
					requests.add(parse(exchange.getRequestURI().getRawQuery()));
					status = statuses.isEmpty() ? 200 : statuses.poll();
				}
				// A length of -1 sends no response body.
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			}
		});
		server.start();
		// setProperty returns the previous value, or null if there was none, and tearDown puts it
		// back.
		oldUrl = System.setProperty("alarm.server",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/apns.php?");
	}

	@After
	public void tearDown() {
		server.stop(0);
		// System.setProperty rejects a null value, so a property that was unset before is cleared
		// instead.
		if (oldUrl == null) {
			System.clearProperty("alarm.server");
		} else {
			System.setProperty("alarm.server", oldUrl);
		}
	}

	@Test
	public void registerSendsCommandParameters() {
		assertTrue(ServerUtilities.register(context, "REGID", 2, "UID123"));
		Map<String, String> q = requests.get(0);
		assertEquals("reg_mapping", q.get("cmd"));
		assertEquals("UID123", q.get("uid"));
		assertEquals("REGID", q.get("appid"));
		assertEquals("a", q.get("aitype"));
		assertTrue(prefs().getBoolean("onServer", false));

		assertTrue(ServerUtilities.register(context, "REGID", 0, "UID123"));
		q = requests.get(1);
		assertEquals("reg_client", q.get("cmd"));
		assertFalse(q.containsKey("uid"));
		assertEquals("REGID", q.get("appid"));
	}

	@Test
	public void registerRetriesAfterServerError() {
		// One queued 500 is followed by the default 200, so a passing register must have sent
		// exactly two requests.
		statuses.add(500);
		assertTrue(ServerUtilities.register(context, "REGID", 2, "UID123"));
		assertEquals(2, requests.size());
		assertTrue(prefs().getBoolean("onServer", false));
	}

	@Test
	public void unregisterSendsPhoneIdAndClearsFlag() {
		// The flag is set to true first and read with a default of true, so the assertion passes
		// only if unregister stored false.
		prefs().edit().putBoolean("onServer", true).commit();
		ServerUtilities.unregister(context, "REGID");
		assertEquals("REGID", requests.get(0).get("aPhoneid"));
		assertFalse(prefs().getBoolean("onServer", true));
	}

	// the prefs GCMRegistrar keeps its flag in
	private SharedPreferences prefs() {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Expects a non-null query in which each pair contains '='. Values are URL-decoded but keys
	 * are not, and a repeated key keeps its last value. For example, "cmd=reg_client&appid=REGID"
	 * yields {cmd=reg_client, appid=REGID}.
	 */
	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
