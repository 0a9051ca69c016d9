package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.SmartLinkEntity;

import java.util.ArrayList;

/**
 * Rows of the cameras found by smart link: the camera's IP and, once results are shown, whether
 * it was bound (result 1) or not. Rows are 40dp high and built in code.
 */
public class SmartLinkAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<SmartLinkEntity> mData;
	private boolean mResultIsShow;

	public SmartLinkAdapter(Context context, ArrayList<SmartLinkEntity> data) {
		mContext = context;
		mData = data;
	}

	public boolean ismResultIsShow() {
		return mResultIsShow;
	}

	public void setmResultIsShow(boolean resultIsShow) {
		mResultIsShow = resultIsShow;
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
		ViewHolder holder;
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int pad = Math.round(16 * density);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, 0, pad, 0);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Math.round(40 * density)));
			holder = new ViewHolder();
			holder.title = new TextView(mContext);
			holder.title.setTextColor(0xFF333333);
			holder.title.setSingleLine(true);
			row.addView(holder.title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.result = new TextView(mContext);
			row.addView(holder.result, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SmartLinkEntity entity = mData.get(position);
		holder.title.setText(entity.getTitle());
		if (mResultIsShow) {
			boolean bound = entity.getReuslt() == 1;
			holder.result.setText(bound ? R.string.bind_success : R.string.bind_fail);
			holder.result.setTextColor(bound ? Color.rgb(22, 166, 242) : Color.RED);
			holder.result.setVisibility(View.VISIBLE);
		} else {
			holder.result.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView result;
	}
}
