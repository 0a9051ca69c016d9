/*
 * Drop-down popup that lists strings in a ListView, sized from the stored screen width. init must
 * run before the popup is shown. It inflates the layout, builds the adapter and sets the content,
 * size, animation and touch behaviour. showAsDropDown records a selected index before showing. The
 * inner adapter shares selectedIndex and the inflater with the outer popup and reads them while
 * drawing rows.
 */
package com.meldelin.app.ivycamera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.LogUtil;

public class CustomPopupWindow extends PopupWindow {

    private static final String TAG = CustomPopupWindow.class.getSimpleName();

    /**
     * Set in init and also used by MyAdapter to inflate rows, so rows can only be built after
     * init.
     */
    private LayoutInflater layoutInfalter;

    /**
     * -1 matches no list position. Both the adapter constructor and showAsDropDown write this
     * field, and getView reads it.
     */
    private int selectedIndex = -1;

    public void init(Context context, String[] arrays, AdapterView.OnItemClickListener onItemClickListener) {
        // A default of -1 leaves no row marked as selected.
        init(context, arrays, onItemClickListener, -1);
    }

    public void init(Context context, String[] arrays, AdapterView.OnItemClickListener onItemClickListener,
                     int defaultSelectedIndex) {
        this.layoutInfalter = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout)this.layoutInfalter.inflate(R.layout.popupwindow_add_contacts, null);

        // The view has only been inflated, not measured or laid out, so the logged width and
        // height are 0 at this point.
        LogUtil.i(TAG, "width ==" + view.getWidth() + "hight == " + view.getHeight());

        ListView mListView = (ListView)view.findViewById(R.id.lv_dialog);
        MyAdapter mAdapter = new MyAdapter(context, R.layout.item_poppupwindow, R.id.tv_text, arrays, defaultSelectedIndex);

        mListView.setAdapter(mAdapter);
        // Row clicks go straight to the caller's listener. The popup does not dismiss itself here.
        mListView.setOnItemClickListener(onItemClickListener);
        this.setContentView(view);
        //设置背景图片
        setBackgroundDrawable(new BitmapDrawable());
        // 设置宽高
        setWidth((int)(GlobalConstants.WindowConstant.SCREEN_WIDTH / 2.2));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画
        this.setAnimationStyle(R.style.animationPreview);
        //设置外部可触摸并获得焦点
        this.setOutsideTouchable(true);
        // With outside-touchable and focusable set along with the background drawable, the popup
        // takes focus and can be dismissed from outside it.
        this.setFocusable(true);
    }

    public void showAsDropDown(View anchor, int defaultSelected) {
        // The index is set before super.showAsDropDown, so rows drawn for this showing see the new
        // value.
        this.selectedIndex = defaultSelected;
        super.showAsDropDown(anchor);
    }

    class MyAdapter extends ArrayAdapter<String> {
        private String[] objects;
        public MyAdapter(Context context, int resource, int textViewResourceId,
                         String[] objects, int defaultSelected) {
            super(context, resource, textViewResourceId, objects);
            // The constructor writes the outer popup's field, replacing any index set earlier.
            CustomPopupWindow.this.selectedIndex = defaultSelected;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row brings its ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = layoutInfalter.inflate(R.layout.item_poppupwindow, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView)view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            if (selectedIndex == position) {
                view.setBackgroundColor(Color.TRANSPARENT); // 设置被选中背景颜色
            } else {
                view.setBackgroundColor(Color.TRANSPARENT); // 设置正常背景颜色
            }
            holder.tvTitle.setText(objects[position]);
            return view;
        }
    }

    class ViewHolder {
        TextView tvTitle;
    }
}
