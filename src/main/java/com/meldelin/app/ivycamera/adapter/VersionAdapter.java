/*
 * Lists device version entries, showing each device's alias or a name derived from its device id,
 * its version text with an alert icon when a download URL exists, and a fixed arrow image.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.util.ActivityUtil;

import java.util.List;

public class VersionAdapter extends BaseAdapter{
	private List<VersionModel> list;
	private LayoutInflater inflater;
	/**
	 * One drawable instance is shared by every row of this adapter; setCompoundDrawables draws it
	 * using its own bounds, so the constructor sets them, shifted up 15 pixels.
	 */
	private Drawable drawable=IPCApplication.getInstance().getResources().getDrawable(R.drawable.new_alert);
	
	public VersionAdapter(Context context, List<VersionModel> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.drawable.setBounds(0, -15, drawable.getMinimumWidth(), drawable.getMinimumHeight()-15);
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
			convertView = inflater.inflate(R.layout.list_item4, null);
			holder = new ViewHolder();
			holder.alias = (TextView) convertView.findViewById(R.id.list_name);
			holder.version = (TextView) convertView.findViewById(R.id.list_content);
			holder.arrow = (ImageView) convertView.findViewById(R.id.list_arrow);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VersionModel infoModel = new VersionModel();
		
		infoModel = list.get(position);
		// Entries with role level 2 get a gray alias and all others black; both branches set a
		// color so a recycled row never keeps the previous one.
		if(infoModel.getRole_level().intValue()==2){
			holder.alias.setTextColor(Color.GRAY);
		}else{
			holder.alias.setTextColor(Color.BLACK);
		}
		if(TextUtils.isEmpty(infoModel.getAlias())){
			holder.alias.setText(ActivityUtil.getDeviceName(infoModel.getDev_id()));
		}else{
			holder.alias.setText(infoModel.getAlias());
		}
		
		// Concatenating with an empty string hands setText a String.
		holder.version.setText(infoModel.getSvn_version()+"");
		// A non-empty download URL puts the alert icon left of the version; otherwise any icon
		// left by a recycled row is removed.
		if (TextUtils.isEmpty(infoModel.getDownload_url()))
			holder.version.setCompoundDrawables(null, null, null, null);
		else
			holder.version.setCompoundDrawables(drawable, null, null, null);
		
		holder.arrow.setImageResource(R.drawable.img_arrow);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView alias;
		TextView version;
		ImageView arrow;
	}
}
