/*
 * Shows a drop-down list of string titles in a popup where each row is a radio button, checked and
 * coloured blue for the selected row. init builds the list, the adapter and the window settings,
 * and must run before the popup is shown and before getAdapter returns anything other than null.
 * The selected index lives on the popup. The adapter constructor seeds it, setSelectedIndex or
 * showAsDropDown can change it, and the adapter reads it whenever it binds a row.
 */
package com.meldelin.app.ivycamera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.LogUtil;

public class ResolutionPopupWindow extends PopupWindow {
    private static final String TAG = CustomPopupWindow.class.getSimpleName();
    private LayoutInflater layoutInfalter;

    private int selectedIndex = -1;
    /**
     * Kept so that getAdapter can return it; it is null until init runs.
     */
    private MyAdapter adapter;

    public void init(Context context, String[] titles,
                     AdapterView.OnItemClickListener listener) {
        init(context, titles, listener, -1);
    }

    public MyAdapter getAdapter(){
        return adapter;
    }

    public void init(Context context, String[] titles,
                     AdapterView.OnItemClickListener listener, int defaultSelectedIndex) {
        layoutInfalter = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) layoutInfalter
                .inflate(R.layout.pop_up_window_mode, null);
        LogUtil.i(TAG, "width ==" + layout.getWidth() + "hight == "
                + layout.getHeight());

        ListView listView = (ListView) layout.findViewById(R.id.lv_dialog);
        adapter = new MyAdapter(context, R.layout.item_poppupwindow, R.id.tv_text, titles, defaultSelectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        setContentView(layout);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(Utils.dip2Px(IPCApplication.getInstance(), 87));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.animationPreview);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Only stores the index. Rows already on screen keep their state until getView runs again, for
     * example after notifyDataSetChanged on the adapter that getAdapter returns.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The negative x offset places the popup 21 dp left of the anchor's left edge; init sets its
     * width to 87 dp.
     */
    public void showAsDropDown(View anchor,int defaultSelected) {
        selectedIndex = defaultSelected;
        super.showAsDropDown(anchor,-Utils.dip2Px(IPCApplication.getInstance(), 21),0);
    }

    public class MyAdapter extends ArrayAdapter<String> {

        private String[] objects;
        public MyAdapter(Context context, int resource,
                         int textViewResourceId, String[] objects, int defaultSelectedIndex) {
            super(context, resource, textViewResourceId, objects);
            selectedIndex = defaultSelectedIndex;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = layoutInfalter
                        .inflate(R.layout.item_popupwindow_resolution, null);
                holder = new ViewHolder();
                holder.ivImageView = (RadioButton) v
                        .findViewById(R.id.rb_mirror_original);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The index is reduced modulo 4 before the comparison, so an index of 5 checks row 1,
            // while -1 stays -1 and checks no row. Every bind sets the checked state explicitly,
            // because a recycled view may still be checked from its earlier position.
            if (selectedIndex % 4 == position) {
                v.setBackgroundColor(Color.argb(0,
                        0, 0, 0));
                holder.ivImageView.setTextColor(Color.rgb(22, 166, 249));
                holder.ivImageView.setChecked(true);
            } else {
                v.setBackgroundColor(Color.argb(0,
                        0, 0, 0));
                holder.ivImageView.setTextColor(Color.rgb(255, 255, 255));
                holder.ivImageView.setChecked(false);
            }

            holder.ivImageView.setText(objects[position]);
            return v;
        }
    }

    class ViewHolder {
        RadioButton ivImageView;
    }
}
