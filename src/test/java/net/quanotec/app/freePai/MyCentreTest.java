/*
 * Robolectric tests for the personal centre and phone binding. They cover the account details
 * shown, the once-a-day sign-in that adds experience, and the links to other screens. They also
 * cover the enlarged avatar and the code-checked phone binding in ApproveActivity. Each test signs
 * in user 1 through ServerTest, then checks toasts, counted requests and the cached account.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.quanotec.app.freePai.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyCentreTest extends ServerTest {



	@Test
	public void myCentreShowsTheAccountAndSignsInOnceADay() throws Exception {
		signIn(1);
		OneselfActivity centre = Robolectric.buildActivity(OneselfActivity.class).setup().get();
		assertEquals("freepai", text(centre, R.id.tv_name_myself));
		// Labels carry a prefix, so only the end of each text is compared.
		assertTrue(text(centre, R.id.my_paicode).endsWith("100001"));
		assertTrue(text(centre, R.id.pai_level).endsWith(centre.getString(R.string.strut_ones_stuff)));
		assertTrue(text(centre, R.id.empirical).endsWith("100"));
		// The sign-in panel shows before today's sign-in.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_check_myself).getVisibility());

		// Signing in adds 10 experience, 100 to 110; the second tap is answered locally with the
		// signed toast, so exactly one SignIn reaches the server.
		centre.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> centre.getString(R.string.sign_scc).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(centre, R.id.empirical).endsWith("110"));
		centre.findViewById(R.id.complete_btn).performClick();
		assertEquals(centre.getString(R.string.signed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, received("SignIn"));
	}

	@Test
	public void signInTheServerAlreadyHasCountsAsSigned() throws Exception {
		signIn(1);
		OneselfActivity first = Robolectric.buildActivity(OneselfActivity.class).setup().get();
		first.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> received("SignIn") == 1 && ShadowToast.getTextOfLatestToast() != null);
		// Clearing the preferences drops the local record of today's sign-in, so the next tap asks
		// the server again.
		prefs().edit().clear().commit();

		OneselfActivity again = Robolectric.buildActivity(OneselfActivity.class).setup().get();
		again.findViewById(R.id.complete_btn).performClick();
		// The server already holds today's sign-in and answers as signed; the later tap stays
		// local, keeping the count at 2.
		waitFor(() -> received("SignIn") == 2);
		waitFor(() -> again.getString(R.string.signed).equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.complete_btn).performClick();
		assertEquals(2, received("SignIn"));
	}

	@Test
	public void linksOpenTheirScreensAndTheAvatarOpensLarge() throws Exception {
		// Gives the account an avatar URL on the test server so there is an image to enlarge.
		signIn(1).setImage(server.base() + "images/me.png");
		OneselfActivity centre = Robolectric.buildActivity(OneselfActivity.class).setup().get();
		int[] links = { R.id.info_myself, R.id.present_myself, R.id.message_myself, R.id.intelligent_myself,
				R.id.update_myself, R.id.check_phone_myself };
		Class<?>[] screens = { DatumActivity.class, PresentActivity.class, MessageActivity.class, ExpertActivity.class,
				UpdateActivity.class, ApproveActivity.class };
		// links[i] must open screens[i]; both arrays list six entries in the same order.
		for (int i = 0; i < links.length; i++) {
			centre.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		centre.findViewById(R.id.iv_icon_myself).performClick();
		// The enlarged avatar shows in a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		centre.findViewById(R.id.close_myself).performClick();
		// The close button hides the sign-in panel.
		assertEquals(View.GONE, centre.findViewById(R.id.rl_check_myself).getVisibility());
	}

	@Test
	public void approveChecksThePhoneAndCodeThenBindsThePhone() throws Exception {
		signIn(1);
		ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class).setup().get();
		// An empty phone and then the four-digit "2345" are refused locally, and no ValidateTel
		// request is sent.
		approve.findViewById(R.id.get_code).performClick();
		assertEquals(approve.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
		((TextView) approve.findViewById(R.id.phone_number)).setText("2345");
		approve.findViewById(R.id.get_code).performClick();
		assertEquals(approve.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		assertFalse(seen("ValidateTel"));

		((TextView) approve.findViewById(R.id.phone_number)).setText("13912345678");
		approve.findViewById(R.id.get_code).performClick();
		waitFor(() -> approve.getString(R.string.send_code).equals(ShadowToast.getTextOfLatestToast()));
		// The send button stays disabled once a code has been sent.
		assertFalse(approve.findViewById(R.id.get_code).isEnabled());
		// The code the server sent to this number; the wrong code below is chosen so it always
		// differs, 111111 if the server sent 000000, else 000000.
		String code = server.textedCode("13912345678");
		((TextView) approve.findViewById(R.id.vali_code)).setText(code.equals("000000") ? "111111" : "000000");
		approve.findViewById(R.id.approve).performClick();
		assertEquals(approve.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

		((TextView) approve.findViewById(R.id.vali_code)).setText(code);
		((TextView) approve.findViewById(R.id.phone_number)).setText("13912345679");
		// The right code with a different number is still refused, so a code holds only for the
		// number it was sent to; resetting toasts makes sure the assertion reads a toast from this
		// tap and not the identical earlier one.
		ShadowToast.reset();
		approve.findViewById(R.id.approve).performClick();
		assertEquals(approve.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		// No Update request is sent.
		assertFalse(seen("Update"));

		((TextView) approve.findViewById(R.id.phone_number)).setText("13912345678");
		// The matching number and code bind the phone in both the cached account and the server
		// record, and the screen closes.
		approve.findViewById(R.id.approve).performClick();
		waitFor(() -> approve.isFinishing());
		assertEquals("13912345678", Constants.CACHE.ACCOUNT.getTel());
		assertTrue(server.userJson(1).contains("\"tel\":\"13912345678\""));
	}
}
