/*
 * Binds scheduled recording tasks to rows showing the recording length in its largest whole unit,
 * start time, repeat days, tag and an on/off switch. The callbacks passed to the constructor are
 * attached to every row: the row layout and the switch carry the VideoRecordTask as tag, while the
 * delete checkbox carries its position, so the caller's handlers can find the item. In edit mode
 * the delete checkbox is shown with its checked state taken from the static selection map, which
 * each new adapter replaces and fills with false for every position. Enabled one-shot tasks whose
 * end time has passed are shown grayed, with their switch turned off and disabled.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;
import com.meldelin.app.ivycamera.entity.device.VideoRecordTask;
import com.meldelin.app.ivycamera.entity.device.WeekDaySwitch;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频录制列表适配器
 * 
 */
public class VideoRecordListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<VideoRecordTask> list;
	private Context mContext;
	/**
	 * Read only in getView, so after setEdit the list must be redrawn for the checkboxes to appear
	 * or hide.
	 */
	private boolean isEdit=false;

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	private CustomSwitch.OnChangedListener onChanngedListener;
	private View.OnLongClickListener onLongClickListener;
	private View.OnClickListener onClickListener;	
	/**
	 * Static, so it is shared by all instances: constructing another adapter discards the
	 * selections of the previous one. Keys are row positions.
	 */
	private static Map<Integer, Boolean> isSelected;
    private CompoundButton.OnCheckedChangeListener onCheckedChangesListener;
	public VideoRecordListAdapter(ArrayList<VideoRecordTask> list,
			Context context,CustomSwitch.OnChangedListener onChanngedListener,View.OnLongClickListener onLongClick,View.OnClickListener onClick,CompoundButton.OnCheckedChangeListener onChecekedChangesListener) {
		this.list = list;
		this.onChanngedListener= onChanngedListener;
		this.inflater = LayoutInflater.from(context);
		this.mContext=context;
		this.onLongClickListener=onLongClick;
		this.onClickListener =onClick;
		this.onCheckedChangesListener=onChecekedChangesListener;
		 isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initData();
	}
	/**
	 * Puts a false entry for each position present at construction; getView unboxes the entry for
	 * its position in edit mode, so every shown position needs one.
	 */
	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_video_recorda, null);
			holder = new ViewHolder();
			holder.layout_update_device = (RelativeLayout) convertView
					.findViewById(R.id.rl_layout_update_device);
			holder.iv_delete_tag = (CheckBox) convertView
					.findViewById(R.id.iv_delete_video_tag);
			holder.tv_video_record_len = (TextView)convertView.findViewById(R.id.tv_hour);
			holder.tv_video_record_unit =(TextView)convertView.findViewById(R.id.tv_time_tag);
			holder.tv_video_record_time =(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_video_record_week=(TextView)convertView.findViewById(R.id.tv_week);
			holder.list_switch = (CustomSwitch) convertView.findViewById(R.id.list_switch);			
			holder.tv_video_tag = (TextView) convertView.findViewById(R.id.tv_title);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoRecordTask taskModel = list.get(position);
		holder.layout_update_device.setTag(taskModel);
		holder.layout_update_device.setOnClickListener(onClickListener);		
		holder.layout_update_device.setOnLongClickListener(onLongClickListener);
		holder.iv_delete_tag.setOnClickListener(onClickListener);
		// The position tag tells the checked-change listener which entry of the selection map to
		// update; because the listener is attached before setChecked below, it is also called when
		// restoring the stored state changes the box.
		holder.iv_delete_tag.setTag(position);
		holder.iv_delete_tag.setOnCheckedChangeListener(onCheckedChangesListener);

		if (isEdit()) {
			holder.iv_delete_tag.setVisibility(View.VISIBLE);
			holder.iv_delete_tag.setChecked(getIsSelected().get(position));			
		} else {
			holder.iv_delete_tag.setVisibility(View.GONE);
		}
		holder.tv_video_record_len.setText(getDisplayLength(taskModel.getTaskContent()));
		holder.tv_video_record_unit.setText(getDisplayUnit(taskModel.getTaskContent()));
		holder.tv_video_record_time.setText(DateUtil4Camera.formatDisplayShortTime(taskModel.getTaskContent().getTime()));
		holder.tv_video_tag.setText(taskModel.getTag());
		
		/**
		 * 只有重复任务才显示星期几
		 */
		holder.tv_video_record_week.setText(getDisplayWeek(taskModel.getTaskContent()));
		//设置按钮开关状态
		holder.list_switch.setChecked(taskModel.getTaskContent().isEnable(),false);
		
		holder.list_switch.setTag(taskModel);
		holder.list_switch.setOnChangedListener(onChanngedListener);
		
		if (taskModel.getTaskContent().isEnable()) {
			// The end is the start time in milliseconds plus the length in seconds times 1000; for
			// example a one-shot task starting at 10:00 with length 1800 ends at 10:30, so after
			// 10:30 it is grayed and its switch locked off.
			if (!taskModel.getTaskContent().isRepeat()&&(taskModel.getTaskContent().getTime().getTime()+taskModel
					.getTaskContent().getLen()*1000)<new Date().getTime()) {
				holder.tv_video_record_len.setTextColor(Color.GRAY);
				holder.tv_video_record_unit.setTextColor(Color.GRAY);
				holder.tv_video_record_time.setTextColor(Color.GRAY);
				holder.tv_video_record_week.setTextColor(Color.GRAY);
				holder.list_switch.setChecked(false,false);
				holder.list_switch.setEnabled(false);
				holder.tv_video_record_len.getPaint().setFakeBoldText(false);
				holder.tv_video_record_unit.getPaint().setFakeBoldText(false);
			} else {
				holder.tv_video_record_len.setTextColor(Color.BLACK);
				holder.tv_video_record_unit.setTextColor(Color.BLACK);
				holder.tv_video_record_time.setTextColor(Color.BLACK);				
				holder.tv_video_record_week.setTextColor(Color.BLACK);
				holder.list_switch.setChecked(true,false);
				holder.list_switch.setEnabled(true);	
				holder.tv_video_record_len.getPaint().setFakeBoldText(true);
				holder.tv_video_record_unit.getPaint().setFakeBoldText(true);
			}
		} else {			
			// Disabled tasks keep the switch enabled, so they can still be switched back on.
			holder.list_switch.setEnabled(true);
			holder.tv_video_record_len.setTextColor(Color.GRAY);
			holder.tv_video_record_unit.setTextColor(Color.GRAY);
			holder.tv_video_record_time.setTextColor(Color.GRAY);
			holder.tv_video_record_week.setTextColor(Color.GRAY);
			holder.tv_video_record_len.getPaint().setFakeBoldText(false);
			holder.tv_video_record_unit.getPaint().setFakeBoldText(false);
		}

		return convertView;
	}

	/**
	 * Returns the only-once text unless the task repeats and its weekday set exists with a
	 * non-empty string form, in which case the set's display string is used.
	 */
	private String getDisplayWeek(RecordTaskContent taskModel) {
		String weekDay=mContext.getString(R.string.only_once);
		WeekDaySwitch weeks = taskModel.getWeekday();
		if (taskModel.isRepeat()&&weeks!=null&&!TextUtils.isEmpty(weeks.toString())) {
			weekDay=weeks.toDisplayString();
		}
		return weekDay;
	}
	/*
	 * 获取录制时长显示值
	 */
	private String getDisplayLength(RecordTaskContent model){
		String displayResult;
		long timeValue=model.getLen();	
		if (timeValue > 0) {
			if (0 == timeValue % 3600) {
				displayResult = String.valueOf(timeValue / 3600);
			}else if (0 == timeValue % 60) {
				displayResult = String.valueOf(timeValue / 60);
			}else {
				displayResult = String.valueOf(timeValue);
			}
		}else {
			displayResult = "0";
		}
		return displayResult;
	}
	/*
	 * 获取录制时长显示单位
	 */
	private String getDisplayUnit(RecordTaskContent model){
		String displayResult;
		long timeValue=model.getLen();	
		if (timeValue > 0) {
			if (0 == timeValue % 3600) {
				displayResult ="H";
			}else if (0 == timeValue % 60) {
				displayResult = "Min";
			}else {
				displayResult = "Sec";
			}
		}else {
			displayResult = "Sec";
		}
		return displayResult;
	}
	static class ViewHolder {
		TextView tv_video_record_len;
		TextView tv_video_tag;//标签
		TextView tv_video_record_unit; //小时，分钟，秒
		TextView tv_video_record_time;// 时间
		TextView tv_video_record_week;// 星期
		RelativeLayout layout_update_device;
		CheckBox iv_delete_tag;
		CustomSwitch list_switch;
	}
	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	/**
	 * Replaces the map shared by all instances; getView in edit mode needs an entry for every
	 * position shown.
	 */
	public static void setIsSelected(Map<Integer, Boolean> isSelected) {
		VideoRecordListAdapter.isSelected = isSelected;
	}
}
