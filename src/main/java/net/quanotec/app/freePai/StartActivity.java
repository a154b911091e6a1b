/*
 * Shows a first-launch welcome pager of three images. Tapping the third image closes the screen
 * and saves first_start as false in the "data" preferences. Back presses are ignored, so the last
 * page is the only way out.
 */
package net.quanotec.app.freePai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import net.quanotec.app.freePai.adapter.StartAdapter;

/**
 * 开机欢迎界面
 */
public class StartActivity extends Activity {

	private SharedPreferences mPreferences;
	private StartAdapter mStartAdapter;
	private ViewPager mViewPager;
	private int[] mImages = new int[] { R.drawable.start_1_1, R.drawable.start_1_2, R.drawable.start_1_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		initViews();

		initDatas();
	}

	private void initViews() {
		mPreferences = getSharedPreferences("data", Context.MODE_APPEND);

		mViewPager = (ViewPager) findViewById(R.id.vp_start);
		mStartAdapter = new StartAdapter(this) {
			@Override
			public void onClickPosition(ImageView convertView, int position) {
				// Position 2 is the last of the three images.
				if (position == 2) {
					StartActivity.this.finish();
					// commit writes the flag synchronously before the method returns.
					mPreferences.edit().putBoolean("first_start", false).commit();
				}
			}
		};
	}

	private void initDatas() {
		mStartAdapter.setData(mImages);
		mViewPager.setAdapter(mStartAdapter);
	}

	/**
	 * Left empty so back cannot skip the welcome pages.
	 */
	@Override
	public void onBackPressed() {

	}

}
