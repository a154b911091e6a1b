/*
 * Settings screen with seven buttons, all handled by one onClick switch. setData calls getDatas,
 * which requests the "ListContent" list. Each result is stored in mContentMap as a JSON string,
 * keyed by its content type. The about, contact, help and explain buttons open their activity with
 * that JSON only once the matching entry has arrived; until then they show a prompt toast.
 * onActivityCreated must run before setData, since the success callback writes into mContentMap,
 * which is null until then.
 */
package net.quanotec.app.freePai.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.AboutActivity;
import net.quanotec.app.freePai.ContactActivity;
import net.quanotec.app.freePai.ConversationActivity;
import net.quanotec.app.freePai.ExplainActivity;
import net.quanotec.app.freePai.HelpActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Content;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ThirdpartyLoginUtil;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * 个人中心
 */
public class AdminFragment extends BaseFragment implements View.OnClickListener {
	private Button mBtnAbout, mBtnContact, mBtnIdea, mBtnUpdate, mBtnHelp, mBtnExplain, mBtnExit;
	/**
	 * Keys are Content.getType() values: 1 about, 2 contact, 4 help, 5 explain, as read in
	 * onClick. Each value is the whole Content re-serialized to JSON and passed on as the "url"
	 * extra.
	 */
	private SparseArray<String> mContentMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_admin, container, false);
		mBtnAbout = (Button) view.findViewById(R.id.about_admin);
		mBtnContact = (Button) view.findViewById(R.id.contact_admin);
		mBtnIdea = (Button) view.findViewById(R.id.idea_admin);
		mBtnUpdate = (Button) view.findViewById(R.id.update_admin);
		mBtnHelp = (Button) view.findViewById(R.id.help_admin);
		mBtnExplain = (Button) view.findViewById(R.id.explain_admin);
		mBtnExit = (Button) view.findViewById(R.id.exit_admin);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new map is created each time the activity is created, so earlier content is gone until
		// setData fetches it again.
		mContentMap = new SparseArray<String>();
		initListener();
	}

	private void initListener() {
		mBtnAbout.setOnClickListener(this);
		mBtnContact.setOnClickListener(this);
		mBtnIdea.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtnExplain.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
	}

	/**
	 * 退出登录
	 */
	private void showLogoutDailog() {
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_exit))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getCode() is read from ACCOUNT before ACCOUNT is set to null on the next
						// line; reversing the two would throw a NullPointerException.
						mPreferences.edit().putString(Constants.CACHE.ACCOUNT.getCode(), null).commit();
						Constants.CACHE.ACCOUNT = null;
						// A failure clearing the third-party login cache is only printed, so the
						// logged-out toast still appears.
						try {
							ThirdpartyLoginUtil.removeCache(mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						showText(getString(R.string.logouted));
					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_admin:
			// Null here means the content list has not loaded yet or had no entry of type 1; the
			// same check guards contact, help and explain.
			String contentAbout = mContentMap.get(1);
			if (contentAbout != null) {
				intent(AboutActivity.class, 3, contentAbout);
			} else {
				showText(getString(R.string.admin_promp));
			}
			break;
		case R.id.contact_admin:
			String contentContact = mContentMap.get(2);
			if (contentContact != null) {
				intent(ContactActivity.class, 3, contentContact);
			} else {
				showText(getString(R.string.admin_promp));
			}
			break;
		case R.id.idea_admin:
			// The feedback conversation needs no content, so null is passed and intent() adds no
			// "url" extra.
			intent(ConversationActivity.class, 3, null);
			break;
		case R.id.update_admin:
			// With no network the update check is skipped and the same prompt as for missing
			// content is shown.
			if (!Utils.isNetworkAvailable(mContext)) {
				showText(getString(R.string.admin_promp));
				break;
			}
			// Auto-popup is turned off so the listener below chooses what to show, and the check
			// is allowed on any network, not only Wi-Fi.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.forceUpdate(mContext);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Only statuses 0, 1 and 3 are handled; any other status shows nothing. The
					// callback can arrive after the fragment is detached, and getString then
					// throws IllegalStateException; the empty catches absorb that.
					switch (updateStatus) {
					case 0: // has update
						try {
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						} catch (Exception ex) {
						}
						break;
					case 1: // has no update
						try {
							showText(getString(R.string.update_promp));
						} catch (Exception ex) {
						}
						break;
					case 3: // time out
						try {
							showText(getString(R.string.admin_promp));
						} catch (Exception ex) {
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
				showText(getString(R.string.admin_promp));
			}
			break;
		case R.id.explain_admin:
			String contentExplain = mContentMap.get(5);
			if (contentExplain != null) {
				intent(ExplainActivity.class, 3, contentExplain);
			} else {
				showText(getString(R.string.admin_promp));
			}
			break;
		case R.id.exit_admin:
			// The logout dialog is offered only while an account is cached; otherwise the user is
			// asked to log in.
			if (Constants.CACHE.ACCOUNT != null) {
				showLogoutDailog();
			} else {
				showText(getString(R.string.please_login));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取内容
	 * 
	 */
	private void getDatas() {
		API<List<Content>> api = new API<List<Content>>() {
			@Override
			public void success(List<Content> contents) {
				// If two items share a type, the later one overwrites the earlier.
				for (Content content : contents) {
					mContentMap.put(content.getType(), JsonDecoder.objectToJson(content));
				}
			}

			@Override
			public void failure(HttpException exception, String message) {
				// The server message is mapped to display text; an unknown message maps to null,
				// and showText then shows nothing.
				showText(Constants.ERROR.ERROR_MAP.get(message));
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		// "command" selects the server action; the reply is parsed into List<Content> through the
		// TypeToken type.
		map.put("command", "ListContent");
		api.request("api", map, new TypeToken<List<Content>>() {
		}.getType());
	}

	@Override
	public void setData(Context context) {
		// Loading happens only when the host calls setData, not on view creation.
		getDatas();

	}

}
