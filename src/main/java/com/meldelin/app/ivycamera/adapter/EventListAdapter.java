/*
 * Feeds a list view with alarm and device event rows: a picture, the device name, the alarm type,
 * the title and the time, plus a delete icon shown only in edit mode. The picture, the whole row
 * and the delete icon all get the same click listener, and each is tagged with its EventInfo. The
 * listener can therefore tell them apart by view and read the event from the tag. The row also
 * gets the long-click listener. setIsEdit only stores the flag, and rows pick it up when they are
 * next drawn.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.ui.RoundedImageView;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;

import java.util.ArrayList;
import java.util.Date;

/**
 * The event information list adapter.
 * 
 */
public class EventListAdapter extends BaseAdapter {

	public static final int DELETE_CLICK = 1000;
	/**
	 * Caller-owned list read directly by getCount, getItem and getView; rows reflect changes only
	 * when redrawn.
	 */
	private ArrayList<EventInfo> list;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private boolean isEdit;
	private View.OnLongClickListener longListener;
	private View.OnClickListener onItemClick;
	/**
	 * Captured once at construction, so isToday keeps comparing against that day for the adapter's
	 * whole lifetime.
	 */
	private Date today;
	Drawable drawable = IPCApplication.getInstance().getResources().getDrawable(R.drawable.new_alert);
	public boolean isEdit() {
		return isEdit;
	}

	public EventListAdapter(ArrayList<EventInfo> list,
			Context context, View.OnLongClickListener listener,
			IAccountManager accountManager, View.OnClickListener onItemClick) {
		this.today = new Date();
		this.list = list;
		this.longListener = listener;
		this.inflater = LayoutInflater.from(context);
		this.onItemClick = onItemClick;
		this.mContext = context;
		// Empty or failed picture URLs fall back to the device icon, and loaded pictures are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.device_icon)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.device_icon)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	private Context mContext;
	public void setIsEdit (boolean isEdit) {
		this.isEdit = isEdit;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_event_info, null);
			holder = new ViewHolder();

			holder.rl_push_event_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_push_event_item);
			holder.img_event_pic = (RoundedImageView) convertView
					.findViewById(R.id.img_event_pic);
			holder.tv_device_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			holder.tv_alarm_msg = (TextView) convertView
					.findViewById(R.id.tv_alarm_msg);
			holder.tv_alarm_type = (TextView) convertView
					.findViewById(R.id.tv_alarm_type);
			
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_left);
			holder.tv_event_time = (TextView) convertView
					.findViewById(R.id.tv_event_time);
			holder.img_event_del = (ImageView) convertView
					.findViewById(R.id.img_event_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventInfo model = list.get(position);
		holder.img_event_pic.setTag(model);
		holder.img_event_pic.setOnClickListener(onItemClick);
		holder.rl_push_event_item.setTag(model);
		holder.rl_push_event_item.setOnClickListener(onItemClick);
		holder.rl_push_event_item.setOnLongClickListener(longListener);

		// Stops any load still running for a recycled row, so an earlier row's picture cannot
		// replace this one.
		ImageLoader.getInstance().cancelDisplayTask(holder.img_event_pic);
		// Boolean.TRUE.equals treats a null upload status as not uploaded. Without an uploaded
		// picture, the row shows a fixed icon picked by alarm type code, with the device icon for
		// codes not listed here.
		if (Boolean.TRUE.equals(model.getUpload_status()) && !TextUtils.isEmpty(model.getImage_url())) {
			ImageLoader.getInstance().displayImage(model.getImage_url(), holder.img_event_pic, imageOptions,
					imageLoaderListener);
		} else {
			if (model.getAlarm_type() == 3) {
				holder.img_event_pic.setImageResource(R.drawable.icon_sdka);
			} else if (model.getAlarm_type() == 2) {
				holder.img_event_pic.setImageResource(R.drawable.icon_shebeishengji);
			} else if (model.getAlarm_type() == 4) {
				holder.img_event_pic.setImageResource(R.drawable.device_icon);
			} else if (model.getAlarm_type() == 7) {
				holder.img_event_pic.setImageResource(R.drawable.icon_hujiao);
			} else {
				holder.img_event_pic.setImageResource(R.drawable.device_icon);
			}
		}
		
		// Alarm type 1 is drawn in dark grey (RGB 51,51,51) and every other type in light grey
		// (RGB 157,157,157). Both branches set the colour, so a recycled row never keeps the
		// previous row's colour.
		if(model.getAlarm_type() == 1) {
			holder.tv_alarm_type.setTextColor(Color.argb(255, 51, 51, 51));
			holder.tv_type.setTextColor(Color.argb(255, 51, 51, 51));
		} else {
			holder.tv_alarm_type.setTextColor(Color.argb(255, 157, 157, 157));
			holder.tv_type.setTextColor(Color.argb(255, 157, 157, 157));
		}

		holder.img_event_del.setTag(model);
		holder.img_event_del.setOnClickListener(onItemClick);
		// An empty stored device name falls back to the name ActivityUtil derives from dev_id.
		if (TextUtils.isEmpty(model.getDevName())) {
			holder.tv_device_name.setText(ActivityUtil.getDeviceName(model
					.getDev_id()));
		} else {
			holder.tv_device_name.setText(model.getDevName());
		}
		holder.tv_alarm_type.setText(model.getAlarmTypeShow());
		
		if (model.getUpload_status() != null && model.getUpload_status()) {
			holder.tv_alarm_msg.setText(model.getTitle());
		} else {
			holder.tv_alarm_msg.setText(model.getTitle());
		}
		
		// Visibility is set on every bind because a recycled row may still carry the other edit
		// state.
		if(isEdit) {
			holder.img_event_del.setVisibility(View.VISIBLE);
		} else {
			holder.img_event_del.setVisibility(View.GONE);
		}
		
		if (isToday(model.getDisplayTime())) {
			holder.tv_event_time.setText(DateUtil4Camera.formatDisplayShortDatetime(model.getDisplayTime()));
		} else {
			holder.tv_event_time.setText(DateUtil4Camera.formatDisplayShortDatetime(model.getDisplayTime()));
		}
		
		
		// The long-click listener is registered on the root row view as well as on
		// rl_push_event_item.
		convertView.setOnLongClickListener(longListener);
		return convertView;
	}
	
	/**
	 * Compares calendar year, month and day through the Date getters in the default time zone. So
	 * 23:59 on one day and 00:01 on the next count as different days even though they are two
	 * minutes apart.
	 */
	private boolean isToday(Date now) {
		return now.getYear() == today.getYear() && now.getMonth() == today.getMonth()
				&& now.getDate() == today.getDate();
	}

	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_event_pic);
			// Only apply the bitmap if the recycled view still shows the event it was loaded for
			EventInfo model = (EventInfo) imageView.getTag();
			// Compares the reported URI with the URL of the event currently tagged on the view,
			// and a null tag or URL skips the update.
			if (model != null && model.getImage_url() != null && model.getImage_url().equals(imageUri)) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Holds a row's child views, so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		RelativeLayout rl_push_event_item;
		RoundedImageView img_event_pic;
		TextView tv_device_name;
		TextView tv_alarm_msg;
		TextView tv_alarm_type;
		TextView tv_type;
		TextView tv_event_time;
		ImageView img_event_del;
	}

}
