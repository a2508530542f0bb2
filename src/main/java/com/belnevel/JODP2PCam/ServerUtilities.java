/*
 * Sends client registration and alarm-mapping commands to an alarm server as HTTP GET requests and
 * records the outcome with GCMRegistrar. register builds the parameters for one entry of cmd, then
 * retries postMsgToServer with growing delays; unregister makes a single attempt with one
 * parameter. postMsgToServer appends the URL-encoded parameters to a server address read from a
 * system property, and treats any status other than 200 as an IOException.
 */
package com.belnevel.JODP2PCam;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerUtilities {
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * Indexed by the cmdIndex passed to register, so cmdIndex must be 0 to 4.
	 */
	private static String cmd[] = { "reg_client", // 0
			"raise_event", // 1
			"reg_mapping", // 2
			"unreg_mapping", // 3
			"clr_nty" // 4
	};
	private static final Random random = new Random();

	// Alarm server address, from the "alarm.server" system property.
	private static String serverUrl() {
		return System.getProperty("alarm.server", "http://alarm-server.example/apns.php?");
	}

	public static boolean register(final Context context, final String regId,
			final int cmdIndex, final String deviceUID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aitype", "a");
		params.put("appid", regId);
		// Only raise_event, reg_mapping and unreg_mapping carry the device UID; reg_client and
		// clr_nty send just the app id.
		if (cmdIndex == 1 || cmdIndex == 2 || cmdIndex == 3) {
			params.put("uid", deviceUID);
		}
		params.put("cmd", cmd[cmdIndex]);
		// retry with exponential backoff
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Five attempts with four sleeps between them; a first delay of 2500 ms grows to 5000,
		// 10000 and then 20000 ms.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {

				postMsgToServer(serverUrl(), params);
				// Marked as registered only after the server answered 200.
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (IOException e) {
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and gives up at once instead of retrying.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		return false;
	}

	static void unregister(final Context context, final String regId) {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the key aPhoneid and no cmd, unlike register.
		params.put("aPhoneid", regId);
		try {
			postMsgToServer(serverUrl(), params);
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
		}
	}

	private static void postMsgToServer(String endpoint,
			Map<String, String> params) throws IOException {
		HttpURLConnection conn = null;
		// construct HTTP request message (GET)
		StringBuilder bodyBuilder = new StringBuilder(endpoint);
		// HashMap gives no fixed order, so the parameter order in the URL can vary; values are
		// encoded but keys are not.
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the query string using the parameters
		while (iterator.hasNext()) {

			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}

		}
		String body = bodyBuilder.toString();

		System.out.println("  body ================================ " + body);
		URL url = new URL(body);

		try {
			// open connection and send request message
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			// handle the response
			int status = conn.getResponseCode();
			System.out.println("status = " + status);
			// If response is not success
			if (status != HttpURLConnection.HTTP_OK) {
				// A non-200 answer becomes an IOException, which register treats the same as a
				// network failure and retries.
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
