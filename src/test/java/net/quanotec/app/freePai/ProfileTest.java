/*
 * Robolectric tests for the profile editor DatumActivity. Edits made in its popups and dialogs
 * change Constants.CACHE.ACCOUNT at once. They are sent in one UpdateUser request when saved and
 * dropped on back. Further tests cover the province and city address picker, the birthday wheels,
 * weibo binding through ThirdPartBind, and picking, cropping and uploading an avatar. The helpers
 * popup and select drive popups and spinners the way a user's tap would.
 */
package net.quanotec.app.freePai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.time.WheelView;
import net.quanotec.app.freePai.utils.ThirdpartyLoginUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ServerTest {


	/** Taps the profile button and returns the content of the popup it opens. */
	private static View popup(Activity datum, int button) {
		// Reads the application's latest popup, so it has to be the one this click just opened;
		// the assertion fails if it is not showing.
		datum.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Picks an item as the spinner reports it, with the item's view. */
	private static void select(Spinner spinner, int position) {
		// Calls the listener directly with a real item view, passing the position as the id too.
		View item = spinner.getAdapter().getView(position, null, spinner);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, item, position, position);
	}

	@Test
	public void savingACompleteProfileEarnsTheRewardOnce() throws Exception {
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		// User 1 starts with 20 percent of the profile filled; a full save reaches 100.
		assertEquals(20, ((ProgressBar) datum.findViewById(R.id.pb_datum)).getProgress());

		View nickname = popup(datum, R.id.nickname_datum);
		((TextView) nickname.findViewById(R.id.tv_camera)).setText("一二三四五六七八");
		// The nickname field keeps at most seven characters: eight typed, the first seven kept.
		assertEquals("一二三四五六七", ((TextView) nickname.findViewById(R.id.tv_camera)).getText().toString());
		// tv3_barname confirms the popup's text.
		nickname.findViewById(R.id.tv3_barname).performClick();
		// The first option of the sex popup chooses women, which the save sends as sex "1".
		popup(datum, R.id.sex_datum).findViewById(R.id.tv_camera).performClick();
		assertEquals(datum.getString(R.string.sex) + "：" + datum.getString(R.string.women), text(datum, R.id.sex_datum));
		View consignee = popup(datum, R.id.consignee_datum);
		((TextView) consignee.findViewById(R.id.tv_camera)).setText("张三");
		consignee.findViewById(R.id.tv3_barname).performClick();
		// Birthday, city and address are set on the cached account directly to complete the
		// profile without their pickers.
		Constants.CACHE.ACCOUNT.setBirthDay("1990-05-20");
		Constants.CACHE.ACCOUNT.setCity("河北");
		Constants.CACHE.ACCOUNT.setAddress("河北石家庄市");

		datum.findViewById(R.id.complete_btn).performClick();
		// A single UpdateUser carries every edit: uid 1, the seven-character username, sex 1 and
		// the consignee sent as nickname.
		waitFor(() -> seen("UpdateUser", "uid", "1", "username", "一二三四五六七", "sex", "1", "nickname", "张三"));
		waitFor(() -> datum.getString(R.string.datum_scc).equals(ShadowToast.getTextOfLatestToast()));
		// Completing the profile awards points once: "1100" after the first save, while the second
		// save only toasts updated and leaves the points alone.
		assertEquals("1100", Constants.CACHE.ACCOUNT.getPoints());
		assertEquals(100, ((ProgressBar) datum.findViewById(R.id.pb_datum)).getProgress());

		// Reset so the wait below cannot match the earlier toast.
		ShadowToast.reset();
		datum.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> datum.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1100", Constants.CACHE.ACCOUNT.getPoints());
	}

	@Test
	public void leavingWithoutSavingDropsTheEdits() throws Exception {
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		View nickname = popup(datum, R.id.nickname_datum);
		((TextView) nickname.findViewById(R.id.tv_camera)).setText("新名字");
		nickname.findViewById(R.id.tv3_barname).performClick();
		// The popup writes the cached account at once; back restores the old name, and no
		// UpdateUser is sent.
		assertEquals("新名字", Constants.CACHE.ACCOUNT.getUsername());
		datum.onBackPressed();
		assertEquals("freepai", Constants.CACHE.ACCOUNT.getUsername());
		assertFalse(seen("UpdateUser"));
	}

	@Test
	public void addressIsPickedFromProvincesAndTheirCities() throws Exception {
		signIn(1).setAddress(null);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		View address = popup(datum, R.id.address_datum);
		Spinner provinces = (Spinner) address.findViewById(R.id.sp_province);
		Spinner cities = (Spinner) address.findViewById(R.id.sp_city);
		String none = datum.getString(R.string.none_choose);
		// Position 0 is the none_choose entry, then provinces; 35 entries means 34 provinces, with
		// 河北 at index 3.
		assertEquals(none, provinces.getItemAtPosition(0));
		assertEquals("北京", provinces.getItemAtPosition(1));
		assertEquals("河北", provinces.getItemAtPosition(3));
		assertEquals(35, provinces.getCount());

		// Choosing that province refills the city spinner with the none entry plus 11 cities, 12
		// in all.
		select(provinces, 3);
		assertEquals(none, cities.getItemAtPosition(0));
		assertEquals("石家庄市", cities.getItemAtPosition(1));
		assertEquals(12, cities.getCount());
		select(cities, 1);
		((TextView) address.findViewById(R.id.tv_address)).setText("中山路1号");
		address.findViewById(R.id.sure).performClick();
		// The address joins province, city and street, e.g. 河北 + 石家庄市 + 中山路1号, while the city
		// field stores the province.
		assertEquals("河北石家庄市中山路1号", Constants.CACHE.ACCOUNT.getAddress());
		assertEquals("河北", Constants.CACHE.ACCOUNT.getCity());
		assertEquals(datum.getString(R.string.mailing_address) + "：河北石家庄市中山路1号", text(datum, R.id.address_datum));
	}

	@Test
	public void choosingNoAddressSavesItCleared() throws Exception {
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		View address = popup(datum, R.id.address_datum);
		Spinner provinces = (Spinner) address.findViewById(R.id.sp_province);
		select(provinces, 3);
		select((Spinner) address.findViewById(R.id.sp_city), 1);
		// Switching back to the none entry after a city was picked clears the choice, so the save
		// sends empty address and city and the label loses its value.
		select(provinces, 0);
		address.findViewById(R.id.sure).performClick();
		datum.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> seen("UpdateUser", "uid", "1", "address", "", "city", ""));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(datum.getString(R.string.mailing_address), text(datum, R.id.address_datum));
	}

	@Test
	public void birthdayIsPickedOnTheWheels() throws Exception {
		signIn(1).setBirthDay("2023-02-10");
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		datum.findViewById(R.id.birthday_datum).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		assertEquals("2023", year.getDisplayedValues()[year.getCurrentItem()]);
		// February 2023 has 28 days, so the day wheel's highest index is 27; day 10 sits at index
		// 9, since indices start at 0.
		assertEquals(27, day.getMaxValue());
		assertEquals(9, day.getCurrentItem());

		// Index 90 gives 1990, so the year wheel starts at 1900; month index 4 is May and day
		// index 19 is the 20th, matching the stored "1990-05-20".
		year.setCurrentItem(90);
		month.setCurrentItem(4);
		day.setCurrentItem(19);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the dialog posted to the main looper before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-20", Constants.CACHE.ACCOUNT.getBirthDay());
		// The label shows the same date as 1990年05月20日.
		assertEquals(datum.getString(R.string.birthday) + "：1990年05月20日", text(datum, R.id.birthday_datum));
	}

	@Test
	public void weiboBindingGoesThroughTheServer() throws Exception {
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		datum.findViewById(R.id.sina_weibo).performClick();
		// Binding disables the button and labels it bound; the Tencent button stays enabled until
		// it is bound on its own.
		waitFor(() -> !datum.findViewById(R.id.sina_weibo).isEnabled());
		assertTrue(seen("ThirdPartBind", "bindId", "1"));
		assertEquals(datum.getString(R.string.binded), text(datum, R.id.sina_weibo));
		assertTrue(datum.findViewById(R.id.tencent_weibo).isEnabled());
		datum.findViewById(R.id.tencent_weibo).performClick();
		waitFor(() -> !datum.findViewById(R.id.tencent_weibo).isEnabled());
		assertFalse(Constants.CACHE.ACCOUNT.getTxweiboId().isEmpty());

		datum.findViewById(R.id.binding_datum).performClick();
		// binding_datum opens ApproveActivity for phone binding.
		assertEquals(ApproveActivity.class.getName(), shadowOf(datum).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWeiboHeldByAnotherUserIsRefusedOncePerTap() throws Exception {
		// A sina login first creates another account holding this weibo; user 1 then tries to bind
		// the same weibo.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_login).performClick();
		waitFor(() -> login.isFinishing());
		ThirdpartyLoginUtil.removeCache(login);
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		// Each of two taps sends exactly one ThirdPartBind and gets the server's refusal toast.
		// The button comes back enabled with its old label, and no weibo id is cached.
		for (int tap = 1; tap <= 2; tap++) {
			ShadowToast.reset();
			datum.findViewById(R.id.sina_weibo).performClick();
			waitFor(() -> "该账号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
			// The sleep and idle let any late reply reach the screen, so an extra request or
			// left-over state would show in the checks.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tap, received("ThirdPartBind", "bindId", "1"));
			assertEquals(datum.getString(R.string.binding_weibo), text(datum, R.id.sina_weibo));
			assertTrue(datum.findViewById(R.id.sina_weibo).isEnabled());
			assertTrue(Constants.CACHE.ACCOUNT.getWeiboId().isEmpty());
		}
	}

	@Test
	public void aCroppedGalleryPictureIsUploadedAfterTheSave() throws Exception {
		// Mounted external storage lets the screen write the cropped image to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(1);
		DatumActivity datum = Robolectric.buildActivity(DatumActivity.class).setup().get();
		// The first avatar option picks from the gallery: an ACTION_PICK intent on the external
		// images URI.
		popup(datum, R.id.iv_icon_datum).findViewById(R.id.tv_camera).performClick();
		Intent pick = shadowOf(datum).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Returning a picked content URI makes the screen start a crop for it.
		shadowOf(datum).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(datum).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 20 by 20 bitmap under "data"; the screen saves it and records
		// a .jpg path.
		shadowOf(datum).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		assertTrue(Constants.IMAGE_PATH.endsWith(".jpg"));

		// The upload waits for the save button: only then is UploadPhoto sent, and the server's
		// user record points at the new avatar.
		datum.findViewById(R.id.complete_btn).performClick();
		waitFor(() -> seen("UploadPhoto", "uid", "1"));
		waitFor(() -> server.userJson(1).contains("images/avatar1"));
	}
}
