/*
 * Feeds a flat list of transfer tasks into a list view, one recycled row per TransferInfo, showing
 * name, progress bar, size, rate and an action button that depends on the transfer state. The
 * caller hands in the list with setTransferList and calls notifyDataSetChanged after changes.
 * getView rebinds each row, then lets setButtonStatus overwrite labels by state. An edit mode,
 * switched by setEditModeAndUpdate, swaps the action button for a checkbox whose changes keep each
 * item's check flag and the choiceList map, keyed by task ID, in step; setSelectAll does the same
 * for every item at once. Taps on the action button and the row's select area go to the single
 * listener given to the constructor, which finds the item through the view's tag.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.creative.library.p2p.entity.TransferInfo;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferAdapter extends BaseAdapter {
    private static final String TAG = TransferAdapter.class.getSimpleName();
    private LayoutInflater mInflater = null;
    private Context context;
    private List<TransferInfo> transferList = new ArrayList<TransferInfo>();
    private View.OnClickListener clickListener;

    private boolean edit;
    private boolean isLoading;
    private boolean isSelectAll = false;
    /**
     * One entry per task ID, so checking the same task twice keeps a single entry. It is filled
     * and emptied by the row checkbox listener and by setSelectAll.
     */
    private HashMap<Long, TransferInfo> choiceList = new HashMap<Long, TransferInfo>();
    /**
     * Formatted progress of the row most recently bound by getView; setButtonStatus reads it as
     * the PAUSE fallback, so getView must set it before that call.
     */
    String progress;

    /**
     * The inflater comes from the given context; clickListener is later attached to the action
     * button and select area of every row outside edit mode.
     */
    public TransferAdapter(Context context, View.OnClickListener clickListener) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * The given list is kept by reference, not copied. The list held before the swap is left
     * untouched.
     */
    public void setTransferList(List<TransferInfo> transferList) {
        if (this.transferList == null) {
            this.transferList = new ArrayList<TransferInfo>();
        }
        this.transferList = transferList;
    }
    
    /**
     * Returns the map field itself, so the caller sees the ticks made so far and any change it
     * makes is seen by the adapter.
     */
    public HashMap<Long, TransferInfo> getChoiceList() {
    	return choiceList; 
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isEditMode() {
        return edit;
    }

    /**
     * Only a real change of mode triggers a redraw, so repeated calls with the same value do
     * nothing.
     */
    public void setEditModeAndUpdate(boolean editMode) {
        if (edit != editMode) {
            this.edit = editMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the items' own check flags, not choiceList. An empty list returns true because the
     * loop finds no unchecked item; with three items where the second is unchecked, it returns
     * false at index 1.
     */
    public boolean isSelectAll() {
        for (int i = 0; i < transferList.size(); i++) {
            if (!transferList.get(i).isCheck()) {
                return false;
            }
        }
        return true;
    }

    public List<TransferInfo> getTransferList() {
        return transferList;
    }


    /**
     * The check flags on the items and their entries in choiceList change together here.
     */
    public void setSelectAll(boolean isselectAll) {
        isSelectAll = isselectAll;
        LogUtil.d("全选", "transferList.size() = " + transferList.size());
        for (int i = 0; i < transferList.size(); i++) {
            TransferInfo info = transferList.get(i);
            info.setCheck(isselectAll);
            // put replaces an existing entry for the same task ID, and removing an absent key does
            // nothing, so calling this twice with the same value leaves the map unchanged.
            if (isselectAll) {
                choiceList.put(info.getTask().getTaskID(), info);
            } else {
                choiceList.remove(Long.valueOf(info.getTask().getTaskID()));
            }
        }
        // Redraws so the visible checkboxes in edit mode pick up the new flags.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private View.OnLongClickListener onLongClickListener;

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public int getCount() {
        return transferList.size();
    }

    @Override
    public Object getItem(int position) {
        return transferList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_transfer, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvRate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_progress1);
            holder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            holder.btnDel = (CheckBox) convertView.findViewById(R.id.iv_del);
            holder.layoutSelect = (RelativeLayout) convertView.findViewById(R.id.layout_select);
            holder.btnOp = (Button) convertView.findViewById(R.id.tv_op);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TransferInfo transferInfo = transferList.get(position);
        // The long-click listener is set only when one exists; a recycled row keeps the one it was
        // given earlier.
        if (onLongClickListener != null) {
            holder.linearLayout.setOnLongClickListener(onLongClickListener);
        }

        // The listener must be bound to this item before the setChecked call below. Otherwise
        // setting the checkbox for this item would fire the listener still bound to the row's
        // previous item and change that item's flag and map entry.
        addCheckBoxListener(holder, transferInfo);

        if (edit) {
            //当前界面处于编辑状态，记录用户选定的file，并显示到界面上
            holder.btnDel.setChecked(transferInfo.isCheck());
            holder.btnDel.setVisibility(View.VISIBLE);
            holder.btnOp.setOnClickListener(null);
            holder.layoutSelect.setVisibility(View.GONE);
            holder.btnOp.setOnClickListener(null);
            holder.layoutSelect.setOnClickListener(null);
        } else {
            //当前界面处于非编辑状态
            holder.btnDel.setVisibility(View.GONE);
            holder.btnOp.setClickable(true);
            holder.btnOp.setVisibility(View.VISIBLE);
            // Both clickable views carry the item as their tag so the shared clickListener can
            // tell which transfer was tapped.
            holder.layoutSelect.setTag(transferInfo);
            holder.btnOp.setTag(transferInfo);
            holder.layoutSelect.setVisibility(View.VISIBLE);
            holder.btnOp.setOnClickListener(clickListener);
            holder.layoutSelect.setOnClickListener(clickListener);
        }
        // The max is set before the progress because a ProgressBar clamps progress to its current
        // max, which on a recycled row may still be the previous item's.
        holder.pb.setMax(transferInfo.getMaxProgress());
        holder.pb.setFocusable(false);
        holder.pb.setProgress(transferInfo.getProgress());
        //根据进度计算出文件大小
        progress = LocalFileUtil.formateFileSize(transferInfo.getProgress());
        holder.tvSize.setText(progress);
        holder.tvName.setText(transferInfo.getTransferFile().getName());
        // Shows the rate again because FINISH hides it and this row may be recycled from a
        // finished item.
        if (holder.tvRate.getVisibility() != View.VISIBLE) {
            holder.tvRate.setVisibility(View.VISIBLE);
        }
        holder.tvRate.setText(transferInfo.getRate());

        // Runs last so its state-specific text, such as the full file size for FINISH, overrides
        // the general values set above.
        setButtonStatus(holder, transferInfo);

        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and reused while the row is recycled.
     */
    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        Button btnOp;
        CheckBox btnDel;
        TextView tvSpeed;
        TextView tvSize;
        ProgressBar pb;
        TextView tvRate;
        RelativeLayout layoutSelect;
        LinearLayout linearLayout;
    }

    /**
     * Replaces any listener left on the recycled checkbox with one bound to info. Ticking stores
     * the item under its task ID and unticking removes it; the containsKey checks make repeated
     * events for the same state do nothing.
     */
    private void addCheckBoxListener(ViewHolder holdView, final TransferInfo info){
        holdView.btnDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setCheck(isChecked);
                if (isChecked){
                    if (!choiceList.containsKey(info.getTask().getTaskID())){
                        choiceList.put(info.getTask().getTaskID(),info);
                    }
                } else {
                    if (choiceList.containsKey(info.getTask().getTaskID())){
                        choiceList.remove(Long.valueOf(info.getTask().getTaskID()));
                    }
                }
            }
        });
    }

    /**
     * 子列表各状态文本设置
     *
     * @param holder
     */
    private void setButtonStatus(ViewHolder holder,
                                 TransferInfo transferInfo) {
        // Each state sets the button label and background and the status line; a state without a
        // case leaves whatever the recycled row showed before.
        TransferInfo.TransferState state = transferInfo.getState();
        switch (state) {
            case WAITING:// '等待、暂停
                holder.btnOp.setText(R.string.lly_transfer_pause);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_pause);
                if (transferInfo.getTask().isDownload()) {
                    holder.tvSpeed
                            .setText(R.string.lly_transfer_status_download_waiting);
                } else {
                    holder.tvSpeed.setText(R.string.lly_transfer_status_upload_waiting);
                }
                break;
            case PAUSING:
                //正在暂停
                holder.btnOp.setText(R.string.lly_transfer_start);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_start);
                holder.tvSpeed.setText(R.string.lly_transfer_status_pausing);
                break;
            case PAUSE:
                //手动暂停
                holder.btnOp.setText(R.string.lly_transfer_start);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_start);
                // Recomputes the size from the same progress value getView formatted; if the
                // result is null or blank, the string getView stored in progress is used instead.
                String pausePro = LocalFileUtil.formateFileSize(transferInfo.getProgress());
                if (pausePro == null || pausePro.trim().equals("")){
                    LogUtil.e(TAG, "TransferState = pausePro:"+pausePro+", progress:"+progress);
                    pausePro = progress;
                }
                holder.tvSize.setText(pausePro);
                holder.tvSpeed.setText(R.string.lly_transfer_pause);
                break;
            case RUNING:
                // 正在下载
                holder.btnOp.setText(R.string.lly_transfer_pause);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_pause);
                holder.tvSpeed.setText(R.string.lly_transfer_loading);
                break;
            case FAIL: // 失败
                holder.btnOp.setText(R.string.lly_transfer_retry);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_restart);
                if (transferInfo.getTask().isDownload()) {
                    holder.tvSpeed
                            .setText(R.string.lly_transfer_status_download_fail);
                } else {
                    holder.tvSpeed.setText(R.string.lly_transfer_status_upload_fail);
                }
                break;
            case FINISH:
                // Forces a full bar and replaces the progress size with the file's total size, so
                // a finished row reads as complete whatever progress value is stored.
                holder.pb.setProgress(holder.pb.getMax());
                holder.btnOp.setText(R.string.lly_transfer_open);
                holder.btnOp.setBackgroundResource(R.drawable.selector_btn_start);
                holder.tvSpeed.setText(R.string.lly_transfer_status_completed);
                holder.tvRate.setVisibility(View.GONE);
                holder.tvSize.setText(LocalFileUtil.formateFileSize(transferInfo.getTransferFile().getSize()));
                break;
            default:
                break;
        }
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
