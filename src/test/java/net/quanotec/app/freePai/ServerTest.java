package net.quanotec.app.freePai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import freepai.stub.StubServer;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.JsonDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh stub server on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the base URL is only known after start() and
		// must be copied into Constants here.
		server = new StubServer(0);
		server.start();
		Constants.URL.BASE = server.base();
		// Static state outlives a test, so the cached account from an earlier test is cleared
		// before each one.
		Constants.CACHE.ACCOUNT = null;
		Constants.ERROR.MAP_DATAS();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until the condition holds, for replies coming from the server. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms bound the wait at about ten seconds plus the time spent in the
		// condition.
		for (int i = 0; i < 400; i++) {
			// Runs tasks posted to the main looper, which is where replies handled on other
			// threads arrive, before checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not reached");
	}

	/** The preferences the app keeps its account, ad and start flags in. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Logs the seed user in as the login screen does. */
	protected Account signIn(int uid) {
		Constants.CACHE.ACCOUNT = JsonDecoder.jsonToObject(server.userJson(uid), Account.class);
		return Constants.CACHE.ACCOUNT;
	}

	/** How many requests of the command with these parameters the server has seen. */
	protected long received(String command, String... keyValues) {
		// Holds the list's lock while counting, since the server may record requests on its own
		// thread meanwhile.
		synchronized (server.requests()) {
			long count = 0;
			for (Map<String, String> request : server.requests()) {
				boolean match = command.equals(request.get("command"));
				// keyValues are key, value pairs; received("ListOrder", "status", "0") counts
				// ListOrder requests whose status is "0". An odd-length list throws on the last
				// key, and a missing key never matches.
				for (int i = 0; match && i < keyValues.length; i += 2) {
					match = keyValues[i + 1].equals(request.get(keyValues[i]));
				}
				count += match ? 1 : 0;
			}
			return count;
		}
	}

	/** Whether the server has seen the command with these parameters. */
	protected boolean seen(String command, String... keyValues) {
		return received(command, keyValues) > 0;
	}

	protected static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
