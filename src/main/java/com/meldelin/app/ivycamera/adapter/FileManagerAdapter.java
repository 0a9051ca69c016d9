package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Local files by group (pictures, recordings, camera recordings). A child row (id
 * ll_file_manager_item) shows a thumbnail or file icon, the name and size; in edit mode it also
 * shows a delete button (id iv_del). Both carry their FileAdapterInfo as tag and report to the
 * page's click listener; rows report long presses too. Views are built in code.
 */
public class FileManagerAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final ArrayList<String> mGroups;
	private final ArrayList<List<FileAdapterInfo>> mChilds;
	private final View.OnClickListener mClickListener;
	private final View.OnLongClickListener mLongClickListener;
	private final float mDensity;
	private boolean mEdit;

	public FileManagerAdapter(Context context, ArrayList<String> groups,
			ArrayList<List<FileAdapterInfo>> childs, View.OnClickListener clickListener,
			View.OnLongClickListener longClickListener) {
		mContext = context;
		mGroups = groups;
		mChilds = childs;
		mClickListener = clickListener;
		mLongClickListener = longClickListener;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public boolean isEdit() {
		return mEdit;
	}

	public void setEdit(boolean edit) {
		mEdit = edit;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChilds.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int dp(int value) {
		return Math.round(value * mDensity);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView title = (TextView) convertView;
		if (title == null) {
			title = new TextView(mContext);
			title.setPadding(dp(16), dp(10), dp(16), dp(10));
			title.setTextColor(0xFF333333);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setBackgroundColor(0xFFEEEEEE);
		}
		title.setText(mGroups.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setId(R.id.ll_file_manager_item);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(16), dp(8), dp(16), dp(8));
			row.setBackgroundColor(0xFFFFFFFF);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ChildHolder();
			holder.icon = new ImageView(mContext);
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(dp(12), 0, dp(12), 0);
			holder.name = new TextView(mContext);
			holder.name.setTextColor(0xFF333333);
			holder.name.setSingleLine(true);
			holder.size = new TextView(mContext);
			holder.size.setTextColor(0xFF888888);
			texts.addView(holder.name);
			texts.addView(holder.size);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.del = new ImageButton(mContext);
			holder.del.setId(R.id.iv_del);
			holder.del.setImageResource(R.drawable.icon_filetr_del);
			holder.del.setBackground(null);
			holder.del.setFocusable(false);
			row.addView(holder.del, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setOnClickListener(mClickListener);
			row.setOnLongClickListener(mLongClickListener);
			holder.del.setOnClickListener(mClickListener);
			convertView = row;
			convertView.setTag(R.id.ll_file_manager_item, holder);
		} else {
			holder = (ChildHolder) convertView.getTag(R.id.ll_file_manager_item);
		}
		FileAdapterInfo info = mChilds.get(groupPosition).get(childPosition);
		convertView.setTag(info);
		holder.del.setTag(info);
		holder.del.setVisibility(mEdit ? View.VISIBLE : View.GONE);
		holder.name.setText(info.getFileName());
		holder.size.setText(LocalFileUtil.formateFileSize(info.getSize()));
		ImageLoader.getInstance().cancelDisplayTask(holder.icon);
		if (LocalFileUtil.isImageFile(info.getFileName())) {
			ImageLoader.getInstance().displayImage("file://" + info.getPicturePath(), holder.icon);
		} else {
			holder.icon.setImageResource(LocalFileUtil.getFileIconResByFileName(info.getFileName()));
		}
		return convertView;
	}

	private static class ChildHolder {
		ImageView icon;
		TextView name;
		TextView size;
		ImageButton del;
	}
}
