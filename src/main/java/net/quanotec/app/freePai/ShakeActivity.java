/*
 * Runs the shake-to-join lottery screen for one activity, decoded from the JSON in the "type"
 * intent extra. A shake or a tap on the start button goes through loadDatas, which checks login
 * and the lottery time window, then plays the split animation and vibration and, after two
 * seconds, joins the lottery through the server. Two handlers poll once a second. mHandler waits
 * for the lottery end to show a thank-you popup. mTimeHandler hides the recent-winners table from
 * start until five minutes after the end, then reloads it once. Every time check first rounds the
 * current time through mDateFormat so it compares like with like against the parsed start and end
 * strings.
 */
package net.quanotec.app.freePai;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import net.quanotec.app.freePai.animator.Animator;
import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Active;
import net.quanotec.app.freePai.entity.TempMsg;
import net.quanotec.app.freePai.listener.ShakeListener;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ShareUtil;
import net.quanotec.app.freePai.utils.UnitConvertUtil;
import net.quanotec.app.freePai.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * @ClassName: ShakeActivity.java
 * @Description: 摇一摇
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ShakeActivity extends BaseActivity implements View.OnClickListener {

    private TableLayout mTbPrizeList;
    // The One/Two/Three views fill the three rows of the recent-winners table, in the order the
    // server returns them.
    private TextView mTvPaiCode, mTvPrize, mTvAddress, mTvPaiCodeOne, mTvPrizeOne, mTvAddressOne, mTvPaiCodeTwo, mTvPrizeTwo, mTvAddressTwo, mTvPaiCodeThree, mTvPrizeThree, mTvAddressThree, mTvWinName;
    private RelativeLayout mImgUp, mImgDn, mRlShake, mRlIcon;
    private ImageView mIvShakeShake, mIvActiveIcon;
    private Button mBtnStartShake;
    private PopupWindow mPopupWindow;
    private ShakeListener mShakeListener;
    private Vibrator mVibrator;
    // Messages from the shake string array; action picks one at random for the popup after each
    // shake.
    private String[] mShakes;
    private View mLineOne, mLineTwo;
    private Random mRandom;
    private Active mActive;
    // Start-time countdown shown on the button; onResume cancels and replaces it, and onDestroy
    // cancels it.
    private CountDownTimer mDownTimer;
    // Milliseconds from the rounded current time to the lottery end; zero or less means the
    // lottery is over.
    private long mTime;
    // isUpdate records that mTimeHandler re-posted on its last tick, so the refresh after the
    // window closes runs once. update becomes true once mHandler has started polling, so further
    // joins do not start a second poll.
    private boolean isUpdate,update=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_shake);
    }

    @Override
    public void initView() {
        mBtnStartShake = (Button) findViewById(R.id.start_shark);
        mTbPrizeList = (TableLayout) findViewById(R.id.tb_prize_list);
        mTvPaiCode = (TextView) findViewById(R.id.pai_code);
        mTvPrize = (TextView) findViewById(R.id.prize);
        mTvAddress = (TextView) findViewById(R.id.address);
        mTvPaiCodeOne = (TextView) findViewById(R.id.pai_code1);
        mTvPrizeOne = (TextView) findViewById(R.id.prize1);
        mTvAddressOne = (TextView) findViewById(R.id.add1);
        mTvPaiCodeTwo = (TextView) findViewById(R.id.pai_code2);
        mTvPrizeTwo = (TextView) findViewById(R.id.prize2);
        mTvAddressTwo = (TextView) findViewById(R.id.add2);
        mTvPaiCodeThree = (TextView) findViewById(R.id.pai_code3);
        mTvPrizeThree = (TextView) findViewById(R.id.prize3);
        mTvAddressThree = (TextView) findViewById(R.id.add3);
        mTvWinName = (TextView) findViewById(R.id.win_name);
        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
        mRlShake = (RelativeLayout) findViewById(R.id.rl_shake);
        mIvShakeShake = (ImageView) findViewById(R.id.shake_shake);
        mRlIcon = (RelativeLayout) findViewById(R.id.icon);
        mIvActiveIcon = (ImageView) findViewById(R.id.iv_active_icon);
        mLineOne = findViewById(R.id.line1);
        mLineTwo = findViewById(R.id.line2);

        // Selected state is set on the prize and address rows, presumably so long text can
        // marquee.
        mTvPrizeOne.setSelected(true);
        mTvPrizeTwo.setSelected(true);
        mTvPrizeThree.setSelected(true);
        mTvAddressOne.setSelected(true);
        mTvAddressTwo.setSelected(true);
        mTvAddressThree.setSelected(true);
    }

    @Override
    public void initDatas() {
        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.defalut) //加载图片时显示的图片
                .showImageForEmptyUri(R.drawable.defalut) //uri为空  地址错误时显示的图片
                .showImageOnFail(R.drawable.defalut) //加载图片失败或错误时显示的图片
                .cacheInMemory(true) // 在内存中缓存
                .cacheOnDisc(true) // 在sd卡缓存
                .displayer(new RoundedBitmapDisplayer(20)) // 设置边框，设置为圆角并将圆角设为20
                .build();
        mShakes = getResources().getStringArray(R.array.shake);
        mRandom = new Random();
        // The activity arrives as JSON; without it mActive stays null and every later time check
        // would fail.
        String json = getIntent().getStringExtra("type");
        if (json != null && !json.isEmpty())
            mActive = JsonDecoder.jsonToObject(json, Active.class);

        mTbPrizeList.setVisibility(View.GONE);
        mTvTitle.setText(getString(R.string.shark));
        Utils.fontOverstriking(mBtnStartShake);
        Utils.fontOverstriking(mTvPaiCode);
        Utils.fontOverstriking(mTvPrize);
        Utils.fontOverstriking(mTvAddress);

        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A detected shake takes the same path as tapping the start button.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                loadDatas();
            }
        });
    }

    /**
     * 倒计时显示
     */
    private void countDownTime() {
        try {
            long tStart,tEnd;
            // Formatting and re-parsing with mDateFormat drops any precision the pattern lacks, so
            // now lines up with the parsed start and end strings.
            long nCurT = System.currentTimeMillis();
            SimpleDateFormat format = mDateFormat;
            String sCurrDate = format.format(new Date(nCurT));
            tStart=format.parse(sCurrDate).getTime();
            mTime=mDateFormat.parse(mActive.getLotteryEndTime()).getTime()-tStart;
            // The countdown runs only while the lottery has not ended; after the end the button
            // just shows the start text.
            if(mTime>0) {
                 // Milliseconds left until the start. If the start has already passed, this is
                 // zero or negative and CountDownTimer goes straight to onFinish.
                 tEnd=mDateFormat.parse(mActive.getLotteryStartTime()).getTime()-tStart;
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.simpleDateFormat_shake));
                // GMT+0 makes a raw millisecond count format as a duration: 90,000 ms shows as 1
                // minute 30 seconds, not shifted by the device zone.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                mDownTimer=new CountDownTimer(tEnd, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mBtnStartShake.setText(simpleDateFormat.format(new Date(millisUntilFinished)));
                    }
                    @Override
                    public void onFinish() {
                        mBtnStartShake.setText(getString(R.string.start_shake));
                    }
                }.start();
            }else{
                mBtnStartShake.setText(getString(R.string.start_shake));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is stopped in onPause, so it must be started again on each resume.
        if (mShakeListener != null)
            mShakeListener.start();
        // The old timer is cancelled before countDownTime builds a new one, so two timers never
        // write to the button.
        if(mDownTimer!=null){
            mDownTimer.cancel();
        }
        countDownTime();
        getDatas();
    }

    /**
     * Description: 摇晃动作
     */
    private void action() {
        mBtnStartShake.setText(getString(R.string.strong_shake));
        // Two seconds after the shake, join the lottery, stop the vibration, and re-arm the
        // listener that loadDatas stopped. Then show a random shake message centred on the button;
        // type 9 means no offset.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getData();
                mVibrator.cancel();
                mShakeListener.start();
                createPopup(mBtnStartShake, Gravity.CENTER, mShakes[mRandom.nextInt(mShakes.length)], 9);
            }
        }, 2000);
    }

    /**
     * Description: 摇晃动画
     */
    public void startAnim() {
        ValueAnimator up, dn, rl,shake, icon;
        up = Animator.translateUp(mImgUp, mContext);
        dn = Animator.translateDown(mImgDn, mContext);
        rl = Animator.translateDown(mRlShake, mContext);
        shake = Animator.translateDown(mIvShakeShake, mContext);
        // The icon strip is 120dp tall and placed 60dp above the lower half, so its middle sits on
        // the seam the halves split along.
        mRlIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Animator.px(mContext, 120)));
        mRlIcon.setY(mImgDn.getY() - Animator.px(mContext, 60));
        mImageLoader.displayImage(mActive.getImage(), mIvActiveIcon, mOptions);
        // The icon grows from scale 0 to 1 while the halves and shake image move apart.
        icon = Animator.scale(mRlIcon, 0, 1);
        Animator.playTogether(up, dn, rl,shake, icon).start();
    }

    /**
     * Description: 开始震动
     */
    public void startVibrato() {
        // Waits 500ms, vibrates 200ms, waits 500ms, vibrates 200ms; -1 means the pattern does not
        // repeat.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }


    /**
     * Description: 获取最近领奖数据
     */
    private void getDatas() {
        showDialog(mContext);
        API<List<TempMsg>> api = new API<List<TempMsg>>() {

            @Override
            public void success(List<TempMsg> result) {
                dialogDismiss();
                String unknown=getString(R.string.unknown);
                String str;
                // Whether the request succeeds or fails, mTimeHandler's polling restarts one
                // second later.
                mTimeHandler.sendEmptyMessageDelayed(0,1000);
                // With no results, the first row keeps its earlier text, and rows two and three
                // are hidden below.
                if (result.size() > 0) {
                    TempMsg msg = result.get(0);
                    mTvPaiCodeOne.setText(msg.getCode());
                    mTvPrizeOne.setText(msg.getWareName());
                    str=msg.getAdd();
                    // An empty or missing address shows the "unknown" string instead.
                    mTvAddressOne.setText((str==null || str.isEmpty())?unknown:str);
                    mTvWinName.setText(msg.getActiveNo() + getString(R.string.today_win));
                }
                if (result.size() > 1) {
                    TempMsg msg = result.get(1);
                    mTvPaiCodeTwo.setText(msg.getCode());
                    mTvPrizeTwo.setText(msg.getWareName());
                    str=msg.getAdd();
                    mTvAddressTwo.setText((str==null || str.isEmpty())?unknown:str);
                    // Table children 6 and 8 are the second and third winner rows; each shows only
                    // when the result has that many entries.
                    mTbPrizeList.getChildAt(6).setVisibility(View.VISIBLE);
                    mLineOne.setVisibility(View.VISIBLE);
                } else {
                    mTbPrizeList.getChildAt(6).setVisibility(View.GONE);
                    mLineOne.setVisibility(View.GONE);
                }
                if (result.size() > 2) {
                    TempMsg msg = result.get(2);
                    mTvPaiCodeThree.setText(msg.getCode());
                    mTvPrizeThree.setText(msg.getWareName());
                    str=msg.getAdd();
                    mTvAddressThree.setText((str==null || str.isEmpty())?unknown:str);
                    mTbPrizeList.getChildAt(8).setVisibility(View.VISIBLE);
                    mLineTwo.setVisibility(View.VISIBLE);
                } else {
                    mTbPrizeList.getChildAt(8).setVisibility(View.GONE);
                    mLineTwo.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(HttpException e, String errorNo) {
                mTimeHandler.sendEmptyMessageDelayed(0,1000);
                // The server error code is looked up in the shared error map for the message text.
                showTextShort(Constants.ERROR.ERROR_MAP.get(errorNo));
                dialogDismiss();
            }
        };
        Map<String, String> param = new HashMap<String, String>();
        // Only the command is sent; the server returns the recent winner list.
        param.put("command", "LotteryMsg");
        api.request("api", param, new TypeToken<List<TempMsg>>() {
        }.getType());
    }

    @Override
    public void initListener() {
        mBtnStartShake.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child returning result code 11 asks to go to the page in its "page" extra, 0 if
        // absent.
        switch (resultCode) {
            case 11://跳转到某页
                intentForResult(data.getIntExtra("page", 0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mShakeListener != null)
            mShakeListener.stop();
    }

    @Override
    protected void onDestroy() {
        // Pending polls are removed so neither handler runs against a destroyed activity.
        mHandler.removeMessages(0);
        mTimeHandler.removeMessages(0);
        if (mDownTimer != null)
            mDownTimer.cancel();
        super.onDestroy();
    }

    private View getDialogContentView(String message) {
        View view = View.inflate(mContext, R.layout.dialog_layout, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        // The OK button routes through onClick, which dismisses the current popup.
        btnOK.setOnClickListener(this);
        return view;
    }

    /**
     * Description: 参与抽奖
     */
    private void getData() {
        API<String> api = new API<String>() {

            @Override
            public void success(String result) {
                // Points are cached as a string; a successful join adds 10, for example "40"
                // becomes "50".
                int points = Integer.parseInt(Constants.CACHE.ACCOUNT.getPoints()) + 10;
                Constants.CACHE.ACCOUNT.setPoints(points + "");
                showTextLong(getString(R.string.succeed_active));
                //模拟摇动成功后，需要经过一段时间，才开始显示中奖信息
                if (!update) {
                    mHandler.sendEmptyMessage(0);
                }
                mBtnStartShake.setText(getString(R.string.start_shake));
            }

            @Override
            public void failure(HttpException e, String errorNo) {
                showTextShort(Constants.ERROR.ERROR_MAP.get(errorNo));
                mBtnStartShake.setText(getString(R.string.start_shake));
            }
        };
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("command", "JoinActive");
        param.put("uid", Constants.CACHE.ACCOUNT.getId() + "");
        param.put("activeId", mActive.getId() + "");
        // LinkedHashMap keeps the parameters in insertion order: command, uid, activeId.
        api.request("api", param, String.class);
    }

    public Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            // Marks polling as started, then checks the lottery end on each message.
            update=true;
            showDialog();
            super.handleMessage(msg);
        };
    };

    //显示获奖信息
    public void showDialog(){
        try {
            long tStart, tEnd;
            long nCurT = System.currentTimeMillis();
            SimpleDateFormat format = mDateFormat;
            String sCurrDate = format.format(new Date(nCurT));
            tStart = format.parse(sCurrDate).getTime();
            tEnd=mDateFormat.parse(mActive.getLotteryEndTime()).getTime();
            // Once the end time is reached, show the thank-you popup 60dp above the bottom (type
            // 8) and stop. Until then, check again every second.
            if(tEnd<=tStart){
                createPopup(mTvTitle, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, getString(R.string.thanks_take), 8);
                mHandler.removeMessages(0);
            }else{
                mHandler.sendEmptyMessageDelayed(0,1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void createPopup(final View parent, final int gravity, String message, final int type) {
        try {
            // Only one popup exists at a time; a showing popup is dismissed before the new one
            // replaces it.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            // The popup is focusable and fills the width; outside touches do not dismiss it, so
            // the OK button closes it.
            mPopupWindow = new PopupWindow(getDialogContentView(message), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(false);
            // Showing is posted to the parent's queue so it runs once the parent can be shown
            // against.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Type 8 raises the popup 60dp from its gravity edge; any other type shows
                        // it flush.
                        if (type == 8)
                            mPopupWindow.showAtLocation(parent, gravity, 0, UnitConvertUtil.dip2px(mContext, 60));
                        else
                            mPopupWindow.showAtLocation(parent, gravity, 0, 0);
                    } catch (Exception e) {
                        d(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            d(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_shark:
                loadDatas();
                break;
            case R.id.btn_ok:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            case R.id.share_btn:
                // The share text is the activity name between two resource strings.
                ShareUtil.showShare(mContext, getString(R.string.share_text_free_pai1) + this.mActive.getName() + getString(R.string.share_text_free_pai2));
                break;
            default:
                break;
        }
    }

    private void loadDatas(){
        // A user who is not logged in is sent to login (pid 0, request code 0) instead of shaking.
        if (Constants.CACHE.ACCOUNT == null) {
            showTextShort(getString(R.string.active_hint));
            Intent intent = new Intent(mContext, LoginActivity.class).putExtra("pid", 0);
            startActivityForResult(intent, 0);
        } else {
            long nCurT=0;
            long tStart=0;
            try {
                nCurT = System.currentTimeMillis();
                SimpleDateFormat format = mDateFormat;
                String sCurrDate = format.format(new Date(nCurT));
                nCurT=format.parse(sCurrDate).getTime();
                // Example: end 20:00 and now 19:00 gives mTime 3,600,000 ms. With a start of
                // 18:00, the lottery has begun and the shake runs.
                mTime=mDateFormat.parse(mActive.getLotteryEndTime()).getTime()-nCurT;
                tStart=mDateFormat.parse(mActive.getLotteryStartTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Ended takes priority over not-started; the shake runs only when now is at or after
            // the start and before the end.
            if(mTime <= 0){
                showTextShort(getString(R.string.free_shake_end));
            }else if(nCurT >= tStart) {
                mTbPrizeList.setVisibility(View.GONE);
                // The winners table is hidden during the shake. Then the listener is paused so the
                // running shake cannot retrigger, and the vibration and delayed join follow.
                startAnim();
                mShakeListener.stop();
                startVibrato();
                action();
            }else{
                showTextShort(getString(R.string.shake_no_start));
            }
        }
    }

    public Handler mTimeHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                long tStart,tEnd,tAct;
                long nCurT = System.currentTimeMillis();
                SimpleDateFormat format = mDateFormat;
                String sCurrDate = format.format(new Date(nCurT));
                tStart=format.parse(sCurrDate).getTime();
                tEnd=mDateFormat.parse(mActive.getLotteryEndTime()).getTime();//活动结束时间
                tAct=mDateFormat.parse(mActive.getLotteryStartTime()).getTime();//活动开始时间
                // The table stays hidden from the start until 300,000 ms (5 minutes) after the
                // end, and shows outside that window.
                if(tStart>=tAct && tStart<=tEnd+300000){
                    mTbPrizeList.setVisibility(View.GONE);
                }else{
                    mTbPrizeList.setVisibility(View.VISIBLE);
                }
                // Polling stops once the window closes. Example, end 20:00: the first tick after
                // 20:05 finds isUpdate set by the previous tick and reloads the winners once. That
                // reload re-posts this handler, and the next tick stops without fetching, because
                // isUpdate was cleared.
                if(tStart>tEnd+300000){
                    mTimeHandler.removeMessages(0);
                    if(isUpdate){
                        getDatas();
                        isUpdate=false;
                    }
                }else{
                    mTimeHandler.sendEmptyMessageDelayed(0,1000);
                    isUpdate=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
}
