/*
 * Lets the user pick a province and a city from two spinners that are filled from XML resources,
 * plus a free-text detail line, and writes the result into the cached account. The province names
 * map to keys, and each key maps to a list of cities, so choosing a province rebuilds the city
 * spinner. setAddress pre-selects entries from an existing address. mText carries whatever part of
 * that address is still unmatched.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.utils.XMLReader;

public class AddressPopup extends BasePopup {
	private ClearEditText mEtAddress;
	private Spinner mSpinnerProvince , mSpinnerCity;
	private Button mBtnSure;
	private List<String> mProvinces,mCities;
	/**
	 * mText starts empty so the city-matching loop matches nothing and clears the detail field
	 * when setAddress was never called.
	 */
	private String mProvince,mCity,mText = "";
	private Map<String,String> mXmlProvinces;
	private Map<String, List<String>> mXmlCity;
	private ArrayAdapter<String> mAdapterProvince,mAdapterCity;

	public AddressPopup(Context context) {
		super(context);
		setContentView(R.layout.address_popup);
		mSpinnerProvince = (Spinner) getContentView().findViewById(R.id.sp_province);
		mSpinnerCity = (Spinner) getContentView().findViewById(R.id.sp_city);
		mEtAddress = (ClearEditText) getContentView().findViewById(R.id.tv_address);
		mBtnSure = (Button) getContentView().findViewById(R.id.sure);
		mSpinnerProvince.setOnItemSelectedListener(mSelectedListener);
		mSpinnerCity.setOnItemSelectedListener(mSelectedListener );
		mBtnSure.setOnClickListener(this.mClickListener );
		mBtnSure.setGravity(Gravity.CENTER);
		// 读取城市
		mXmlCity = XMLReader.getXMLCity(context, R.xml.cities);
		// 读取省市
		mXmlProvinces = XMLReader.getXMLProvinces(context, R.xml.provinces);
		// 省市
		mProvinces = new ArrayList<String>();
		// Spinner order follows the key-set iteration order of the map XMLReader returns.
		for (String province : mXmlProvinces.keySet()) {
			mProvinces.add(province);
		}
		mAdapterProvince = new ArrayAdapter<String>(context,R.layout.spinner_item,mProvinces);
		mAdapterProvince.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		mSpinnerProvince.setAdapter(mAdapterProvince);
	}
	
	// 设置地址
	public void setAddress(String address){
		if (address != null){
			mText = address;
			// Every province found in the address is stripped from mText, and the last match stays
			// selected. Example: "ProvCityRoad 5" selects Prov and leaves "CityRoad 5"; the city
			// step happens when the spinner reports the selection to mSelectedListener.
			for (int i = 0; i < mProvinces.size(); i++) {
				String province = mProvinces.get(i);
				if (address.contains(province)) {
					mSpinnerProvince.setSelection(i);
					mText = mText.replace(province, "");
				}
			}
		}
	}
	
	 private OnItemSelectedListener mSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
			String none = getString(R.string.none_choose);
			switch (parent.getId()) {
			case R.id.sp_province:// 省份
				mProvince = mSpinnerProvince.getItemAtPosition(pos).toString();
				if (!mProvince.equals(none)){
					// Two-step lookup: name to key, then key to city list; a missing name or key
					// gives null and leaves the city spinner as it was.
					mCities = mXmlCity.get(mXmlProvinces.get(mProvince));
					if (mCities != null){
						mAdapterCity = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, mCities);
						mAdapterCity.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
						mSpinnerCity.setAdapter(mAdapterCity);
						// Continuing the example, the city found in "CityRoad 5" is selected and
						// removed, so the detail field receives "Road 5".
						for (int i = 0; i < mCities.size(); i++) {
							String city = mCities.get(i);
							if (mText.contains(city)){
								mSpinnerCity.setSelection(i);
								mText = mText.replace(city, "");
							}
						}
						mEtAddress.setText(mText);
					}
				}
				break;
				
			case R.id.sp_city:// 城市
				// A city is recorded only once a real province is chosen; otherwise mCity keeps
				// its previous value.
				if (mProvince != null && !mProvince.equals(none)) 
					mCity = mSpinnerCity.getItemAtPosition(pos).toString();
				break;
			}
			if (view.getId() == R.id.sp_city ) 
				dismiss();
			// Shows the popup again against the view it was last shown for, so its position is
			// computed anew after each selection.
			showAtLocation(getParent());
		}
		public void onNothingSelected(AdapterView<?> arg0) { }
	};
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sure:// 确定
			String none = getString(R.string.none_choose);
			// A spinner left at none clears the address: empty, so the update can send it and the
			// profile shows it as not set.
			if (mProvince.equals(none) || mCity.equals(none)) {
				((Button)getParent()).setText(getString(R.string.mailing_address));
				Constants.CACHE.ACCOUNT.setAddress("");
				Constants.CACHE.ACCOUNT.setCity("");
			} else {
				String detail = mEtAddress.getText().toString();
				// Example: "P", "C" and detail "Road 5" give "PCRoad 5", which is shown after the
				// label and saved as the address, with the province saved as the city.
				String address = mProvince + mCity + (detail != null && !detail.isEmpty() ? detail : "" );
				((Button)getParent()).setText(getString(R.string.mailing_address) + "："+address);
				
				Constants.CACHE.ACCOUNT.setAddress(address);
				Constants.CACHE.ACCOUNT.setCity(mProvince);
			}
			break;
		}
	}
}
