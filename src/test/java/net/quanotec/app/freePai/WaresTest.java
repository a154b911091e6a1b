/*
 * Tests for ware detail screens, the free-pai order flow, praise, share, the presents order list
 * and the ad path from the launch screen. Seed wares come from the home screen, three per row, so
 * wareDetail maps ware n to row n / 3 and item slot n % 3; for example n = 7 gives row 2, second
 * slot. Tests chain screens by taking the next started intent from one activity and building the
 * next from it, polling with waitFor for server replies and checking requests through seen and
 * received.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.quanotec.app.freePai.adapter.DefaultAdapter;
import net.quanotec.app.freePai.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WaresTest extends ServerTest {
	/**
	 * The three item views of one home row, indexed by n % 3.
	 */
	private static final int[] ITEMS = { R.id.ll_item1, R.id.ll_item2, R.id.ll_item3 };

	/** The home screen's rows once loaded. */
	private DefaultAdapter homeRows(DefaultActivity home) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.lv_default);
		// The list has a header, so its adapter is a HeaderViewListAdapter and the home adapter is
		// unwrapped from it.
		DefaultAdapter adapter = (DefaultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Three rows hold all nine seed wares.
		waitFor(() -> adapter.getCount() == 3);
		return adapter;
	}

	/** Taps seed ware n (0..8; 7 is not begun, 8 is over) on the home screen and opens its detail. */
	private ActivityController<DetailActivity> wareDetail(int n) throws Exception {
		DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		// getView with no recycled view builds a fresh row; for n = 8 that is row 2 and its third
		// item.
		View row = homeRows(home).getView(n / 3, null, null);
		row.findViewById(ITEMS[n % 3]).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The controller is returned so a test can drive the lifecycle, as the not-begun case does
		// when it destroys the screen.
		return Robolectric.buildActivity(DetailActivity.class, intent).setup();
	}

	private DetailActivity openWare(int n) throws Exception {
		return wareDetail(n).get();
	}


	@Test
	public void freePaiInsideTheWindowSavesTheOrderAndOpensTheWinScreen() throws Exception {
		signIn(1);
		DetailActivity detail = openWare(0);
		assertEquals("保温杯", text(detail, R.id.tv_main));
		assertEquals("剩余：10", text(detail, R.id.count));
		assertEquals(detail.getString(R.string.app_name), text(detail, R.id.free_pai));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.vb_detail)).getLastLoadDataWithBaseURL().data.contains("保温杯，每天限量免费拍"));

		// A click inside the window saves the order, lowers the remaining count from 10 to 9 and
		// updates the cached account's points.
		detail.findViewById(R.id.free_pai).performClick();
		waitFor(() -> seen("SaveOrder", "uid", "1", "wareId", "1"));
		waitFor(() -> "剩余：9".equals(text(detail, R.id.count)));
		assertEquals(detail.getString(R.string.updated_detail), ShadowToast.getTextOfLatestToast());
		assertEquals("110", Constants.CACHE.ACCOUNT.getPoints());
		Intent win = shadowOf(detail).getNextStartedActivity();
		assertEquals(WinActivity.class.getName(), win.getComponent().getClassName());
		// A freshly loaded home screen shows 9 for the first ware, so the count also changed on
		// the server.
		assertEquals(9, homeRows(Robolectric.buildActivity(DefaultActivity.class).setup().get()).getData().get(0).get(0).getCount());

		WinActivity winActivity = Robolectric.buildActivity(WinActivity.class, win).setup().get();
		assertEquals("保温杯", text(winActivity, R.id.project_name));
		assertEquals(winActivity.getString(R.string.set_address), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The toast is reset before each icon so a poll cannot pass on the previous icon's toast.
		for (int id : new int[] { R.id.iv_friend_win, R.id.iv_sina_win, R.id.iv_tencent_win, R.id.iv_zone_win }) {
			ShadowToast.reset();
			winActivity.findViewById(id).performClick();
			waitFor(() -> winActivity.getString(R.string.share_scc).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void freePaiOutsideTheWindowOrLoggedOutSendsNoOrder() throws Exception {
		// Logged out, the free-pai button asks for login and opens the login screen.
		DetailActivity loggedOut = openWare(0);
		loggedOut.findViewById(R.id.free_pai).performClick();
		assertEquals(loggedOut.getString(R.string.first_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		signIn(1);
		ActivityController<DetailActivity> controller = wareDetail(7);
		DetailActivity notBegun = controller.get();
		// Advances 1 s so the countdown label is written before it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The countdown must read 1 h and 50 to 59 min, followed by the seconds.
		assertTrue(text(notBegun, R.id.free_pai).matches("01时5\\d分\\d\\d秒后开抢"));
		notBegun.findViewById(R.id.free_pai).performClick();
		assertEquals(notBegun.getString(R.string.free_no_start), ShadowToast.getTextOfLatestToast());
		// After destroy the label stays frozen for 2 s and no countdown message is queued, so the
		// ticking stops with the screen.
		controller.pause().stop().destroy();
		String left = text(notBegun, R.id.free_pai);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(left, text(notBegun, R.id.free_pai));
		assertFalse(notBegun.mHandler.hasMessages(0));

		DetailActivity over = openWare(8);
		// An ended ware shows the end text on a disabled button.
		assertEquals(over.getString(R.string.free_pai_end), text(over, R.id.free_pai));
		assertFalse(over.findViewById(R.id.free_pai).isEnabled());
		over.findViewById(R.id.free_pai).performClick();
		assertEquals(over.getString(R.string.free_pai_end), ShadowToast.getTextOfLatestToast());
		// Across every case of this test no order may reach the server.
		assertFalse(seen("SaveOrder"));
	}

	@Test
	public void praiseCountsOnceADay() throws Exception {
		signIn(1);
		DetailActivity detail = openWare(1);
		// The count rises to 1 on the click itself, before the server's reply is awaited.
		detail.findViewById(R.id.praise).performClick();
		assertEquals("1", text(detail, R.id.praise_count));
		waitFor(() -> detail.getString(R.string.praised).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(seen("PraiseWare", "wareId", "2"));

		// A second praise on the same day only prompts; the count and the single request stay
		// unchanged.
		detail.findViewById(R.id.praise).performClick();
		assertEquals(detail.getString(R.string.praise_promp), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(detail, R.id.praise_count));
		assertEquals(1, received("PraiseWare"));
	}

	@Test
	public void aDetailWithoutItsDataClosesAndAWareWithoutPraisesCanBePraised() throws Exception {
		// A detail built with no extras, or with only type 6, finishes at once.
		assertTrue(Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("type", 6)).setup().get().isFinishing());

		signIn(1);
		// The JSON carries no praise field, so the count starts at 0 and praising still works.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("json_data", "{\"id\":2,\"name\":\"雨伞\",\"rollImage\":\"" + server.base() + "images/ware2.png\"}")).setup().get();
		assertEquals("0", text(detail, R.id.praise_count));
		detail.findViewById(R.id.praise).performClick();
		assertEquals("1", text(detail, R.id.praise_count));
		waitFor(() -> seen("PraiseWare", "wareId", "2"));
	}

	@Test
	public void shareFromTheDetailReportsSuccess() throws Exception {
		signIn(1);
		DetailActivity detail = openWare(2);
		detail.findViewById(R.id.share).performClick();
		waitFor(() -> detail.getString(R.string.share_scc).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void presentsListOrdersByTabAndOpenTheirWare() throws Exception {
		signIn(1);
		PresentActivity presents = Robolectric.buildActivity(PresentActivity.class).setup().get();
		ListView list = (ListView) presents.findViewById(R.id.lv_presen);
		LinearLayout tabs = (LinearLayout) presents.findViewById(R.id.ll_main_);
		// The adapter count includes two entries beyond the order rows, so subtracting 2 gives the
		// rows; here one order.
		waitFor(() -> list.getAdapter().getCount() - 2 == 1);
		assertEquals(View.GONE, presents.findViewById(R.id.ll_none).getVisibility());

		// The fifth tab asks for status 0; after the request is seen, a short sleep and one idle
		// let the reply land before the list is checked empty.
		tabs.getChildAt(4).performClick();
		waitFor(() -> seen("ListOrder", "status", "0"));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount() - 2);
		tabs.getChildAt(2).performClick();
		waitFor(() -> list.getAdapter().getCount() - 2 == 1);
		assertTrue(seen("ListOrder", "status", "1"));

		// Position 1 is the first order row, after the entry at position 0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("雨伞，每天限量免费拍。", ((TextView) row.findViewById(R.id.tv2_item)).getText().toString().trim());
		row.findViewById(R.id.item_persent).performClick();
		Intent detail = shadowOf(presents).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The ware's detail opens with pid 1 and the ware JSON.
		assertEquals(1, detail.getIntExtra("pid", 0));
		assertTrue(detail.getStringExtra("json_data").contains("雨伞"));

		// The rob button leads back to the home screen.
		presents.findViewById(R.id.rob_present).performClick();
		assertEquals(DefaultActivity.class.getName(), shadowOf(presents).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void presentsShowTheEmptyPanelWithNoOrders() throws Exception {
		// User 2 has no orders, so the empty panel must appear after the list request.
		signIn(2);
		PresentActivity presents = Robolectric.buildActivity(PresentActivity.class).setup().get();
		waitFor(() -> seen("ListOrder", "uid", "2"));
		ShadowLooper.idleMainLooper();
		waitFor(() -> presents.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
	}

	@Test
	public void adClickOpensTheAdUrlInTheDetailScreen() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Each poll clicks the background until a screen is started; peek leaves that intent
		// queued for the next line to take.
		waitFor(() -> {
			launch.findViewById(R.id.iv_background).performClick();
			return shadowOf(launch).peekNextStartedActivity() != null;
		});
		Intent home = shadowOf(launch).getNextStartedActivity();
		// pid -1 marks the intent as coming from the ad.
		assertEquals(-1, home.getIntExtra("pid", 0));
		DefaultActivity defaultActivity = Robolectric.buildActivity(DefaultActivity.class, home).setup().get();
		// Given pid -1, the home screen forwards straight to the detail screen.
		Intent ad = shadowOf(defaultActivity).getNextStartedActivity();
		assertEquals(-1, ad.getIntExtra("pid", 0));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, ad).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.vb_detail);
		assertEquals(server.base() + "ad", shadowOf(page).getLastLoadedUrl());
		boolean[] located = { false };
		// Calls the chrome client's geolocation prompt with a callback that records the answer;
		// the assertion requires it to deny.
		shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.base(), (origin, allow, retain) -> located[0] = allow);
		assertFalse(located[0]);
	}
}
