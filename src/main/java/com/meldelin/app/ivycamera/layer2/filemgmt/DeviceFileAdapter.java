/*
 * Binds each file entry to a grid cell that shows its name, a fixed icon picked by file type, a
 * downloaded badge and, in edit mode, a selection checkbox and mask. Selection state and the file
 * list are kept by the base adapter. The click, long-click, play and check-change listeners come
 * from the caller and are attached to every row. Each cell stores its position as text in its
 * content description, and stores its model in the tags of the checkbox and the play flag. The
 * listeners use these to find the item they were fired for.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;
import com.meldelin.creative.library.album.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DeviceFileAdapter extends FileManagerAdapter {

    private static final String TAG = DeviceFileAdapter.class.getSimpleName();

    private LayoutInflater layout;

    /**
     * Width and height given to each cell's layout params, so every grid cell has the same fixed
     * size.
     */
    private ImageLoader.ImageSize displaySize;

    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private View.OnClickListener clickListenerPlay;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    public DeviceFileAdapter(Context ctx, ArrayList<FileAdapterInfo> list, ImageLoader.ImageSize dislplaySize,
                             View.OnLongClickListener listener, View.OnClickListener clickListener,
                             View.OnClickListener clickListenerPlay, CompoundButton.OnCheckedChangeListener checkChangerListener) {
        super(list);

        longClickListener = listener;
        this.clickListener = clickListener;
        this.clickListenerPlay = clickListenerPlay;
        checkChangeListener = checkChangerListener;
        layout = LayoutInflater.from(ctx);
        displaySize = dislplaySize;
    }

    /**
     * Recycled cells are rebound in full each time, because a reused cell still shows its previous
     * item's state. Every visibility is therefore set in both branches.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layout.inflate(R.layout.item_device_file_info, null);

            // Set only when a cell is first inflated, since a recycled cell keeps these params.
            // The cell is inflated with a null parent, so without these params it would have no
            // size from the grid.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    displaySize.getWidth(), displaySize.getHieght());
            convertView.setLayoutParams(params);

            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_thumbnails = (ImageView) convertView
                    .findViewById(R.id.iv_picture);
            holder.chk_selected = (CheckBox) convertView
                    .findViewById(R.id.chk_selected);
            holder.tv_downloaded = (TextView) convertView
                    .findViewById(R.id.tv_downloaded);
            holder.iv_play_flag = (ImageView) convertView
                    .findViewById(R.id.iv_play_flag);
            holder.iv_mask = convertView.findViewById(R.id.iv_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileAdapterInfo model = getFileList().get(position);

        // The tags are set before setChecked below. If setChecked fires the check listener left on
        // a recycled checkbox, that listener then reads this row's model and not the model of the
        // row's previous item.
        holder.iv_play_flag.setTag(model);
        holder.chk_selected.setTag(model);

        holder.tv_name.setText(model.getDisplayName());

        // Only DEVICE_VIDEO entries get the video image and a visible play flag. Every other type
        // gets the picture icon and has the play flag hidden. No real thumbnail is loaded here.
        if (IPCFileType.DEVICE_VIDEO == model.getFileType()) {
            holder.iv_thumbnails.setImageResource(R.drawable.bg_play_record);
            holder.iv_play_flag.setVisibility(View.VISIBLE);
        } else {
            holder.iv_thumbnails.setImageResource(R.drawable.icon_pic);
            holder.iv_play_flag.setVisibility(View.GONE);
        }

        // Outside edit mode the checkbox and mask are always hidden. In edit mode the mask is
        // shown only when the item is selected, for example hidden for an unselected item and
        // shown once isSelected() is true.
        if (!isEditMode()) {
            holder.chk_selected.setVisibility(View.GONE);
            holder.iv_mask.setVisibility(View.GONE);
        } else {
            holder.iv_mask.setBackgroundResource(R.drawable.luxiang_mengban_bg);
            holder.chk_selected.setVisibility(View.VISIBLE);

            holder.chk_selected.setChecked(model.isSelected());

            if (holder.chk_selected.isChecked()) {
                holder.iv_mask.setVisibility(View.VISIBLE);
            } else {
                holder.iv_mask.setVisibility(View.GONE);
            }
        }

        if (model.isDownloaded()) {
            holder.tv_downloaded.setVisibility(View.VISIBLE);
        } else {
            holder.tv_downloaded.setVisibility(View.GONE);
        }
        // The listener is attached after setChecked, so on a cell that has just been inflated the
        // initial check does not fire it.
        holder.chk_selected.setOnCheckedChangeListener(checkChangeListener);

        convertView.setOnLongClickListener(longClickListener);
        // The position is stored as text, for example "5" for the sixth cell, so a shared click
        // listener can tell which item was clicked.
        convertView.setContentDescription(String.valueOf(position));
        convertView.setOnClickListener(clickListener);

        // The play flag carries the same position text and the same long-click listener as the
        // whole cell. Long-pressing the play icon therefore acts the same as long-pressing the
        // cell.
        holder.iv_play_flag.setContentDescription(String.valueOf(position));
        holder.iv_play_flag.setOnClickListener(clickListenerPlay);
        holder.iv_play_flag.setOnLongClickListener(longClickListener);

        return convertView;
    }

    /**
     * The view holder, just use for save some information of view, for make
     * faster on refresh the view, It append to method 'setTag' related the
     * View.
     */
    public static class ViewHolder {

        TextView tv_name;
        ImageView iv_thumbnails;
        CheckBox chk_selected;
        TextView tv_downloaded;
        ImageView iv_play_flag;
        View iv_mask;

    }

}
