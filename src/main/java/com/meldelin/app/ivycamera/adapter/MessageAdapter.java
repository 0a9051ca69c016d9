/*
 * Renders a list of MessageInfo entries as rows with an icon, an unread dot, a device name or
 * alias, alarm text and a time. Each row's click area carries its MessageInfo as a tag and
 * forwards taps and long presses to the listeners given at construction. Remote icons load through
 * the shared Universal Image Loader instance with memory and disk caching, and built-in drawables
 * are used when no icon URL is set or loading fails.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.ui.RoundedImageView;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;

import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	private ArrayList<MessageInfo> mData;
	private OnClickListener mListener;
	private Context mContext;
	private LayoutInflater mInflater;
	private OnLongClickListener mLongListener;
	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view.findViewById(R.id.img_event_pic)).setImageBitmap(loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(0)
			.showImageForEmptyUri(R.drawable.icon_shexiangji)
			.showImageOnFail(R.drawable.icon_shexiangji)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();
	/**
	 * Captured once at construction, so isToday compares against the day the adapter was created,
	 * not the current day.
	 */
	private Date today = new Date();
	
	public MessageAdapter(ArrayList<MessageInfo> data, OnClickListener listener, Context context, OnLongClickListener longListener) {
			mData = data;
			mListener = listener;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mLongListener = longListener;

	}
	
	static class ViewHolder {
		RelativeLayout rl_push_event_item;
		RoundedImageView img_event_pic;
		ImageView iv_dot;
		TextView tv_message;
		TextView tv_time;
		TextView tv_detail;
		ImageView iv_line;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_message_info, null);
			holder = new ViewHolder();
			holder.rl_push_event_item = (RelativeLayout)convertView.findViewById(R.id.rl_push_event_item);
			holder.img_event_pic = (RoundedImageView)convertView.findViewById(R.id.img_event_pic);
			holder.tv_message = (TextView)convertView.findViewById(R.id.tv_message);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.iv_dot = (ImageView)convertView.findViewById(R.id.iv_dot);
			holder.tv_detail = (TextView)convertView.findViewById(R.id.tv_detail);
			holder.iv_line = (ImageView)convertView.findViewById(R.id.iv_line);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo model = mData.get(position);
		
		// The tag lets mListener and mLongListener find which message the tapped row shows.
		holder.rl_push_event_item.setTag(model);
		holder.rl_push_event_item.setOnClickListener(mListener);
		holder.rl_push_event_item.setOnLongClickListener(mLongListener);
		// Cancels any load still pending for a recycled image view, so an earlier row's picture
		// cannot arrive after this row is bound.
		ImageLoader.getInstance().cancelDisplayTask(holder.img_event_pic);
		if(!TextUtils.isEmpty(model.getIcon())){
			ImageLoader.getInstance().displayImage(model.getIcon(), holder.img_event_pic, imageOptions, imageLoaderListener);
		}else if(TextUtils.isEmpty(model.getAlarmTypeShow())){
			holder.img_event_pic.setImageResource(R.drawable.icon_yonghu);
		}else{
			holder.img_event_pic.setImageResource(R.drawable.icon_shexiangji);
		}
		
		if (model.isRead()) {
			holder.iv_dot.setVisibility(View.GONE);
		}else{
			holder.iv_dot.setVisibility(View.VISIBLE);
		}
		// An empty alarm type shows a fixed prompt string instead.
		if(TextUtils.isEmpty(model.getAlarmTypeShow())){
			holder.tv_detail.setText(Utils.getString(R.string.please_use_device));
		}else {
			holder.tv_detail.setText(model.getAlarmTypeShow());
		}
		// Messages from the same calendar day as today show only a short time; messages from other
		// days show date and time.
		if (isToday(model.getDisplayTime())) {
			holder.tv_time.setText(DateUtil4Camera.formatDisplayShortTime(model.getDisplayTime()));
		}else{
			holder.tv_time.setText(DateUtil4Camera.formatDisplayShortDatetime(model.getDisplayTime()));
		}
		
		if (TextUtils.isEmpty(model.getAlias())) {
			holder.tv_message.setText(ActivityUtil.getDeviceName(model.getDev_id()));
		} else {
			holder.tv_message.setText(model.getAlias());
		}
		
		// The separator line shows on every row while the list holds two or more messages and is
		// hidden when only one remains.
		if (mData.size() > 1) {
			holder.iv_line.setVisibility(View.VISIBLE);
		}else{
			holder.iv_line.setVisibility(View.GONE);
		}
		convertView.setOnLongClickListener(mLongListener);
		return convertView;
	}
	
	/**
	 * Compares year, month and day of month in the default time zone; the time of day is ignored.
	 */
	private boolean isToday(Date now) {
		return now.getYear() == today.getYear() && now.getMonth() == today.getMonth() && 
				now.getDate() == today.getDate();
	}

}
