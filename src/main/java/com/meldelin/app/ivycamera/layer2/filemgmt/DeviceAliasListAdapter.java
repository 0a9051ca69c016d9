/*
 * Shows a list of device alias strings, one row per alias, each drawn from the
 * item_dev_alias_popupwindow layout. The list is kept by reference, so later edits to it show up
 * the next time the list view asks for rows.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;

import java.util.ArrayList;

public class DeviceAliasListAdapter extends BaseAdapter {

    private ArrayList<String> aliasList;
    private Context mContext;

    private LayoutInflater layout;

    public DeviceAliasListAdapter(ArrayList<String> aliasList, Context context) {
        super();
        this.aliasList = aliasList;
        layout = LayoutInflater.from(context);
        mContext = context;

    }

    public int getCount() {
        return aliasList.size();

    }

    public Object getItem(int position) {
        return aliasList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through its ViewHolder tag, so the lookups run only when a row is
     * first inflated. The divider under a row is hidden only on the last row: with three aliases,
     * rows 0 and 1 show it and row 2 does not. Visibility is set in both branches because a
     * recycled row may have been the last row before. The background is cleared on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layout.inflate(R.layout.item_dev_alias_popupwindow, null);

            holder = new ViewHolder();
            holder.devAlias = (TextView) convertView
                    .findViewById(R.id.tv_alias);
            holder.line = convertView.findViewById(R.id.item_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == aliasList.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.devAlias.setBackground(null);
        holder.devAlias.setText(aliasList.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView devAlias;
        View line;
    }

}
