/*
 * Shows wireless status entries as rows of SSID, MAC address, bit rate and a signal strength icon
 * picked from the RSSI value. When given an empty list, the constructor adds a placeholder entry
 * to that same list, so the view always shows at least one row.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.WirelessStatusResult;

import java.util.ArrayList;

public class WirelessStateAdapter extends BaseAdapter {
	private ArrayList<WirelessStatusResult> list;	
	private LayoutInflater inflater;

	public WirelessStateAdapter(Context context,
			ArrayList<WirelessStatusResult> lis) {
		this.list = lis;
		this.inflater = LayoutInflater.from(context);
		// The placeholder shows the text null for SSID and MAC, 0Kb/s as bit rate and RSSI 0,
		// which maps to the weakest icon; the caller's list now holds this entry too.
		if (list.isEmpty()) {
			WirelessStatusResult response = new WirelessStatusResult();
			response.setSsid("null");
			response.setDev_mac("null");
			response.setBit_rate("0Kb/s");
			response.setWifi_rssi(0);
			list.add(response);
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
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wireless_state, null);
			holder = new ViewHolder();
			holder.ssid = (TextView) convertView.findViewById(R.id.list_ssid);
			holder.mac = (TextView) convertView.findViewById(R.id.list_mac);
			holder.speed = (TextView) convertView
					.findViewById(R.id.list_wifi_speed);
			holder.strength = (ImageView) convertView
					.findViewById(R.id.list_wifi_strength);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ssid.setText(list.get(position).getSsid());
		holder.mac.setText(list.get(position).getDev_mac());
		holder.speed
				.setText(String.valueOf(list.get(position).getBit_rate()));/*
																	 * bit_rate
																	 * also
																	 * has unit
																	 */
		int wifiRSSI = list.get(position).getWifi_rssi();
		// Integer division buckets the RSSI in steps of 25: 0 to 24 gives index 0, 60 gives 2
		// (strength3), and 100 to 149 both give strength5 because the last image repeats; the
		// value must lie in 0 to 149 to index the array.
		int strengthLevel = wifiRSSI / 25;

		int[] strengthImg = { R.drawable.strength1, R.drawable.strength2,
				R.drawable.strength3, R.drawable.strength4,
				R.drawable.strength5, R.drawable.strength5 };

		holder.strength.setImageResource(strengthImg[strengthLevel]);

		return convertView;
	}

	static class ViewHolder {
		TextView ssid;
		TextView mac;
		TextView speed;
		ImageView strength;
	}
}
