/*
 * Shows and edits the logged-in user's profile: avatar, nickname, sex, birthday, mailing address,
 * consignee, phone binding, weibo bindings and a completeness bar. onResume copies the shared
 * Constants.CACHE.ACCOUNT into mAccountTemp through a JSON round trip, then paints every view from
 * that copy. Edits such as the birthday picker's choice are written straight into the shared
 * cache, and update sends the cache to the server. On success the server's account replaces the
 * cache, any pending avatar is uploaded and the screen repaints. A failed save, back or destroy
 * puts mAccountTemp back into the cache, which drops unsaved edits, while Constants.IMAGE_PATH
 * carries a locally picked avatar until it is used or abandoned.
 */
package net.quanotec.app.freePai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.time.WheelMain;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ThirdpartyLoginUtil;
import net.quanotec.app.freePai.utils.UMUtils;
import net.quanotec.app.freePai.utils.UnitConvertUtil;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.app.freePai.view.AddressPopup;
import net.quanotec.app.freePai.view.ConsigneePopup;
import net.quanotec.app.freePai.view.IconPopup;
import net.quanotec.app.freePai.view.NicknamePopup;
import net.quanotec.app.freePai.view.SexTypePopup;
import net.quanotec.app.freePai.view.ShowTimeDialog;
import net.quanotec.utils.exception.HttpException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Clicks from every button and from the avatar image go through one onClick switch on the view id.
 */
public class DatumActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private Button mBtnTencent, mBtnSina, mBtnBinding, mBtnNickname, mBtnSex,
            mBtnBirthday, mBtnAddress, mBtnConsignee;
    /**
     * mBarDefaultProgress holds the completeness score computed in onResume. mProgressWidth is the
     * pixel width used to place the percentage label and is recomputed on each refreshProgressBar.
     */
    private int mProgressWidth, mBarDefaultProgress;
    private ImageView mIvIcon;
    private TextView mTvUsername, mTvPaiCode, mTvLevel, mTvEmpirical;

    /**
     * Snapshot of the account taken in onResume. The shared cache falls back to it on a failed
     * save, on back and on destroy. The weibo callbacks copy new ids into it so that a rollback
     * keeps those bindings.
     */
    private Account mAccountTemp;
    private SexTypePopup mSexTypePopup;
    private NicknamePopup mNicknamePopup;
    private AddressPopup mAddressPopup;
    private ConsigneePopup mConsigneePopup;
    private IconPopup mIconPopup;
    private ShowTimeDialog mTimeDialog;
    private ThirdpartyLoginUtil mLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_datum);
    }

    @Override
    public void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.pb_datum);
        mTvProgress = (TextView) findViewById(R.id.progress_datum);
        mBtnTencent = (Button) findViewById(R.id.tencent_weibo);
        mBtnSina = (Button) findViewById(R.id.sina_weibo);
        mBtnBinding = (Button) findViewById(R.id.binding_datum);
        mBtnNickname = (Button) findViewById(R.id.nickname_datum);
        mBtnSex = (Button) findViewById(R.id.sex_datum);
        mBtnBirthday = (Button) findViewById(R.id.birthday_datum);
        mBtnAddress = (Button) findViewById(R.id.address_datum);
        mTvUsername = (TextView) findViewById(R.id.tv_name_datum);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon_datum);
        mTvPaiCode = (TextView) findViewById(R.id.my_paicode);
        mTvLevel = (TextView) findViewById(R.id.pai_level);
        mTvEmpirical = (TextView) findViewById(R.id.empirical);
        mBtnConsignee = (Button) findViewById(R.id.consignee_datum);

        // ProgressBar默认最大100
        mProgressBar.setMax(100);
        // 时间
        mTimeDialog = new ShowTimeDialog();
        mSexTypePopup = new SexTypePopup(mContext);// 选择性别的popup
        mNicknamePopup = new NicknamePopup(mContext);// 输入昵称
        mAddressPopup = new AddressPopup(mContext);// 邮寄地址
        mIconPopup = new IconPopup(mContext);// 设置头像
        mLoginUtil = new ThirdpartyLoginUtil(mContext, 1);// 登录
        mConsigneePopup = new ConsigneePopup(mContext);
    }

    @Override
    public void initDatas() {
        // 标题
        mTvTitle.setText(getString(R.string.my_info));
        // 加粗
        Utils.fontOverstriking(mTvUsername);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a logged-in account there is nothing to show. LoginActivity is opened and the
        // method returns before any view or the snapshot is touched.
        if (Constants.CACHE.ACCOUNT == null) {
            intent(LoginActivity.class, 2, null);
            return;
        }
        // Serializing and parsing back yields an Account built from the JSON rather than the
        // cached reference itself, so later writes to the cache do not reach this snapshot.
        String json = JsonDecoder.objectToJson(Constants.CACHE.ACCOUNT);
        mAccountTemp = JsonDecoder.jsonToObject(json, Account.class);
        final String image = mAccountTemp.getImage();
        final String username = mAccountTemp.getUsername();
        final String address = mAccountTemp.getAddress();
        final String tel = mAccountTemp.getTel();
        final String birthDay = mAccountTemp.getBirthDay();
        // Sex -1 shows the bare label, 0 shows man and any other value shows women. The
        // completeness score counts only 0 or 1.
        final int sex = mAccountTemp.getSex();
        // The consignee button is driven by the nickname field, while the nickname button below
        // displays the username field.
        final String consignee = mAccountTemp.getNickname();

        // 显示头像
        if (Constants.IMAGE_PATH != null && !Constants.IMAGE_PATH.isEmpty()) {
            mIvIcon.setImageURI(Uri.parse(Constants.IMAGE_PATH));
        }else if (image != null && !image.isEmpty()) {
            mImageLoader.displayImage(mAccountTemp.getImage(), mIvIcon);
        } else
            mIvIcon.setImageResource(R.drawable.myself_null_icon);
        mTvUsername.setText(mAccountTemp.getUsername());
        // 派号
        mTvPaiCode.setText(getString(R.string.my_pai_number) + "\n\n"
                + mAccountTemp.getCode());
        // 等级
        mTvLevel.setText(getString(R.string.pai_level)
                + "\n\n"
                + Utils.getDesignation(mContext,
                        mAccountTemp.getPoints()));
        // 经验值
        mTvEmpirical.setText(getString(R.string.empirical_value) + "\n\n"
                + mAccountTemp.getPoints());
        // 昵称
        mBtnNickname.setText(username != null && !username.isEmpty() ? (getString(R.string.nickname) + "：" + username) : getString(R.string.nickname));
        // 性别
        mBtnSex.setText(getString(R.string.sex)
                + (sex == -1 ? "" : "：" + (sex == 0 ? getString(R.string.man) : getString(R.string.women))));
        // 收货人
        mBtnConsignee.setText(consignee != null && !consignee.isEmpty() ? (getString(R.string.consignee) + "：" + consignee) : getString(R.string.consignee));
        // 生日
        try {
            // Birthdays are stored in SDF form and shown in SF form. If parsing fails, the
            // exception is only printed and the button keeps its previous text.
            mBtnBirthday.setText(birthDay != null && !birthDay.isEmpty() ? (getString(R.string.birthday) + "："
                    + Constants.SF.format(Constants.SDF.parse(birthDay))) : getString(R.string.birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 邮寄地址
        mBtnAddress.setText(address != null && !address.isEmpty() ? getString(R.string.mailing_address) + "："
                + mAccountTemp.getAddress() : getString(R.string.mailing_address));
        // 绑定
        if (tel != null && !tel.isEmpty()) {
            // A bound phone number disables the button and styles it as plain text. Otherwise the
            // button is re-enabled, because onResume runs again after returning from the binding
            // screen.
            mBtnBinding.setEnabled(false);
            mBtnBinding.setTextColor(Color.GRAY);
            mBtnBinding.setText(getString(R.string.binded));
            mBtnBinding.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mBtnBinding.setEnabled(true);
            mBtnBinding.setTextColor(0xFF15AEE6);
            mBtnBinding.setText(getString(R.string.binding_phone));
            mBtnBinding.setBackgroundResource(R.drawable.tv_click_all);
        }
        // 档案完整性
        mBarDefaultProgress = getDatumCompleteness(mAccountTemp);
        refreshProgressBar(mBarDefaultProgress);
        // The binding buttons read the live cache rather than the snapshot, so they reflect ids
        // set by the login callbacks.
        refreshBind();
    }

    /**
     * A weibo button is shown bound (blue, disabled) when its id in the cache is non-empty, and
     * otherwise as an enabled green bind button. Sina uses getWeiboId and Tencent uses
     * getTxweiboId.
     */
    private void refreshBind() {
        if (Constants.CACHE.ACCOUNT == null)
            return;

        if (Constants.CACHE.ACCOUNT.getWeiboId() != null && !Constants.CACHE.ACCOUNT.getWeiboId().isEmpty()) {
            mBtnSina.setBackgroundResource(R.drawable.datum_btn_bg_blue);
            mBtnSina.setText(getString(R.string.binded));
            mBtnSina.setEnabled(false);
        } else {
            mBtnSina.setBackgroundResource(R.drawable.datum_btn_bg_green);
            mBtnSina.setText(getString(R.string.binding_weibo));
            mBtnSina.setEnabled(true);
        }

        if (Constants.CACHE.ACCOUNT.getTxweiboId() != null && !Constants.CACHE.ACCOUNT.getTxweiboId().isEmpty()) {
            mBtnTencent.setBackgroundResource(R.drawable.datum_btn_bg_blue);
            mBtnTencent.setText(getString(R.string.binded));
            mBtnTencent.setEnabled(false);
        } else {
            mBtnTencent.setBackgroundResource(R.drawable.datum_btn_bg_green);
            mBtnTencent.setText(getString(R.string.binding_weibo));
            mBtnTencent.setEnabled(true);
        }
    }

    /**
     * mBtnComplete and mBtnSignReturn are not declared here and are inherited. Their ids,
     * complete_btn and return_sign_btn, are handled in onClick.
     */
    @Override
    public void initListener() {
        mBtnTencent.setOnClickListener(this);
        mBtnSina.setOnClickListener(this);
        mBtnBinding.setOnClickListener(this);
        mBtnNickname.setOnClickListener(this);
        mBtnSex.setOnClickListener(this);
        mBtnBirthday.setOnClickListener(this);
        mBtnAddress.setOnClickListener(this);
        mBtnComplete.setOnClickListener(this);
        mIvIcon.setOnClickListener(this);
        mBtnSignReturn.setOnClickListener(this);
        mBtnConsignee.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is on resultCode, not requestCode. Any RESULT_OK is handed, with its
        // requestCode, to the icon popup's getStartPhotoZoom. A result code of 11 opens the page
        // whose index comes from the page extra, which defaults to 0.
        switch (resultCode) {
        case Activity.RESULT_OK:
            mIconPopup.getStartPhotoZoom(requestCode, data);
            break;
        case 11:
            intentForResult(data.getIntExtra("page", 0));
            break;
        default:
            break;
        }
    }

    /**
     * 上传头像
     */
    private void upload(Bitmap bitmap, Context context) {
        // Compresses the bitmap as JPEG at quality 100, Base64-encodes it, and posts it as the
        // photo field of an UploadPhoto command together with the cached user id. A null bitmap,
        // which decodeFile returns for an unreadable file, fails at compress and lands in the
        // outer catch, so nothing is sent.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Base64.DEFAULT inserts line breaks into the output, so the photo string spans
            // several lines.
            byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
            String photo = new String(encode);
            RequestParams params = new RequestParams();
            params.put("command", "UploadPhoto");
            params.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
            params.put("photo", photo);
            String url = Constants.URL.getAPI("api", null);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            super.onSuccess(statusCode, headers, content);
                            try {
                                // Only status 200 counts as success. The JSON's content field
                                // becomes the image in both the cache and the snapshot, so a later
                                // rollback keeps it. JSON errors are printed and swallowed.
                                if (statusCode == 200) {
                                    JSONObject jo = new JSONObject(content);
                                    String image = jo.getString("content");
                                    Constants.CACHE.ACCOUNT.setImage(image);
                                    // This callback runs after update's success has called
                                    // onResume, so it writes into the snapshot taken there, not
                                    // the one from before the save.
                                    mAccountTemp.setImage(image);
                                    mImageLoader.displayImage(image, mIvIcon);
                                } else
                                    showTextLong(getString(R.string.net_exception));
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A transport failure only shows a toast; cache and snapshot are left
                            // as they were.
                            showTextLong(getString(R.string.net_exception));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据
     */
    private void update() {
        // Shows a progress dialog, then sends the cached account's fields. Text values pass
        // through getURLEncoder, while sex and points are sent as they are. Both callbacks dismiss
        // the dialog.
        showDialog(mContext);
        API<Account> api = new API<Account>() {
            @Override
            public void success(Account result) {
                // The server's account becomes the cache before onResume runs. onResume then
                // re-snapshots it, so the rollback paths keep the saved data.
                Constants.CACHE.ACCOUNT = result;
                showTextLong(getString(R.string.updated));
                String points = mAccountTemp.getPoints();
                // Points are compared as integers. A gain of exactly 1000 over the pre-save
                // snapshot, for example 1500 after 500, shows the extra datum_scc message.
                if (Integer.parseInt(result.getPoints()) - Integer.parseInt(points) == 1000)
                    showTextLong(getString(R.string.datum_scc));
                // A pending local avatar is decoded and uploaded asynchronously, and its result
                // arrives through upload's callback later.
                if (Constants.IMAGE_PATH != null && !Constants.IMAGE_PATH.isEmpty()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(Constants.IMAGE_PATH).toString());
                    upload(bitmap, mContext);
                }
                if (Constants.IMAGE_PATH != null && !Constants.IMAGE_PATH.isEmpty()) {
                    // The local path is stored in preferences under the user id followed by ICON,
                    // for example key 42ICON for id 42. It is then cleared, so onResume stops
                    // preferring the local file.
                    mPreferences.edit().putString(Constants.CACHE.ACCOUNT.getId() + "ICON", Constants.IMAGE_PATH).commit();
                    Constants.IMAGE_PATH = null;
                }
                // Repaints all views and the completeness bar from the new cache before the dialog
                // closes.
                onResume();
                dialogDismiss();
            }

            @Override
            public void failure(HttpException exception, String content) {
                // The error text is looked up by the raw response content. The cache is reset to
                // the snapshot, discarding every edit made since the last onResume.
                showTextLong(Constants.ERROR.ERROR_MAP.get(content));
                Constants.CACHE.ACCOUNT = mAccountTemp;
                dialogDismiss();
            }
        };
        Account account = Constants.CACHE.ACCOUNT;
        // Only these fields are sent; image, tel and weibo ids are not part of the UpdateUser
        // request.
        Map<String, String> map = new HashMap<>();
        map.put("command", "UpdateUser");
        map.put("uid", account.getId() + "");
        map.put("username", getURLEncoder(account.getUsername()));
        map.put("birthDay", getURLEncoder(account.getBirthDay()));
        map.put("address", getURLEncoder(account.getAddress()));
        map.put("sex", account.getSex() + "");
        map.put("city", getURLEncoder(account.getCity()));
        map.put("nickname", getURLEncoder(account.getNickname()));
        map.put("points", account.getPoints());
        api.request("api", map, Account.class);
    }

    /**
     * 个人档案完整性
     */
    private int getDatumCompleteness(Account account) {
        // Adds 20 for each of five filled fields: non-empty username, address, birthday and
        // nickname, plus sex equal to 0 or 1. For example, username and sex set with the rest null
        // or empty gives 40, and all five give 100, which matches the bar's max.
        int progress = 0;
        String username = account.getUsername();
        String address = account.getAddress();
        int sex = account.getSex();
        String birthDay = account.getBirthDay();
        String nickname = account.getNickname();
        if (username != null && !username.isEmpty()) {
            progress += 20;
        }
        if (sex == 0 || sex == 1) {
            progress += 20;
        }
        if (address != null && !address.isEmpty()) {
            progress += 20;
        }
        if (birthDay != null && !birthDay.isEmpty()) {
            progress += 20;
        }
        if (nickname != null && !nickname.isEmpty()) {
            progress += 20;
        }
        return progress;
    }

    /**
     * Uploads the file at Constants.IMAGE_PATH under the name aaa.png. On success the returned
     * string becomes the given account's image, that account becomes the cache, and the screen
     * repaints. Failure rolls the cache back to the snapshot, as update does.
     */
    private void uploadFile(final Account account) {
        API<String> api = new API<String>() {
            @Override
            public void success(String result) {
                account.setImage(result);
                Constants.CACHE.ACCOUNT = account;
                showTextLong(getString(R.string.updated));
                onResume();
                dialogDismiss();
            }

            @Override
            public void failure(HttpException exception, String content) {
                showTextLong(Constants.ERROR.ERROR_MAP.get(content));
                Constants.CACHE.ACCOUNT = mAccountTemp;
                dialogDismiss();
            }
        };
        api.uploadFile(Constants.IMAGE_PATH, "aaa.png", String.class);
    }

    private void refreshProgressBar(int progress) {
        mProgressBar.setProgress(progress);
        // 刷新进度TextView
        mProgressWidth = mScreenWidth
                - UnitConvertUtil.dip2px(mContext, 20);
        // Since initView sets the max to 100, percent equals the progress value.
        int percent = mProgressBar.getProgress() * 100
                / mProgressBar.getMax();
        mTvProgress.setText(getString(R.string.completeness) + percent
                + "%");
        int margin = UnitConvertUtil.dip2px(mContext, 10);
        // Places the label so its right edge sits one 10dp margin before the end of the filled
        // part. For example, if 20dp is 40px and 10dp is 20px on a 1080px screen, the width is
        // 1040; at 60 percent that gives 624, and minus a 150px label and 20px the x is 454.
        mTvProgress.setX(mProgressWidth
                * percent / 100
                - Utils.getWidgetWidthAndHeight(mTvProgress)[0]
                - margin);
        // At low percentages the formula goes negative; at 0 percent the x is minus the label
        // width minus the margin. In that case the label is pinned 10dp from the left edge
        // instead.
        if (mTvProgress.getX() < 0)
            mTvProgress.setX(UnitConvertUtil.dip2px(mContext, 10));
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen drops a picked but unsaved avatar and restores the cache to the
        // snapshot, undoing edits that were not saved with the complete button.
        Constants.IMAGE_PATH = null;
        Constants.CACHE.ACCOUNT = mAccountTemp;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same rollback as onDestroy, applied before the activity finishes on back.
        Constants.IMAGE_PATH = null;
        Constants.CACHE.ACCOUNT = mAccountTemp;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_icon_datum:
            // 设置头像
            mIconPopup.showAtLocation(v);
            break;
        case R.id.nickname_datum:
            // 昵称
            mNicknamePopup.setText(Constants.CACHE.ACCOUNT.getUsername());
            mNicknamePopup.showAtLocation(v);
            break;
        case R.id.sex_datum:
            // 性別
            mSexTypePopup.setIndex(Constants.CACHE.ACCOUNT.getSex());
            mSexTypePopup.showAtLocation(v);
            break;
        case R.id.birthday_datum:
            // 生日
            final String birthday = getString(R.string.birthday);
            // Defaults to today when no birthday is stored. A stored value that fails SDF parsing
            // throws, the catch below prints it, and no dialog opens.
            String myBirthDay = Constants.CACHE.ACCOUNT.getBirthDay();
            Date date;
            try {
                if (myBirthDay != null && !myBirthDay.isEmpty())
                    date = Constants.SDF.parse(myBirthDay);
                else
                    date = new Date();
                mTimeDialog.showTimeDialog(mContext,
                        date == null ? new Date() : date,
                        new ShowTimeDialog.onTextShow() {

                            @Override
                            public void onText(WheelMain wheelMain) {
                                Date time = wheelMain.getTime();
                                // A chosen date updates the button at once in SF form and goes
                                // into the cache in SDF form. It reaches the server only when
                                // complete is pressed, and it is lost on back.
                                if (time != null) {
                                    String date = Constants.SF.format(time);
                                    mBtnBirthday.setText(birthday + "：" + date);
                                    Constants.CACHE.ACCOUNT.setBirthDay(Constants.SDF.format(time));
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.consignee_datum:
            // 收货人
            mConsigneePopup.setText(Constants.CACHE.ACCOUNT.getNickname());
            mConsigneePopup.showAtLocation(v);
            break;
        case R.id.address_datum:
            // 邮寄地址
            mAddressPopup.setAddress(Constants.CACHE.ACCOUNT.getAddress());
            mAddressPopup.showAtLocation(v);
            break;
        case R.id.sina_weibo:
            // 绑定新浪微博
            mLoginUtil.loginBySina(new UMUtils.OnLoginCallBackListener() {
                @Override
                public void onCallBack() {
                    // After login the id is copied from the cache into the snapshot, so a later
                    // rollback to mAccountTemp keeps the new binding; then the buttons are
                    // redrawn.
                    mAccountTemp.setWeiboId(Constants.CACHE.ACCOUNT.getWeiboId());
                    refreshBind();
                }
            });
            break;
        case R.id.tencent_weibo:
            mLoginUtil.loginByTencent(new UMUtils.OnLoginCallBackListener() {
                @Override
                public void onCallBack() {
                    // Same as the Sina case, for the Tencent id.
                    mAccountTemp.setTxweiboId(Constants.CACHE.ACCOUNT.getTxweiboId());
                    refreshBind();
                }
            });
            break;
        case R.id.binding_datum:
            // Opens the phone binding screen; when this screen resumes, onResume rechecks tel.
            intent(ApproveActivity.class, mPid);
            break;
        case R.id.return_sign_btn:
            // Routed through onBackPressed so that the same rollback of the cache and the avatar
            // path applies.
            onBackPressed();
            break;
        case R.id.complete_btn:
            // Saves the edits collected in the cache; the snapshot stays the fallback until the
            // server answers.
            update();
            break;
        default:
            break;
        }
    }

}
