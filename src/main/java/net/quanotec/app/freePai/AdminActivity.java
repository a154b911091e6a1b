/*
 * Admin centre screen: on data init it requests the server's content list and caches each item as
 * JSON in a SparseArray keyed by its type, which the buttons then read. Types 1, 2, 4 and 5 open
 * the about, contact, help and explain screens with the cached JSON, and show a prompt while that
 * entry is absent. Other buttons open the feedback conversation, run a manual update check, or
 * confirm logout. Logout clears the account from preferences, from the static cache and from the
 * third-party login cache.
 */
package net.quanotec.app.freePai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Content;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ThirdpartyLoginUtil;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * <p>
 * Title : 管理中心
 * </p>
 * 
 */
public class AdminActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Content JSON by content type; filled only by the success callback in getDatas, so it stays
	 * empty until the ListContent reply arrives or if that request fails.
	 */
	private SparseArray<String> mContentMap;

	private Button mBtnAbout;

	private Button mBtnContact;

	private Button mBtnIdea;

	private Button mBtnUpdate;

	private Button mBtnHelp;

	private Button mBtnExplain;

	private Button mBtnExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_admin);
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView() {

		mBtnAbout = (Button) findViewById(R.id.about_admin);

		mBtnContact = (Button) findViewById(R.id.contact_admin);

		mBtnIdea = (Button) findViewById(R.id.idea_admin);

		mBtnUpdate = (Button) findViewById(R.id.update_admin);

		mBtnHelp = (Button) findViewById(R.id.help_admin);

		mBtnExplain = (Button) findViewById(R.id.explain_admin);

		mBtnExit = (Button) findViewById(R.id.exit_admin);

		// Must exist before the success callback of getDatas writes into it.
		mContentMap = new SparseArray<String>();
	}

	@Override
	public void initDatas() {

		mTvTitle.setText(getString(R.string.title_admin));

		getDatas();
	}

	/**
	 * 初始化事件
	 */
	@Override
	public void initListener() {

		mBtnAbout.setOnClickListener(this);

		mBtnContact.setOnClickListener(this);

		mBtnIdea.setOnClickListener(this);

		mBtnUpdate.setOnClickListener(this);

		mBtnHelp.setOnClickListener(this);

		mBtnExplain.setOnClickListener(this);

		mBtnExit.setOnClickListener(this);
	}

	private void showLogoutDailog() {

		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_exit))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Storing null under the account key clears the persisted login; commit
						// writes it synchronously.
						mPreferences.edit().putString(Constants.CACHE.ACCOUNT.getCode(), null).commit();

						// The in-memory account is cleared too; the exit button checks it to
						// choose between the logout dialog and the please-login prompt.
						Constants.CACHE.ACCOUNT = null;
						// A failure while clearing the third-party login cache is only printed, so
						// logout still finishes and the toast is shown.
						try {
							ThirdpartyLoginUtil.removeCache(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}

						showTextShort(getString(R.string.logouted));

					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.about_admin:

			// Type 1 holds the about text; null means the list has not arrived, failed, or had no
			// such item.
			String contentAbout = mContentMap.get(1);

			if (contentAbout != null) {
				intent(AboutActivity.class, 3, contentAbout);
			} else {
				showTextShort(getString(R.string.admin_promp));
			}

			break;
		case R.id.contact_admin:

			String contentContact = mContentMap.get(2);

			if (contentContact != null) {
				intent(ContactActivity.class, 3, contentContact);
			} else {
				showTextShort(getString(R.string.admin_promp));
			}

			break;
		case R.id.idea_admin:

			// Feedback needs no cached content, so null is passed.
			intent(ConversationActivity.class, 3, null);

			break;
		case R.id.update_admin:

			// Without network the same prompt as for missing content is shown and no update check
			// starts.
			if (!Utils.isNetworkAvailable(mContext)) {
				showTextShort(getString(R.string.admin_promp));
				break;
			}

			// Auto popup is off so the listener below decides what to show, and the check is
			// allowed on any connection, not only Wi-Fi.
			UmengUpdateAgent.setUpdateAutoPopup(false);

			UmengUpdateAgent.setUpdateOnlyWifi(false);

			UmengUpdateAgent.forceUpdate(mContext);

			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Status 0 shows the update dialog, 1 an up-to-date toast, 3 the same prompt
					// as missing network; other statuses do nothing, and exceptions from showing
					// are ignored.
					switch (updateStatus) {
					case 0: // has update
						try {
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						} catch (Exception e) {

						}
						break;
					case 1: // has no update
						try {
							showTextShort(getString(R.string.update_promp));
						} catch (Exception e) {

						}
						break;
					case 3: // time out
						try {
							showTextShort(getString(R.string.admin_promp));
						} catch (Exception e) {

						}
						break;
					}
				}
			});

			break;

		case R.id.help_admin:

			String contentHelp = mContentMap.get(4);

			if (contentHelp != null) {
				intent(HelpActivity.class, 3, contentHelp);
			} else {
				showTextShort(getString(R.string.admin_promp));
			}

			break;
		case R.id.explain_admin:

			String contentExplain = mContentMap.get(5);

			if (contentExplain != null) {
				intent(ExplainActivity.class, 3, contentExplain);
			} else {
				showTextShort(getString(R.string.admin_promp));
			}

			break;
		case R.id.exit_admin:

			// Logout is offered only when an account is cached.
			if (Constants.CACHE.ACCOUNT != null) {
				showLogoutDailog();
			} else {
				showTextShort(getString(R.string.please_login));
			}

			break;
		}

	}

	/**
	 * Sends command ListContent and uses a Gson TypeToken so the reply is parsed as a List of
	 * Content.
	 */
	private void getDatas() {

		API<List<Content>> api = new API<List<Content>>() {

			@Override
			public void success(List<Content> contents) {

				// Each item is serialized back to JSON; a later item with the same type replaces
				// the earlier one, e.g. types 1, 2, 1 leave two entries with the second type-1
				// item kept.
				for (Content content : contents) {
					mContentMap.put(content.getType(), JsonDecoder.objectToJson(content));
				}

			}

			@Override
			public void failure(HttpException e, String errorMsg) {

				// The server's error message is turned into display text through ERROR_MAP.
				showTextShort(Constants.ERROR.ERROR_MAP.get(errorMsg));
			}
		};

		Map<String, String> map = new HashMap<String, String>();
		map.put("command", "ListContent");

		api.request("api", map, new TypeToken<List<Content>>() {
		}.getType());
	}

}
