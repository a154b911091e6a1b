/*
 * Robolectric tests of start-up: the ad fetch and delayed hand-off in LaunchActivity, the one-time
 * intro in StartActivity, and the home ware list with load-more and pull-to-refresh. The main
 * looper is advanced by hand so that delayed navigation runs. ServerTest helpers wait for requests
 * and count them.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.quanotec.app.freePai.adapter.DefaultAdapter;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Launch;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.view.RTPullListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends ServerTest {

	@Test
	public void launchOpensHomeWithWaresThreeToARowAndLoadsMore() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> seen("GetAd"));
		// Moves the main looper three seconds ahead so the delayed navigation runs; the intro
		// starts first and home second, because the intro has not been closed in this test.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intro = shadowOf(launch).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), intro.getComponent().getClassName());
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(DefaultActivity.class.getName(), next.getComponent().getClassName());

		// Home is built from the intent launch sent, so it gets any extras that launch added.
		DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_default);
		// The list wraps DefaultAdapter in a HeaderViewListAdapter for its header and footer;
		// unwrapping it counts ware rows only.
		DefaultAdapter adapter = (DefaultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Each adapter row holds three wares, so three full rows means nine wares on the first
		// page; page 2 adds one more row, making four.
		waitFor(() -> adapter.getCount() == 3);
		assertEquals("保温杯", adapter.getData().get(0).get(0).getName());
		for (int row = 0; row < 3; row++) {
			assertEquals(3, adapter.getData().get(row).size());
		}

		((RTPullListView) list).getFooterView().performClick();
		waitFor(() -> seen("ListWare", "page", "2"));
		waitFor(() -> adapter.getCount() == 4);
	}

	@Test
	public void theAdImageIsRememberedOnlyOnceItIsSaved() throws Exception {
		SharedPreferences prefs = prefs();
		// Creates a plain file named freePai where the app would keep its folder, so saving the ad
		// image there cannot succeed.
		File folder = new File(Constants.getSDPath(), "freePai");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> seen("GetAd"));
		// The sleep gives the save time to run; no "launch" entry afterwards shows the ad is
		// remembered only once its image is stored.
		Thread.sleep(1000);
		assertFalse(prefs.contains("launch"));

		assertTrue(folder.delete());
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> prefs.contains("launch"));
		// The stored value is the ad as JSON, and its image path must point at a file that now
		// exists.
		assertTrue(new File(((Launch) JsonDecoder.jsonToObject(prefs.getString("launch", null), Launch.class)).getImage()).exists());
	}

	@Test
	public void onceTheIntroIsClosedTheNextStartGoesStraightHome() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Clicking the item on the third page, index 2, closes the intro, so the next launch skips
		// it.
		ViewPager pages = (ViewPager) start.findViewById(R.id.vp_start);
		((View) pages.getAdapter().instantiateItem(new FrameLayout(start), 2)).performClick();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(DefaultActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		// Only home is started; no intro follows.
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void aPullThatStartsOnAWareCellRefreshesHome() throws Exception {
		DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		RTPullListView list = (RTPullListView) home.findViewById(R.id.lv_default);
		waitFor(() -> list.getChildCount() > 2);
		// Child 2 is a ware cell, and y is its vertical middle using integer division, e.g. top
		// 200 and height 101 give 250.
		View row = list.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		// Moves down 50 pixels at a time to 900 below the start, 18 moves, far enough for the pull
		// to count.
		for (int pulled = 50; pulled <= 900; pulled += 50) {
			touch(list, MotionEvent.ACTION_MOVE, 10, y + pulled);
		}
		touch(list, MotionEvent.ACTION_UP, 10, y + 900);
		// Page 1 is asked for twice: once when home opens and once by the refresh.
		waitFor(() -> received("ListWare", "page", "1") == 2);
	}
}
