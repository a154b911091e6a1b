/*
 * Robolectric tests for the message list, message detail and expert ranking. Both lists load
 * further pages through a footer tap, stop asking after a short page and reload page 1 when pulled
 * down. loadMoreFails points the shared base URL at an unreachable port for one footer tap. The
 * tap after it shows whether the failed load left the page number unchanged.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.view.RTPullListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends ServerTest {

	/**
	 * Unwraps the list adapter so counts and positions leave out the header and footer.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Asks for more while the server can't be reached, and waits for the failure. */
	private void loadMoreFails(RTPullListView list) throws Exception {
		// Port 1 on localhost is expected to refuse connections; Constants.URL.BASE is shared
		// static state, so it is restored below for later requests.
		Constants.URL.BASE = "http://localhost:1/";
		list.getFooterView().performClick();
		// The footer progress hiding shows the failure was handled on the main thread.
		waitFor(() -> list.getFooterView().findViewById(R.id.footer_progress).getVisibility() == View.GONE);
		Constants.URL.BASE = server.base();
	}

	@Test
	public void aMessageOpensItsDetailAndIsGreyAfterwards() throws Exception {
		signIn(1);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.lv_msg);
		// User 1 has nine messages on the first page; an unread row uses the colour asserted
		// below.
		waitFor(() -> rows(list).getCount() == 9);
		Button first = (Button) rows(list).getView(0, null, list).findViewById(R.id.msg);
		assertEquals("系统消息1", first.getText().toString());
		assertEquals(0xFF2AB9EE, first.getCurrentTextColor());

		first.performClick();
		Intent detail = shadowOf(messages).getNextStartedActivity();
		MsgDetailActivity detailActivity = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
		assertEquals("欢迎来到免费拍，这是第1条消息。", ((TextView) detailActivity.findViewById(R.id.tv_msg)).getText().toString());
		Button again = (Button) rows(list).getView(0, null, list).findViewById(R.id.msg);
		// Opening the detail marks the message read, so a newly built row view shows Color.GRAY.
		assertEquals(Color.GRAY, again.getCurrentTextColor());
	}

	@Test
	public void noMessagesShowsThePlaceholderRow() throws Exception {
		signIn(2);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.lv_msg);
		// With no messages the adapter holds one placeholder row showing the have_not_message
		// text.
		waitFor(() -> rows(list).getCount() == 1);
		Button only = (Button) rows(list).getView(0, null, list).findViewById(R.id.msg);
		assertEquals(messages.getString(R.string.have_not_message), only.getText().toString());
	}

	@Test
	public void loadMoreStopsAfterAShortPageAndPullingDownRefreshes() throws Exception {
		signIn(1);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		RTPullListView list = (RTPullListView) messages.findViewById(R.id.lv_msg);
		waitFor(() -> rows(list).getCount() == 9);
		loadMoreFails(list);
		list.getFooterView().performClick();
		// After the failed attempt the next tap still asks for page 2, exactly once, so the
		// failure did not advance the page.
		waitFor(() -> received("ListMessage", "page", "2") == 1);
		// Page 2 adds three rows, 9 to 12; being short, it ends loading, so the next tap sends no
		// page 3 request.
		waitFor(() -> rows(list).getCount() == 12);
		list.getFooterView().performClick();
		waitFor(() -> true);
		assertEquals(0, received("ListMessage", "page", "3"));

		// The pull starts at the list top and ends 600 pixels down; it reloads page 1 a second
		// time, and the list drops back to nine rows.
		touch(list, MotionEvent.ACTION_DOWN, 10, 0);
		touch(list, MotionEvent.ACTION_MOVE, 10, 300);
		touch(list, MotionEvent.ACTION_UP, 10, 600);
		waitFor(() -> received("ListMessage", "page", "1") == 2);
		waitFor(() -> rows(list).getCount() == 9);
		assertFalse(received("ListMessage", "page", "3") > 0);
	}

	@Test
	public void expertsAreRankedWithMedalsAndLoadMoreStopsAfterAShortPage() throws Exception {
		ExpertActivity experts = Robolectric.buildActivity(ExpertActivity.class).setup().get();
		RTPullListView list = (RTPullListView) experts.findViewById(R.id.lv_expert);
		waitFor(() -> rows(list).getCount() >= 10);
		// The first three ranks show medals, so row 0's level button has empty text while row
		// index 3 shows the number "4".
		View top = rows(list).getView(0, null, list);
		assertEquals("阿强", ((TextView) top.findViewById(R.id.name)).getText().toString());
		assertEquals("12000", ((TextView) top.findViewById(R.id.integral)).getText().toString());
		assertEquals("", ((Button) top.findViewById(R.id.level)).getText().toString());
		View fourth = rows(list).getView(3, null, list);
		assertEquals("4", ((Button) fourth.findViewById(R.id.level)).getText().toString());
		assertTrue(seen("TalentUsers", "page", "1"));

		loadMoreFails(list);
		list.getFooterView().performClick();
		// Page 2 brings the list to exactly 12 rows; being short, it ends loading, and the next
		// tap sends no page 3 request.
		waitFor(() -> rows(list).getCount() == 12);
		assertEquals(1, received("TalentUsers", "page", "2"));
		list.getFooterView().performClick();
		waitFor(() -> true);
		assertEquals(0, received("TalentUsers", "page", "3"));
	}
}
