/*
 * Lists InviteInfo entries as simple rows of a creation date and a status text, reusing inflated
 * rows through a ViewHolder. The caller's list is shown as it is, in its own order.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OperateLogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<InviteInfo> list;
    /**
     * One formatter is shared by every bind; Locale.ENGLISH keeps the formatted digits the same
     * whatever the device locale, while the day still follows the default time zone.
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public OperateLogAdapter(Context context, ArrayList<InviteInfo> lis) {
        list = lis;
        inflater = LayoutInflater.from(context);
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View contentView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.operate_log, null);

            holder = new ViewHolder();
            holder.tv_create_time = (TextView) contentView.findViewById(R.id.tv_create_time);
            holder.tv_log_describe = (TextView) contentView.findViewById(R.id.tv_log_discribe);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        InviteInfo info = list.get(arg0);
        // The creation time is passed to Date as epoch milliseconds and only the day part is
        // printed, so any two times on the same local date give the same text.
        holder.tv_create_time.setText(dataFormat.format(new Date(info.getCreate_time())));
        // The row text comes from getStatus2Text on the entry.
        holder.tv_log_describe.setText(info.getStatus2Text());

        return contentView;
    }

    static class ViewHolder {
        TextView tv_create_time;
        TextView tv_log_describe;
    }
}
