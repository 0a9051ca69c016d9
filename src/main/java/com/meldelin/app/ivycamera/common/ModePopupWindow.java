/*
 * Shows a fixed-width drop-down list of string titles in a popup, where each row has an icon and a
 * label and one row is marked as selected. init must run before the popup is shown: it inflates
 * the layout, attaches the adapter and the item-click listener, and sets the size, animation and
 * dismissal behaviour. The selected row is held in selectedIndex on the popup itself. The adapter
 * constructor sets it, showAsDropDown sets it again, and the adapter reads it each time it binds a
 * row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.LogUtil;

public class ModePopupWindow extends PopupWindow {
    private static final String TAG = CustomPopupWindow.class.getSimpleName();
    private LayoutInflater layoutInfalter;

    /**
     * Index of the highlighted row. -1 matches no row, because -1 % 3 is -1 in Java and no
     * position is negative.
     */
    private int selectedIndex = -1;

    public void init(Context context, String[] titles,
                     AdapterView.OnItemClickListener listener) {
        init(context, titles, listener, -1);
    }

    public void init(Context context, String[] titles,
                     AdapterView.OnItemClickListener listener, int defaultSelectedIndex) {
        layoutInfalter = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) layoutInfalter
                .inflate(R.layout.pop_up_window_mode, null);
        LogUtil.i(TAG, "width ==" + layout.getWidth() + "hight == "
                + layout.getHeight());

        ListView listView = (ListView) layout.findViewById(R.id.lv_dialog);

        // The adapter constructor writes the default index into selectedIndex, so the value given
        // to init holds until showAsDropDown replaces it.
        listView.setAdapter(new MyAdapter(context,
                R.layout.item_poppupwindow, R.id.tv_text, titles, defaultSelectedIndex));
        listView.setOnItemClickListener(listener);

        setContentView(layout);
        // An empty background drawable, together with setOutsideTouchable and setFocusable below,
        // lets a touch outside the popup or the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(Utils.dip2Px(IPCApplication.getInstance(), 83));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.animationPreview);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * The index is stored before showing so that rows bound afterwards use it. The negative x
     * offset moves the popup 25 dp left of the anchor's left edge.
     */
    public void showAsDropDown(View anchor,int defaultSelected) {
        selectedIndex = defaultSelected;
        super.showAsDropDown(anchor,-Utils.dip2Px(IPCApplication.getInstance(), 25),0);
    }

    class MyAdapter extends ArrayAdapter<String> {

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
                        .inflate(R.layout.item_popupwindow_mode, null);
                holder = new ViewHolder();

                holder.tvTitle = (TextView) v
                        .findViewById(R.id.tv_text);
                holder.ivImageView = (ImageView) v
                        .findViewById(R.id.iv_above);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Row 0, row 1 and every later row each have their own icon pair, and the _pre variant
            // is used when the row is selected. Row 0 compares selectedIndex % 3, so an index of 3
            // also gives it its _pre icon, while rows 1 and up need an exact match.
            if(position == 0){
                if(selectedIndex % 3 == position){
                    holder.ivImageView.setImageResource(R.drawable.icon_zidong_pre);
                }else{
                    holder.ivImageView.setImageResource(R.drawable.icon_zidong);
                }
            }else if(position == 1){
                if(selectedIndex == position){
                    holder.ivImageView.setImageResource(R.drawable.icon_baitian_pre);
                }else{
                    holder.ivImageView.setImageResource(R.drawable.icon_baitian);
                }
            }else {
                if(selectedIndex == position){
                    holder.ivImageView.setImageResource(R.drawable.icon_yewan_pre);
                }else{
                    holder.ivImageView.setImageResource(R.drawable.icon_yewan);
                }
            }

            // The background is transparent in both branches; only the label colour changes, blue
            // for the selected row and white for the others.
            if (selectedIndex == position) {
                v.setBackgroundColor(Color.argb(0,
                        0, 0, 0));
                holder.tvTitle.setTextColor(Color.rgb(22, 166, 249));
            } else {
                v.setBackgroundColor(Color.argb(0,
                        0, 0, 0));
                holder.tvTitle.setTextColor(Color.rgb(255, 255, 255));
            }

            holder.tvTitle.setText(objects[position]);
            return v;
        }
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView ivImageView;
    }
}
