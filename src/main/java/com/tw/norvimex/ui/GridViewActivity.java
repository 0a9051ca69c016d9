/*
 * Shows a grid holding one thumbnail, made from a fixed image path on external storage, through a
 * ThumbnailAdapter; down() only notifies the adapter's observers that its current list changed.
 */
package com.tw.norvimex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.tw.norvimex.adapter.Photo;
import com.tw.norvimex.adapter.ThumbnailAdapter;
import com.tw.norvimex.util.MyThumbnailUtil;
import com.meldelin.app.ivycamera.R;

public class GridViewActivity extends Activity {
	private GridView mThumbnailView;
	private ThumbnailAdapter mAdapter;
	private  int[] dataFlower = new int[]{
			R.drawable.a01_pre, R.drawable.about, R.drawable.above_shadow, R.drawable.bg,
			R.drawable.bg_auth_user_list_normal, R.drawable.below_shadow, R.drawable.bg_button_disabled,
			R.drawable.bg_button_kaishi_pre, R.drawable.bg_button_zanting, R.drawable.bg_dialog_down_circular,
			R.drawable.bg_color_dialog, R.drawable.bg_dialog_left, R.drawable.bg_drawer, R.drawable.bg_alarm_setting,
			R.drawable.bg_alarm_videotaping, R.drawable.bg_auth_msg_action, R.drawable.bg_auth_user_list_delete,
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		
		mThumbnailView = (GridView) findViewById(R.id.gridview_thumbnail);
		mAdapter = new ThumbnailAdapter(this.getApplicationContext());
		
		Photo photo = new Photo();
		String fileName = "/sdcard/yunfile/hk.jpg";
		photo.setFilename(fileName);
		// Requests a 96 by 96 thumbnail of that file and stores it on the Photo along with its
		// file name.
		photo.setBm(MyThumbnailUtil.getImageThumbnail(fileName, 96, 96));
		
		mAdapter.addPhoto(photo);
		// The adapter is set after the photo is added, so the grid's first layout already has that
		// entry.
		mThumbnailView.setAdapter(mAdapter);
		
	}
	
	public void down(View v) {
		mAdapter.notifyDataSetChanged();
	}

}
