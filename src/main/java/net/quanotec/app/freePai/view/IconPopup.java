/*
 * Photo picker for the account icon. A button click first names a timestamped JPEG file and checks
 * for the SD card, then asks the camera to save into that file or opens the gallery. The host
 * passes each result to getStartPhotoZoom, which sends both sources to a square crop and writes
 * the returned bitmap under the chosen name, storing the path in Constants.IMAGE_PATH. The file
 * name and camera Uri are static, so onClick must run before results arrive and every instance
 * shares them.
 */
package net.quanotec.app.freePai.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.common.Constants;

public class IconPopup extends BasePopup
{
	/**
	 * The three request codes let getStartPhotoZoom tell the camera, gallery and crop results
	 * apart.
	 */
	private static final int REQUEST_CODE_CAMERA = 1111;
	private static final int REQUEST_CODE_GALLERY = 2222;
	// 裁剪（接受Intent）
	private static final int REQUEST_CODE_CROP = 3333;
	// 裁剪
	private static final int CROP = 200;
	private static String mImageName;
	private static Uri mUri;
	
	public IconPopup(Context context)
	{
		super(context);
		setContentView(R.layout.icon_popup);
		Button btnPicture = (Button) getContentView().findViewById(R.id.tv_picture);
		btnPicture.setOnClickListener(mClickListener);
		Button btnCamera = (Button) getContentView().findViewById(R.id.tv_camera);
		btnCamera.setOnClickListener(mClickListener);
	}
	
	/**
	 * 
	 * 处理拍照、相册与裁剪的返回结果
	 * 
	 * @param requestCode 请求码
	 * @param data 返回的数据
	 */
	public void getStartPhotoZoom(int requestCode, Intent data)
	{
		// Camera results come from the saved file at mUri rather than from data, so data may be
		// null there; gallery results need data.
		switch (requestCode)
		{
		// 相机
				case REQUEST_CODE_CAMERA:
					startPhotoZoom(mUri);
					break;
				// 相册
				case REQUEST_CODE_GALLERY:
					startPhotoZoom(data.getData());
					break;
				case REQUEST_CODE_CROP:
					if (data != null)
				{
						setPicToView(data);
					}
					break;
					
		}
	}
	
	/**
	 * 
	 * 裁剪
	 * 
	 * @param uri 图片地址
	 */
	private void startPhotoZoom(Uri uri)
	{
		// Asks for a 1:1 crop at 200 x 200, with return-data set so the bitmap comes back in the
		// result's "data" extra that setPicToView reads.
		Intent intentPic = new Intent("com.android.camera.action.CROP");
		intentPic.setDataAndType(uri, "image/*");
		intentPic.putExtra("crop", "true");
		intentPic.putExtra("aspectX", 1);
		intentPic.putExtra("aspectY", 1);
		intentPic.putExtra("outputX", CROP);
		intentPic.putExtra("outputY", CROP);
		intentPic.putExtra("return-data", true);
		intentPic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intentPic.putExtra("noFaceDetection", true);
		intentPic.putExtra("scale", true);
		startActivityForResult(intentPic, REQUEST_CODE_CROP);
	}
	
	/**
	 * 
	 * 保存裁剪后的图片到本地
	 * 
	 * @param picdata 裁剪返回的数据
	 */
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap photo = extras.getParcelable("data");
			
			// The path becomes null if writing fails.
			Constants.IMAGE_PATH = write(photo);
		}
		
	}
	
	private byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG at full quality.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	private String write(Bitmap bm)
	{
		String path = null;
		
		File dirFile = new File(Constants.getSDPath());
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		// Reuses the name chosen in onClick, so the camera file gets overwritten by its crop.
		File pictureFile = new File(Constants.getSDPath(), mImageName);
		
		try
		{
			FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(Bitmap2Bytes(bm));
			fos.flush();
			fos.close();
			path = pictureFile.getPath();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Returns null on any exception, after printing its stack trace.
		return path;
		
	}
	
	public void onClick(View v)
	{
		// A new name is made on each click, even when no SD card is found.
		mImageName = "FREEPAI_ICON_" + System.currentTimeMillis() + ".jpg";// 照片命名
		String sdcardTempFilePath = Constants.getSDPath();// 获取路径
		if (!Constants.isExistSD())
		{
			showToast(R.string.no_sdcard);
		}
		else
		{
			super.onClick(v);
			switch (v.getId())
			{
				// The tv_picture button opens the camera and tv_camera opens the gallery.
				case R.id.tv_picture:
					// 照片存放位置
					File sdcardTempFile = new File(sdcardTempFilePath, mImageName);
					mUri = Uri.fromFile(sdcardTempFile);
					// 相机
					Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentImage.addCategory(Intent.CATEGORY_DEFAULT);
					intentImage.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
					startActivityForResult(intentImage, REQUEST_CODE_CAMERA);
					break;
				case R.id.tv_camera:
					Intent intentPick = new Intent(Intent.ACTION_PICK);
					// 全局图片路径
					intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// 相册
					startActivityForResult(intentPick, REQUEST_CODE_GALLERY);
					break;
			}
		}
	}
}
