/*
 * Robolectric tests for the settings screen, its content pages, the update check, the feedback
 * conversation, the developer-reply notification, the intro pager and the binding help screens,
 * each run against the stub server started before every test. Most tests build an activity with
 * setup(), click a view, then either take the next started intent from the activity's shadow or
 * poll with waitFor until a toast or view state shows that the server's reply was handled. The
 * open helper turns one click into its target screen, so content must already have arrived before
 * it is called.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.freePai.service.LocalService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends ServerTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}


	/** Clicks a settings button and opens the screen it starts. */
	private static <T extends Activity> T open(AdminActivity admin, int button, Class<T> screen) {
		admin.findViewById(button).performClick();
		// getNextStartedActivity consumes the queued intent, so each call sees only what this
		// click started; if the click started nothing the intent is null and the next line throws.
		Intent intent = shadowOf(admin).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void withoutContentTheSettingsButtonsOnlyPrompt() throws Exception {
		// With the server stopped, every request the settings screen makes fails, so its content
		// never arrives.
		server.stop();
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		// Waits for the first toast of the failed load, then resets it so the assertion below
		// checks only the prompt raised by the click.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		ShadowToast.reset();
		admin.findViewById(R.id.about_admin).performClick();
		assertEquals(admin.getString(R.string.admin_promp), ShadowToast.getTextOfLatestToast());
		// The click must start no screen while content is missing.
		assertEquals(null, shadowOf(admin).getNextStartedActivity());
	}

	@Test
	public void settingsOpenEachContentOnceItHasArrived() throws Exception {
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		// Each poll clicks the about button again; once content has arrived a click starts a
		// screen, and that intent is consumed here so open below starts from an empty queue.
		waitFor(() -> {
			admin.findViewById(R.id.about_admin).performClick();
			return shadowOf(admin).getNextStartedActivity() != null;
		});

		AboutActivity about = open(admin, R.id.about_admin, AboutActivity.class);
		// Each content screen must show the text the stub server serves for it.
		assertTrue(text(about, R.id.content).startsWith("关于我们"));
		assertEquals("1.0", text(about, R.id.version));
		ContactActivity contact = open(admin, R.id.contact_admin, ContactActivity.class);
		assertTrue(shadowOf((WebView) contact.findViewById(R.id.vb_detail)).getLastLoadDataWithBaseURL().data.startsWith("联系我们"));
		assertTrue(text(open(admin, R.id.help_admin, HelpActivity.class), R.id.content).startsWith("帮助"));
		ExplainActivity explain = open(admin, R.id.explain_admin, ExplainActivity.class);
		assertTrue(text(explain, R.id.content).startsWith("说明"));
		assertEquals(explain.getString(R.string.explain), text(explain, R.id.tv_main));
		open(admin, R.id.idea_admin, ConversationActivity.class);

		// startServer clears the cached account, so exiting here asks the user to log in.
		admin.findViewById(R.id.exit_admin).performClick();
		assertEquals(admin.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckSaysTheAppIsCurrent() throws Exception {
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		admin.findViewById(R.id.update_admin).performClick();
		// Polls because the current-version toast appears only after the server replies.
		waitFor(() -> admin.getString(R.string.update_promp).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackSendsATypedReplyAndNothingWhenEmpty() throws Exception {
		ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		ListView replies = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		// A condition that is already true makes waitFor idle the main looper once and return,
		// flushing pending posts without waiting.
		waitFor(() -> true);
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		waitFor(() -> true);
		// Sending with an empty field adds no reply and shows no toast.
		assertEquals(0, replies.getAdapter().getCount());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((TextView) feedback.findViewById(R.id.umeng_fb_reply_content)).setText("希望多些礼品");
		feedback.findViewById(R.id.umeng_fb_send).performClick();
		waitFor(() -> feedback.getString(R.string.feedback_scc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("希望多些礼品", replies.getAdapter().getItem(0));

		// A fresh conversation screen still lists one reply, so the sent reply outlives the
		// activity that sent it.
		ConversationActivity reopened = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		assertEquals(1, ((ListView) reopened.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getCount());
	}

	@Test
	public void aNewDeveloperReplyIsNotifiedByTheServiceAndAtLaunch() throws Exception {
		// Seeds the stored developer replies with a one-element JSON array before the service is
		// created.
		app().getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).edit().putString("dev", "[\"已收到，谢谢\"]").commit();
		Robolectric.buildService(LocalService.class).create();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() == 1);
		// The notification is posted under id 100, and tapping it opens the start screen.
		Notification notification = shadowOf(manager).getNotification(100);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());

		// Clearing the notifications and storing a second reply shows that launching the app also
		// posts one.
		manager.cancelAll();
		app().getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).edit().putString("dev", "[\"已收到，谢谢\",\"已处理\"]").commit();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> shadowOf(manager).size() == 1);
	}

	@Test
	public void introHasThreePagesAndTheLastTapClosesIt() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewPager pages = (ViewPager) start.findViewById(R.id.vp_start);
		assertEquals(3, pages.getAdapter().getCount());
		// Back press and a tap on the middle page must both leave the intro open.
		start.onBackPressed();
		((View) pages.getAdapter().instantiateItem(new FrameLayout(start), 1)).performClick();
		assertFalse(start.isFinishing());
		((View) pages.getAdapter().instantiateItem(new FrameLayout(start), 2)).performClick();
		assertTrue(start.isFinishing());
		// The flag defaults to true, so reading false proves the last tap stored it.
		assertFalse(prefs().getBoolean("first_start", true));
	}

	@Test
	public void bindingHelpScreensShowTheAppNameInRed() throws Exception {
		for (Class<? extends Activity> screen : new Class[] { ChatActivity.class, SinaActivity.class, TencentActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			CharSequence visit = ((TextView) activity.findViewById(R.id.visit)).getText();
			String name = activity.getString(R.string.app_name);
			// at > 0 also requires the app name not to start the text.
			int at = visit.toString().indexOf(name);
			assertTrue(at > 0);
			// If no span covers the name, spans[0] throws instead of failing the assertion.
			ForegroundColorSpan[] spans = ((Spanned) visit).getSpans(at, at + name.length(), ForegroundColorSpan.class);
			assertEquals(Color.RED, spans[0].getForegroundColor());
		}
	}
}
