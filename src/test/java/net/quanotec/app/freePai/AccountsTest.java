/*
 * Robolectric tests for the account screens against the ServerTest server: login, remembered
 * passwords, registration, password recovery and change, QQ login, auto-login at launch and
 * logout. Each test builds activities, fills fields with type and taps buttons. It then uses
 * waitFor for asynchronous replies and seen or received to check which requests reached the
 * server. Validation toasts are read straight after the click, with no waiting, because they must
 * appear before any request is sent.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import net.quanotec.app.freePai.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends ServerTest {

	/**
	 * Assumes the view with this id is an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Builds a set-up LoginActivity and fills both fields without tapping login, so callers can
	 * tap other views, such as the remember box, first.
	 */
	private LoginActivity login(String code, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.pai_code, code);
		type(login, R.id.password, password);
		return login;
	}

	@Test
	public void loginCachesTheAccountRemembersThePasswordAndReturns10() throws Exception {
		LoginActivity login = login("100001", "654321");
		// With the box ticked, login stores the code under "paiCode" and the password under the
		// code itself as key, as asserted below.
		login.findViewById(R.id.cb_remember_password).performClick();
		login.findViewById(R.id.login_login).performClick();
		waitFor(() -> login.isFinishing());
		// A successful login finishes the screen with result code 10.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("freepai", Constants.CACHE.ACCOUNT.getUsername());
		assertEquals("100001", prefs().getString("paiCode", null));
		assertEquals("654321", prefs().getString("100001", null));

		// Nothing is typed here, so this login can only succeed with fields filled from the
		// remembered account; tapping the box on this screen leads to the stored password being
		// removed.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.cb_remember_password).performClick();
		again.findViewById(R.id.login_login).performClick();
		waitFor(() -> again.isFinishing());
		assertNull(prefs().getString("100001", null));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
		// An empty code, then an empty password, each toast locally, and no Sign request is made.
		LoginActivity login = login("", "654321");
		login.findViewById(R.id.login_login).performClick();
		assertEquals(login.getString(R.string.et_pai_code), ShadowToast.getTextOfLatestToast());
		type(login, R.id.pai_code, "100001");
		type(login, R.id.password, "");
		login.findViewById(R.id.login_login).performClick();
		assertEquals(login.getString(R.string.et_password), ShadowToast.getTextOfLatestToast());
		assertFalse(seen("Sign"));

		// A wrong password does reach the server: the toast is the text mapped to error code
		// "1002", no account is cached and the screen stays open.
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_login).performClick();
		waitFor(() -> seen("Sign"));
		waitFor(() -> Constants.ERROR.ERROR_MAP.get("1002").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Constants.CACHE.ACCOUNT);
		assertFalse(login.isFinishing());
	}

	@Test
	public void navOpensLoginForPresentsAndMyCentreWhileLoggedOut() throws Exception {
		DefaultActivity home = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		LinearLayout nav = (LinearLayout) home.findViewById(R.id.ll_main);
		// Children 1 and 2 of the bottom bar need a login while logged out; each starts
		// LoginActivity with pid equal to the child index, e.g. child 2 gives pid 2.
		for (int tab = 1; tab <= 2; tab++) {
			nav.getChildAt(tab).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(tab, next.getIntExtra("pid", -1));
		}
	}

	@Test
	public void launchLogsInWithTheRememberedAccount() throws Exception {
		// Writes the same keys a remembered login stores, so LaunchActivity logs in as 100001
		// without any input; commit writes them before the activity starts.
		prefs().edit().putString("paiCode", "100001").putString("100001", "654321").commit();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(() -> Constants.CACHE.ACCOUNT != null);
		assertEquals("100001", Constants.CACHE.ACCOUNT.getCode());
	}

	@Test
	public void qqLoginCreatesAUserWithTheDefaultPasswordAndSaysSo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// QQ login needs no typing; the new user gets password "123456" and the third-party
		// success toast.
		login.findViewById(R.id.qq_login).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(seen("ThirdPartSign"));
		assertEquals("123456", Constants.CACHE.ACCOUNT.getPassword());
		assertEquals(login.getString(R.string.login_scc_prompt_third), ShadowToast.getTextOfLatestToast());

		// With the cached account cleared, a second QQ login must bring back the account whose
		// code was saved under "paiCode" rather than a new one.
		Constants.CACHE.ACCOUNT = null;
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.qq_login).performClick();
		waitFor(() -> Constants.CACHE.ACCOUNT != null);
		assertEquals(prefs().getString("paiCode", null), Constants.CACHE.ACCOUNT.getCode());
	}

	@Test
	public void registerChecksItsFieldsThenLogsTheNewUserIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// An empty username toasts first; then a confirmation differing in its last character,
		// "abc124", is refused locally before any Register request.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.et_username), ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_username, "新人");
		type(register, R.id.et_password, "abc123");
		type(register, R.id.sure_password, "abc124");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.passwor_inconformity), ShadowToast.getTextOfLatestToast());
		assertFalse(seen("Register"));

		type(register, R.id.sure_password, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		// Success caches the new user, finishes with result 10 and stores the password under the
		// code the server assigned.
		waitFor(() -> register.isFinishing());
		assertEquals(10, shadowOf(register).getResultCode());
		assertEquals("新人", Constants.CACHE.ACCOUNT.getUsername());
		assertEquals("abc123", prefs().getString(Constants.CACHE.ACCOUNT.getCode(), null));
	}

	@Test
	public void findPasswordChecksThePhoneThenAsksTheServer() throws Exception {
		PwdFindActivity find = Robolectric.buildActivity(PwdFindActivity.class).setup().get();
		// "12345" is refused locally as a phone number; the 11-digit number is sent, and the
		// prompt toast shows the server answered.
		type(find, R.id.et_phone, "12345");
		find.findViewById(R.id.btn_sure).performClick();
		assertEquals(find.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		assertFalse(seen("FindPass"));
		type(find, R.id.et_phone, "13800000002");
		find.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> find.getString(R.string.find_pwd_promp).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changePasswordChecksTheOldOneThenAsksForANewLogin() throws Exception {
		// signIn(1) caches user 1, whose password "654321" is what the old-password check compares
		// against.
		signIn(1);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// A wrong old password and then a mismatched new pair, 111111 against 222222, are each
		// toasted locally without waiting.
		type(update, R.id.old_password, "nope");
		update.findViewById(R.id.sure_update).performClick();
		assertEquals(update.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		type(update, R.id.old_password, "654321");
		type(update, R.id.new_password, "111111");
		type(update, R.id.sure_password, "222222");
		update.findViewById(R.id.sure_update).performClick();
		assertEquals(update.getString(R.string.passwor_inconformity), ShadowToast.getTextOfLatestToast());
		type(update, R.id.sure_password, "111111");
		update.findViewById(R.id.sure_update).performClick();
		// Success logs the user out, opens LoginActivity and leaves the new password in the
		// server's record for user 1.
		waitFor(() -> Constants.CACHE.ACCOUNT == null);
		assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.userJson(1).contains("\"password\":\"111111\""));
	}

	@Test
	public void logoutClearsTheAccountAndTheStoredPassword() throws Exception {
		signIn(1);
		// Stores a password for code 100001 so the test can see logout remove it.
		prefs().edit().putString("100001", "654321").commit();
		Activity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		admin.findViewById(R.id.exit_admin).performClick();
		// The exit button asks for confirmation; the positive button carries out the logout.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the dialog click before the assertions.
		ShadowLooper.idleMainLooper(0, TimeUnit.SECONDS);
		assertNull(Constants.CACHE.ACCOUNT);
		assertNull(prefs().getString("100001", null));
	}
}
