/*
 * Binds each UserAuthorityResult in the supplied list to a row showing the user's avatar, the
 * device name given at construction, a user label and an action label chosen by the row's display
 * status. Avatars load asynchronously through the shared ImageLoader using the options below, and
 * any load still pending on a recycled row is cancelled before the new one starts. The click
 * listener supplied from outside is attached only to the action label of accepted rows, which
 * carry their model as tag so the listener can tell which user was clicked.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;
import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;
import com.meldelin.app.ivycamera.entity.device.UserAuthorityResult;

import java.util.ArrayList;

/**
 * 配置摄像头用户权限管理列表适配器
 * 
 */
public class UserAuthorityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<UserAuthorityResult> list;
	private Context mContext;
	/**
	 * Read in getView, so rows already bound keep the listener they were bound with until the list
	 * is redrawn after setClickListener.
	 */
	private View.OnClickListener clickListener;
	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private String devName;
	/**
	 * No placeholder while loading (resource 0), launcher icon when the URI is empty or loading
	 * fails; results are cached in memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(0).showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public UserAuthorityListAdapter(ArrayList<UserAuthorityResult> list,
			Context context, String name) {
		this.list = list;
		this.mContext = context;
		this.devName = name;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Writes a CustomSwitch's checked state into the RecordTaskContent held in its tag and redraws
	 * the list; views of any other type, and switches with any other tag, are ignored.
	 */
	public void onClick(View v) {
		if (v instanceof CustomSwitch) {
			CustomSwitch button = (CustomSwitch) v;

			Object tag = button.getTag();
			if (tag instanceof RecordTaskContent) {
				((RecordTaskContent) tag).setEnable(button.isChecked());

				// 刷新
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_authority, null);
			holder = new MyViewHolder();
			holder.img_head = (ImageView) convertView.findViewById(R.id.imgv);
			holder.tv_cameraName = (TextView) convertView.findViewById(R.id.camera_name_tv);
			holder.tv_authorityInfo = (TextView) convertView.findViewById(R.id.authority_info);
			holder.tv_cancleAuth = (TextView) convertView.findViewById(R.id.tv_recover_user_author);
			
			convertView.setTag(holder);

		} else {		
			holder = (MyViewHolder) convertView.getTag();
		}
		UserAuthorityResult model=list.get(position);
		// Cancels any load still running for this recycled ImageView, so a late result for the row
		// it showed before cannot replace this row's avatar.
		ImageLoader.getInstance().cancelDisplayTask(holder.img_head);
		if(!TextUtils.isEmpty(model.getUserLogo())){
			ImageLoader.getInstance().displayImage(model
					.getUserLogo(), holder.img_head,
					imageOptions,imageLoaderListener);
		}else{
			holder.img_head.setImageResource(R.drawable.ic_launcher);
		}
		holder.tv_cameraName.setText(devName);
		
		// The label uses the user name if present, otherwise the mobile number, falling back to
		// the email when the mobile is empty; the chosen value fills the format argument of the
		// string resource.
		if(!TextUtils.isEmpty(model.getUserName())){
			String temStr= String.format(mContext.getString(R.string.authority_user_list_info), model.getUserName());
			holder.tv_authorityInfo.setText(temStr);
		}else{
			String temStr= String.format(mContext.getString(R.string.authority_user_list_info),TextUtils.isEmpty(model.getMobile())?model.getEmail():model.getMobile());			
			holder.tv_authorityInfo.setText(temStr);
		}
		
		// Accepted rows get the model as tag plus the click listener; pending and rejected rows
		// clear both, so a recycled view does not keep the handler or model of an earlier row, and
		// they show a status text in the normal style.
		if(AuthorityStatus.STATUS_ACCEPT==model.getDisplayStatus()){
			holder.tv_cancleAuth.setTag(model);
			holder.tv_cancleAuth.setOnClickListener(clickListener);
			holder.tv_cancleAuth.setText(mContext.getString(R.string.lift_the_authorization));
		}else if(AuthorityStatus.STATUS_ACCREDIT==model.getDisplayStatus()||AuthorityStatus.STATUS_REJECT==model.getDisplayStatus()){
						
			holder.tv_cancleAuth.setTag(null);
			holder.tv_cancleAuth.setOnClickListener(null);			
			holder.tv_cancleAuth.setText(AuthorityStatus.STATUS_ACCREDIT==model.getDisplayStatus()?mContext.getString(R.string.be_authorising):mContext.getString(R.string.reject_the_authorization));
			holder.tv_cancleAuth.setTextAppearance(mContext, R.style.auth_user_list_normal);
			holder.tv_cancleAuth.setBackgroundResource(R.drawable.bg_auth_user_list_normal);
		}
		return convertView;
	}

	static class MyViewHolder {
		ImageView img_head;		
		TextView tv_cameraName;
		TextView tv_authorityInfo;
		TextView tv_cancleAuth;
	}
	
	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		// findViewById on a view returns that view itself when its id matches, so this sets the
		// bitmap on the ImageView the load was started for.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView)view.findViewById(R.id.imgv)).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
}
