/*
 * Shows transfer tasks grouped into sections in an expandable list: one header per entry of
 * groupTitles and one child row per TransferInfo in the matching inner list. Headers format their
 * title with the group's child count. Child rows are bound in getChildView, then relabelled by
 * setButtonStatus according to transfer state. In edit mode each row shows a delete button in
 * place of the action button and select area, and in either mode every tap goes to the single
 * listener from the constructor, which reads the item from the view's tag. The lists are held by
 * reference, so the caller changes them and then calls notifyDataSetChanged.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.creative.library.p2p.entity.TransferInfo;

import java.util.List;

public class TransferExpandableListAdapter extends BaseExpandableListAdapter {
	protected static final String TAG = TransferExpandableListAdapter.class
			.getSimpleName();
	private LayoutInflater mInflater = null;
	private Context context;
	private String[] groupTitles;
	private List<List<TransferInfo>> transferList;
	private View.OnClickListener clickListener;

	private boolean edit;

	/**
	 * groupTitles and transferList are paired by index. The group count comes from the titles, so
	 * transferList must hold at least as many inner lists or getChildrenCount fails with an index
	 * error.
	 */
	public TransferExpandableListAdapter(Context context, String[] groupTitles,
			List<List<TransferInfo>> transferList,
			View.OnClickListener clickListener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.groupTitles = groupTitles;
		this.transferList = transferList;
		this.clickListener = clickListener;
	}

	public boolean isEditMode() {
		return edit;
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setEditModeAndUpdate(boolean editMode) {
		if (edit != editMode) {
			this.edit = editMode;
			notifyDataSetChanged();
		}
	}

	private View.OnLongClickListener onLongClickListener;

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return transferList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's inner list of transfers, not its title.
		return transferList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return transferList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Derives a child ID from the group's current size: in group 1 with 4 children, child 2
		// gets 4 * 1 + 2 = 6. These IDs change as group sizes change, and hasStableIds reports
		// false.
		return getChildrenCount(groupPosition) * groupPosition + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Headers are recycled without a holder, so the title view is looked up on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_transfer, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		// Each title is a format pattern filled with the child count, so a pattern containing %d
		// with 3 children shows 3 in that place.
		String title = String.format(groupTitles[groupPosition], getChildrenCount(groupPosition));
		tvTitle.setText(title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_item_transfer1, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvRate = (TextView) convertView.findViewById(R.id.tv_rate);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_progress1);
			holder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.iv_del);
			holder.layoutSelect = (RelativeLayout) convertView.findViewById(R.id.layout_select);
			holder.btnOp = (Button) convertView.findViewById(R.id.tv_op);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TransferInfo transferInfo = transferList.get(groupPosition).get(
				childPosition);
		// The listener is set only when one exists; a recycled row keeps the one set earlier.
		if (onLongClickListener != null) {
			Log.e("ceshi", "onLongClickListener");
			holder.linearLayout.setOnLongClickListener(onLongClickListener);
		}
		// In edit mode the delete button carries the item as its tag and reports to the same
		// clickListener as the action button, so that listener has to tell the two apart by view.
		if (edit) {
			holder.btnDel.setClickable(true);
			holder.btnDel.setVisibility(View.VISIBLE);
			holder.btnDel.setTag(transferInfo);
			holder.btnDel.setOnClickListener(clickListener);
			holder.layoutSelect.setVisibility(View.GONE);
			holder.btnOp.setOnClickListener(null);
			holder.layoutSelect.setOnClickListener(null);
		} else {
			holder.btnOp.setClickable(true);
			holder.btnOp.setVisibility(View.VISIBLE);
			holder.layoutSelect.setTag(transferInfo);
			holder.btnOp.setTag(transferInfo);
			holder.layoutSelect.setVisibility(View.VISIBLE);
			holder.btnOp.setOnClickListener(clickListener);
			holder.layoutSelect.setOnClickListener(clickListener);
			holder.btnDel.setVisibility(View.GONE);
		}
		// The icon is chosen from the transferred file's name.
		holder.ivIcon.setImageResource(LocalFileUtil
				.getFileIconResByFileName(transferInfo.getTransferFile()
						.getName()));
		holder.pb.setMax(transferInfo.getMaxProgress());
		holder.pb.setFocusable(false);
		holder.pb.setProgress(transferInfo.getProgress());
		// Here the size line shows the file's total size and the status line the current speed;
		// setButtonStatus then overwrites the status line for every handled state except RUNING.
		holder.tvSize.setText(LocalFileUtil.formateFileSize(transferInfo
				.getTransferFile().getSize()));
		holder.tvSpeed.setText(transferInfo.getSpeed());
		holder.tvName.setText(transferInfo.getTransferFile().getName());
		// Shows the rate again because FINISH hides it and this row may be recycled from a
		// finished item.
		if (holder.tvRate.getVisibility() != View.VISIBLE) {
			holder.tvRate.setVisibility(View.VISIBLE);
		}
		holder.tvRate.setText(transferInfo.getRate());

		setButtonStatus(holder, transferInfo);

		return convertView;
	}

	private static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		Button btnOp;
		ImageButton btnDel;
		TextView tvSpeed;
		TextView tvSize;
		ProgressBar pb;
		TextView tvRate;
		RelativeLayout layoutSelect;
        LinearLayout linearLayout;
	}

	/**
	 * 子列表各状态文本设置
	 * 
	 * @param holder
	 */
	private void setButtonStatus(ViewHolder holder,
			TransferInfo transferInfo) {
		// Sets only the button label and status line, with no backgrounds; a state without a case
		// leaves the row as getChildView bound it.
		TransferInfo.TransferState state = transferInfo.getState();
		switch (state) {
		case WAITING:// '等待、暂停
			holder.btnOp.setText(R.string.lly_transfer_pause);
			if (transferInfo.getTask().isDownload()) {
				holder.tvSpeed
						.setText(R.string.lly_transfer_status_download_waiting);
			} else {
				holder.tvSpeed.setText(R.string.lly_transfer_status_upload_waiting);
			}
			break;
		case PAUSING:
			holder.btnOp.setText(R.string.lly_transfer_start);
			holder.tvSpeed.setText(R.string.lly_transfer_status_pausing);
			break;
		case PAUSE:
			holder.btnOp.setText(R.string.lly_transfer_start);
			// A paused row shows in its status line how much has been transferred, formatted as a
			// size.
			holder.tvSpeed.setText(LocalFileUtil.formateFileSize(transferInfo.getProgress()));
			break;
		case RUNING:
			holder.btnOp.setText(R.string.lly_transfer_pause);
			break;
		case FAIL: // 失败
			holder.btnOp.setText(R.string.lly_transfer_retry);
			if (transferInfo.getTask().isDownload()) {
				holder.tvSpeed
						.setText(R.string.lly_transfer_status_download_fail);
			} else {
				holder.tvSpeed.setText(R.string.lly_transfer_status_upload_fail);
			}
			break;
		case FINISH:
			// Fills the bar and hides the rate for finished transfers.
			holder.pb.setProgress(holder.pb.getMax());
			holder.btnOp.setText(R.string.lly_transfer_open);
			holder.tvSpeed.setText(R.string.lly_transfer_status_completed);
			holder.tvRate.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are reported as not selectable; interaction goes through the listeners attached in
		// getChildView.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Two callbacks, onOP and onDel, each given the affected TransferInfo; onDel also returns a
	 * boolean.
	 */
	public interface TransferExpandableListAdapterListener {
		public void onOP(TransferInfo transferInfo);

		public boolean onDel(TransferInfo transferInfo);
	}

}
