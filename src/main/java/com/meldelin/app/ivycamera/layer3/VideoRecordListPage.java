/*
 * Lists one device's timed recording tasks and edits them. initContent queries the tasks and
 * starts a timezone update task. responseMessage handles replies 2003 (query), 2005 (update) and
 * 2007 (delete), with a separate branch for failed replies. A row switch sends an update built
 * from a copy of the task content. A long press toggles edit mode and the delete bar; the row
 * check box picks the single task held in model, and the delete bar removes it. The add button and
 * a row tap open VideoRecordSettingPage with request code 1, and an OK result re-queries. Row
 * selection lives in the adapter's static map, keyed by list position.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.VideoRecordListAdapter;
import com.meldelin.app.ivycamera.entity.device.DeleteTaskResult;
import com.meldelin.app.ivycamera.entity.device.QueryTaskResult;
import com.meldelin.app.ivycamera.entity.device.RecordTaskContent;
import com.meldelin.app.ivycamera.entity.device.UpdateTaskResult;
import com.meldelin.app.ivycamera.entity.device.VideoRecordTask;
import com.meldelin.app.ivycamera.entity.task.UpdateTimezoneServiceTask;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;
import com.meldelin.app.ivycamera.util.SessionConfig;
import com.meldelin.creative.library.p2p.support.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The adapter is handed this page for all four listener roles, so row switches, taps, long presses
 * and check changes all land here.
 */
public class VideoRecordListPage extends BaseTaskPage implements CustomSwitch.OnChangedListener,
		View.OnLongClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	// 设备录像任务列表
	private ListView layoutDataList;
	// 无数据试图
	private View layoutNoData;
	// 适配器数据列表
	private ArrayList<VideoRecordTask> list;

	private RelativeLayout checkAll;

	private RelativeLayout deleteItem;
	// 临时变量
	VideoRecordTask model;

	private CheckBox checkBox;
	// 适配器
	private VideoRecordListAdapter adapter;
	// 确定要删除的子项数目
	private int checkNum;
	// 删除布局
	private LinearLayout deleteView;
	// 全选标识:true(没有选中),false(选中);
	private boolean isBool = true;

	/**
	 * True after select-all and false after a single-row pick; deletion proceeds only when false.
	 */
	private boolean tag;

	@Override
	protected void clickCustomBtn()
	{
		// Leaves edit mode first, then checks the task limit before opening the setting page;
		// request code 1 matches onActivityResult.
		super.clickCustomBtn();
		if (adapter.isEdit())
		{
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
		}

		// 跳转到 时间录像设置界面
		if (list.size() >= SessionConfig.getInstance().getMaxVideoRecordTaskSize())
		{
			showMessage(Utils.getString(R.string.task_max_promt, SessionConfig.getInstance()
					.getMaxVideoRecordTaskSize()));
		} else
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("device_info", deviceInfo);
			bundle.putSerializable("TASK_ALL_LIST_DATA", list);
			pageManager.startLayer3PageForResult(VideoRecordSettingPage.class, bundle, 1);
		}
	}

	@Override
	// 收到服务返回消息
	protected boolean responseMessage(Message msg)
	{
		// Failed replies: a failed query shows the retry view, a failed update is reverted
		// locally, and a failed delete re-queries to restore any row already removed locally.
		if (!responseMsgAndShowError(msg))
		{
			if (2003 == msg.what)
			{
				showFefreshData(true);
			} else if (2005 == msg.what)
			{
				updateTaskStatus(msg);
			} else if (2007 == msg.what)
			{
				getTaskManager().queryTask(deviceInfo.getDev_id());
			}
			return true;
		} else if (2003 == msg.what)
		{
			// 查询任务
			Object obj = msg.obj;
			if (obj instanceof QueryTaskResult)
			{
				QueryTaskResult result = (QueryTaskResult) obj;
				// The list is refilled in place because the adapter holds this same ArrayList.
				if (!list.isEmpty())
				{
					list.clear();
				}

				if (result.getTaskList() != null)
				{
					list.addAll(result.getTaskList());
				}
				// 装载数据
				boolean isNeedRetry = false;
				// An empty result shows the no-data view; tapping that view re-queries.
				if (list.isEmpty())
				{
					showMessage(getString(R.string.no_data_please_retry));
					isNeedRetry = true;
				}
				showFefreshData(isNeedRetry);

				adapter.notifyDataSetChanged();
			}

			dismissDialog();
		} else if (2005 == msg.what)
		{
			// 更新任务
			Object obj = msg.obj;
			if (obj instanceof UpdateTaskResult)
			{
				UpdateTaskResult result = (UpdateTaskResult) obj;

				if (result.isOK())
				{
					// 更新这个任务,并刷新
					getTaskManager().queryTask(deviceInfo.getDev_id());

					showMessage(getString(R.string.save_success));
				} else
				{
					showMessage(getString(R.string.save_fail));
				}
			}
			dismissDialog();
		} else if (2007 == msg.what)
		{
			// 删除任务
			dismissDialog();
			if (msg.obj instanceof DeleteTaskResult)
			{
				DeleteTaskResult deleteResult = (DeleteTaskResult) msg.obj;
				if (deleteResult.isOK())
				{
					showMessage(getString(R.string.delete_success));
					// After a delete, selection, edit mode and the delete bar are all reset.
					model = null;
					deleteView.setVisibility(View.GONE);

					for (int i = 0; i < list.size(); i++)
					{
						VideoRecordListAdapter.getIsSelected().put(i, false);
					}
					adapter.setEdit(false);
					dataChanged();

				} else
				{
					showMessage(getString(R.string.delete_fail));
				}
			}
		}

		return true;
	}

	/**
	 * Finds the task whose id matches the reply. On success it takes the requested enable state;
	 * otherwise it sets the opposite, so the row switch returns to its prior position.
	 */
	private void updateTaskStatus(Message msg)
	{
		Object obj = msg.obj;
		if (obj instanceof UpdateTaskResult)
		{
			UpdateTaskResult result = (UpdateTaskResult) obj;

			for (VideoRecordTask task : list)
			{
				if (task.getTaskId() == result.getTaskID())
				{
					if (result.isOK())
					{
						task.getTaskContent().setEnable(result.getSourceTask().isEnable());
					} else
					{
						task.getTaskContent().setEnable(!result.getSourceTask().isEnable());
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void OnChanged(CustomSwitch customSwitch, boolean checkState, boolean upload)
	{
		// Only changes flagged upload are sent, so switches set from code do not trigger requests.
		if (R.id.list_switch == customSwitch.getId() && upload)
		{
			Object obj = customSwitch.getTag();
			if (obj instanceof VideoRecordTask)
			{
				VideoRecordTask item = (VideoRecordTask) obj;
				RecordTaskContent taskContent = item.getTaskContent();
				showDialog(getString(R.string.saving_data));
				// A fresh copy carries the new enable flag, leaving the listed task unchanged
				// until a reply updates or re-queries it.
				RecordTaskContent taskContentCopy = new RecordTaskContent();
				taskContentCopy.setLen(taskContent.getLen());
				taskContentCopy.setEnable(checkState);
				taskContentCopy.setRepeat(taskContent.isRepeat());
				taskContentCopy.setTag(item.getTag());
				taskContentCopy.setTaskType(taskContent.getTaskType());
				taskContentCopy.setTime(taskContent.getTime());
				taskContentCopy.setWeekday(taskContent.getWeekday());

				getTaskManager().updateTask(deviceInfo.getDev_id(), item.getTaskId(),
						taskContentCopy);
			}
		}
	}

	@Override
	public void initContent()
	{
		super.initContent();
		setTitle(getString(R.string.timing_record_list));
		TextView section = getRightTitleView();
		section.setVisibility(View.VISIBLE);
		section.setText("");
		section.setBackgroundResource(R.drawable.btn_add_normal1);
		list = new ArrayList<VideoRecordTask>();
		// 设置适配器
		adapter = new VideoRecordListAdapter(list, getActivity(), this, this, this, this);
		setContentView(R.layout.page_video_record_list);
		checkBox = (CheckBox) findViewById(R.id.iv_delete_video_tag);
		layoutDataList = (ListView) findViewById(R.id.lst_video_record);
		// 最小高度为屏幕高度的80%
		layoutDataList.setMinimumHeight(Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.80f));

		// 设置适配器
		layoutDataList.setAdapter(adapter);
		// 删除布局
		deleteView = (LinearLayout) findViewById(R.id.ll_tag);
		// 删除单选布局
		deleteItem = (RelativeLayout) findViewById(R.id.rl_delete_tag);
		deleteItem.setOnClickListener(this);
		// 全选布局
		checkAll = (RelativeLayout) findViewById(R.id.rl_all_tag);
		checkAll.setOnClickListener(this);

		if (deviceInfo == null)
		{
			showMessage(getString(R.string.request_failed_retry));
		} else
		{
			layoutNoData = findViewById(R.id.layout_no_data);
			showDialog(getString(R.string.loading));
			// The query answers as 2003; separately, a background task sends this one device id
			// with the GMT zone string and the current time in milliseconds.
			getTaskManager().queryTask(deviceInfo.getDev_id());
			String timezone = DateUtil4Camera.getTimeZoneGMT();
			long current = System.currentTimeMillis();
			ArrayList<String> devList = new ArrayList<String>();
			devList.add(deviceInfo.getDev_id());
			TaskExecutor.startTask(new UpdateTimezoneServiceTask(devList, timezone, current));
		}
	}

	private void showFefreshData(boolean isNeedRetry)
	{
		if (isNeedRetry)
		{
			ViewGroup.LayoutParams layoutParams = layoutNoData.getLayoutParams();
			// The no-data view is sized to 75% of the screen height.
			layoutParams.height = Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.75f); // 高度
			layoutNoData.setLayoutParams(layoutParams);
			layoutNoData.setVisibility(View.VISIBLE);
			layoutNoData.setOnClickListener(this);
			layoutDataList.setVisibility(View.GONE);
		} else
		{
			layoutNoData.setVisibility(View.GONE);
			layoutDataList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.layout_no_data == v.getId())
		{
			showDialog(getString(R.string.updating_data));
			getTaskManager().queryTask(deviceInfo.getDev_id());
		} else if (v.getId() == R.id.iv_delete_video_tag)
		{
			// 记录单选只能删除单选
			tag = false;
			// Clears every position, then marks only the tapped row, whose position is stored in
			// the view tag.
			for (int i = 0; i < list.size(); i++)
			{
				VideoRecordListAdapter.getIsSelected().put(i, false);
			}
			VideoRecordListAdapter.getIsSelected().put((Integer) v.getTag(), true);
			dataChanged();
			model = list.get((Integer) v.getTag());
		} else if (v.getId() == R.id.rl_layout_update_device)
		{
			if (adapter.isEdit())
			{
				adapter.setEdit(false);
				adapter.notifyDataSetChanged();
			}
			onItemClick((VideoRecordTask) v.getTag());
		} else if (v.getId() == R.id.rl_all_tag)
		{
			// 全选必须多选删除
			tag = true;
			if (isBool)
			{
				isBool = false;
				for (int i = 0; i < list.size(); i++)
				{
					VideoRecordListAdapter.getIsSelected().put(i, true);
				}
				checkNum = list.size();
				dataChanged();
			} else if (!isBool)
			{
				isBool = true;
				for (int i = 0; i < list.size(); i++)
				{
					VideoRecordListAdapter.getIsSelected().put(i, false);
				}
				dataChanged();
			}
		} else if (v.getId() == R.id.rl_delete_tag)
		{
			// 删除业务，仅支持单选删除
			if (model != null && !tag)
			{
				// While the device is online, the row is removed locally before the reply; the
				// delete request is sent either way and answers as 2007.
				if (deviceInfo.getIs_online())
				{
					list.remove(model);
					dataChanged();
				}
				getTaskManager().deleteTask(model.getDevId(), model.getTaskId());
				showDialog(getString(R.string.deleting));
			} else
			{
				// Reached when nothing is picked or when select-all was the last choice.
				showMessage("请单选删除");
			}
		} else if (v.getId() == R.id.tv_right_title)
		{
			deleteView.setVisibility(View.GONE);
			super.onClick(v);
		} else
		{
			super.onClick(v);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both the add and edit paths use request code 1; only an OK result triggers a re-query.
		if (1 == requestCode && Activity.RESULT_OK == resultCode)
		{
			showDialog(getString(R.string.updating_data));
			getTaskManager().queryTask(deviceInfo.getDev_id());
		}
	}

	/**
	 * Opens the setting page in edit mode with the chosen task and the full list.
	 */
	public void onItemClick(VideoRecordTask position)
	{
		// 跳转到 时间录像设置界面
		isBool = true;
		if (adapter.isEdit())
		{
			adapter.setEdit(false);
		}
		deleteView.setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("device_info", deviceInfo);
		bundle.putBoolean("is_edit_model", true);
		bundle.putSerializable("TASK_INFO", position);
		bundle.putSerializable("TASK_ALL_LIST_DATA", list);
		pageManager.startLayer3PageForResult(VideoRecordSettingPage.class, bundle, 1);

	}

	@Override
	public boolean onLongClick(View v)
	{
		// Toggles edit mode; returning false leaves the long press unconsumed.
		isBool = true;
		if (!adapter.isEdit())
		{
			for (int i = 0; i < list.size(); i++)
			{
				VideoRecordListAdapter.getIsSelected().put(i, false);
			}
			checkNum = list.size();
			deleteView.setVisibility(View.VISIBLE);
			adapter.setEdit(true);
		} else
		{
			adapter.setEdit(false);
			deleteView.setVisibility(View.GONE);
		}
		dataChanged();
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}

	@Override
	public boolean onBackKey()
	{
		// Back first leaves edit mode; otherwise it finishes the activity with a slide animation,
		// and returns false only when the context is not an Activity.
		if (adapter.isEdit())
		{
			adapter.setEdit(false);
			deleteView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if (mContext instanceof Activity)
		{
			((Activity) mContext).finish();
			( (Activity) mContext ).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else
		{
			return false;
		}
		return true;
	}

	// 数据改变后刷新列表
	private void dataChanged()
	{
		adapter.notifyDataSetChanged();
	}

	private final String TAG = VideoRecordListPage.class.getSimpleName();
}
