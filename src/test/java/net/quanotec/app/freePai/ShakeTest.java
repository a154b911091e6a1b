/*
 * Tests for the shake-to-join lottery screen, reached from the home screen's carousel through a
 * detail screen, or built directly from an intent whose "type" extra holds activity JSON with
 * start and end times set around the current clock. Accelerometer readings go straight to
 * registered listeners through the SensorManager shadow, and the main looper is advanced by fixed
 * amounts to run delayed work. Server effects are checked in the stub server's request log with
 * seen, and account changes in Constants.CACHE.ACCOUNT.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.quanotec.app.freePai.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

public class ShakeTest extends ServerTest {

	/** The carousel's page n opened as the home screen opens it. */
	private Intent carouselPage(int n) throws Exception {
		DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_default);
		// The carousel sits inside the list's header, so it is looked up through the list.
		ViewPager carousel = (ViewPager) list.findViewById(R.id.vp_headview);
		// The adapter is set only once carousel data has loaded.
		waitFor(() -> carousel.getAdapter() != null);
		// instantiateItem with a throwaway parent yields the page view so its click handler can
		// run.
		View page = (View) carousel.getAdapter().instantiateItem(new FrameLayout(home), n);
		page.performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The shake screen for carousel page n, reached through its detail's free-shake button. */
	private ShakeActivity shakeScreen(int n) throws Exception {
		Intent activeDetail = carouselPage(n);
		// A carousel page must open the detail with type 6, which leads on to the shake screen.
		assertEquals(6, activeDetail.getIntExtra("type", 0));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, activeDetail).setup().get();
		detail.findViewById(R.id.free_pai).performClick();
		Intent shake = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
		return Robolectric.buildActivity(ShakeActivity.class, shake).setup().get();
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Sends one accelerometer reading with the given x, zero y and gravity on z, stamped with a
	 * timestamp in nanoseconds.
	 */
	private static void shake(float x, long nanos) {
		SensorManager manager = sensors();
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 9.8f })
				.setTimestamp(nanos).build());
	}

	@Test
	public void aShakeInsideTheWindowJoinsTheLottery() throws Exception {
		// The accelerometer is added before the screen is built, so getDefaultSensor finds one
		// when the screen sets up.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		signIn(1);
		ShakeActivity shake = shakeScreen(0);
		waitFor(() -> seen("LotteryMsg"));
		// The lottery code arrives from the server, so the test waits for the field to fill before
		// comparing.
		waitFor(() -> ((TextView) shake.findViewById(R.id.pai_code3)).length() > 0);
		assertEquals("100002", ((TextView) shake.findViewById(R.id.pai_code3)).getText().toString());
		// The ninth row of the prize table must be visible.
		assertEquals(View.VISIBLE, ((TableLayout) shake.findViewById(R.id.tb_prize_list)).getChildAt(8).getVisibility());

		// A weak reading (x = 3) at 1.0 s asks the user to start shaking; a strong one (x = 40)
		// 100 ms later switches the text to the strong-shake message.
		shake(3f, 1000000000L);
		assertEquals(shake.getString(R.string.start_shake), ((TextView) shake.findViewById(R.id.start_shark)).getText());
		shake(40f, 1100000000L);
		assertEquals(shake.getString(R.string.strong_shake), ((TextView) shake.findViewById(R.id.start_shark)).getText());
		// Advances the looper by 2 s so delayed work after the shake runs and the join request is
		// sent.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> seen("JoinActive", "uid", "1", "activeId", "1"));
		waitFor(() -> shake.getString(R.string.succeed_active).equals(ShadowToast.getTextOfLatestToast()));
		// The seed user's points read 110 after a successful join.
		assertEquals("110", Constants.CACHE.ACCOUNT.getPoints());
		TextView message = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_message);
		assertTrue(Arrays.asList(shake.getResources().getStringArray(R.array.shake)).contains(message.getText().toString()));
	}

	@Test
	public void shakeOutsideTheWindowOrLoggedOutDoesNotJoin() throws Exception {
		// No one is signed in, so starting the shake prompts and opens the login screen.
		ShakeActivity loggedOut = shakeScreen(1);
		loggedOut.findViewById(R.id.start_shark).performClick();
		assertEquals(loggedOut.getString(R.string.active_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		signIn(1);
		ShakeActivity notBegun = shakeScreen(1);
		notBegun.findViewById(R.id.start_shark).performClick();
		assertEquals(notBegun.getString(R.string.shake_no_start), ShadowToast.getTextOfLatestToast());

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// The window began 7200000 ms (2 h) ago and ended 3600000 ms (1 h) ago, so the lottery is
		// over.
		Intent over = new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class).putExtra("type",
				"{\"id\":1,\"name\":\"x\",\"lotteryStartTime\":\"" + format.format(new Date(now - 7200000))
						+ "\",\"lotteryEndTime\":\"" + format.format(new Date(now - 3600000)) + "\"}");
		ShakeActivity ended = Robolectric.buildActivity(ShakeActivity.class, over).setup().get();
		ended.findViewById(R.id.start_shark).performClick();
		assertEquals(ended.getString(R.string.free_shake_end), ShadowToast.getTextOfLatestToast());
		// No step of this test, logged out, before the start or after the end, may send a join.
		assertFalse(seen("JoinActive"));
	}

	@Test
	public void afterTheEndAJoinShowsTheThanksPopup() throws Exception {
		signIn(1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// The window opened 60 s ago and closes 2 s from now, so the click joins while it is still
		// open.
		Intent closing = new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class).putExtra("type",
				"{\"id\":1,\"name\":\"x\",\"lotteryStartTime\":\"" + format.format(new Date(now - 60000))
						+ "\",\"lotteryEndTime\":\"" + format.format(new Date(now + 2000)) + "\"}");
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, closing).setup().get();
		shake.findViewById(R.id.start_shark).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> seen("JoinActive"));
		waitFor(() -> shake.getString(R.string.succeed_active).equals(ShadowToast.getTextOfLatestToast()));
		// Each poll advances 1 s until the end time has passed and the popup shows the thanks
		// message.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			TextView message = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.tv_message);
			return shake.getString(R.string.thanks_take).equals(message.getText().toString());
		});
	}
}
