/*
 * Screen shown for a won item. The launching Intent carries the item as JSON in its "url" extra.
 * initDatas decodes it into a Ware, shows its image and name, and builds the share text around the
 * name. Each of the four share icons calls one ShareUtil method. If the cached account has no
 * address, a prompt dialog asks the user to set one.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.ShareUtil;
import net.quanotec.app.freePai.utils.Utils;

public class WinActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView mIvFriend;

    private ImageView mIvSina;

    private ImageView mIvTencent;

    private ImageView mIvZone;

    private TextView  mTvName;

    private ImageView mIvIcon;

    private ShareUtil mShareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_win);
    }

    @Override
    public void initView()
    {
        mIvFriend = (ImageView) findViewById(R.id.iv_friend_win);
        mIvSina = (ImageView) findViewById(R.id.iv_sina_win);
        mIvTencent = (ImageView) findViewById(R.id.iv_tencent_win);
        mIvZone = (ImageView) findViewById(R.id.iv_zone_win);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvName = (TextView) findViewById(R.id.project_name);
    }

    @Override
    public void initDatas()
    {
        String json = getIntent().getStringExtra("url");
        // If decoding yields null, the icon and name keep their layout defaults. The ShareUtil is
        // still created, but no share text is set on it.
        Ware ware = JsonDecoder.jsonToObject(json, Ware.class);
        
        mTvTitle.setText(getString(R.string.win));
        mTvName.setSelected(true);
        Utils.fontOverstriking(mTvName);
        
        mShareUtil = new ShareUtil(mContext);
        if (ware != null)
        {
            mImageLoader.displayImage(ware.getImage(), mIvIcon, mOptions);
            mTvName.setText(ware.getName());
            // The share text is the first string, then the ware name, then the second string,
            // joined with no separators.
            mShareUtil.setShareText(getString(R.string.share_text_free_pai1) + ware.getName() + getString(R.string.share_text_free_pai2));
        }
        
        // Remind the user to fill in a delivery address
        if (Constants.CACHE.ACCOUNT.getAddress() == null || Constants.CACHE.ACCOUNT.getAddress().isEmpty())
        {
            // A null address and an empty address both count as missing. Constants.CACHE.ACCOUNT
            // itself must be non-null here.
            showTextDailog(getString(R.string.prompt), getString(R.string.set_address));
        }
    }

    @Override
    public void initListener()
    {
        mIvFriend.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mIvTencent.setOnClickListener(this);
        mIvZone.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    

    @Override
    public void onClick(View v)
    {
        // Views with other ids fall through and do nothing. Each case relies on initDatas having
        // already created mShareUtil.
        switch(v.getId())
        {
            case R.id.iv_friend_win:
                mShareUtil.shareWeiXinCircle();
                break;

            case R.id.iv_sina_win:
                mShareUtil.shareSinaWeibo();
                break;

            case R.id.iv_tencent_win:
                mShareUtil.shareTencentWeibo();
                break;

            case R.id.iv_zone_win:
                mShareUtil.shareQZone();
                break;
        }
    }
}
