/*
 * Picks one image for upload. onCreate sends a user without both login values in ACache to
 * LoginActivity and closes. Otherwise it offers a gallery pick (request 2) or a camera capture
 * into filePath (request 1). onActivityResult turns either result into a file path, passes it to
 * UploadImageActivity as the path extra, and then closes.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.ACache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 快拍：拍照或从相册选一张，交给UploadImageActivity上传（与FifthActivity的拍照弹窗同一个布局和路径）。
 * 未登录时先去登录。
 */
public class TkpicActivity extends Activity {
	private String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
	public String filePath = Environment.getExternalStorageDirectory() + "/my_camera/tmp.jpg";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ACache mCache = ACache.get(this);
		// Both JSESSIONID and the remember-me value must be non-empty. The return stops the layout
		// from being set on a finishing activity.
		if (TextUtils.isEmpty(mCache.getAsString(spring)) || TextUtils.isEmpty(mCache.getAsString("JSESSIONID"))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.pop_photo);
		findViewById(R.id.photoImag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 2：从相册选
				startActivityForResult(intent, 2);
			}
		});
		findViewById(R.id.photoTake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File photo = new File(filePath);
				// Creates the directory if needed so the camera can write to the fixed path.
				photo.getParentFile().mkdirs();
				//如果文件已存在删除文件，重拍
				photo.delete();
				Intent intent_ca = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent_ca.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				// 1：拍照
				startActivityForResult(intent_ca, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture leaves the screen open and starts no upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = filePath;
		// The camera result always uses filePath. The gallery result is resolved from the returned
		// content URI.
		if (requestCode == 2) {
			picPath = getAbsolutePath(data.getData());
		}
		Intent intent_u = new Intent(this, UploadImageActivity.class);
		intent_u.putExtra("path", picPath);
		startActivity(intent_u);
		finish();
	}

	/**
	 * 相册返回的content uri转成文件路径，查不到时为null。
	 */
	public String getAbsolutePath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		// With no cursor, null is returned, and the caller passes it on as the path.
		if (cursor == null) {
			return null;
		}
		cursor.moveToFirst();
		String res = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return res;
	}
}
