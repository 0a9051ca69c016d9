/*
 * Binds the list of local files to grid cells, each showing a thumbnail, name, play flag,
 * selection checkbox and mask. The file list and the edit and selection state come from the
 * FileManagerAdapter base. Thumbnails load through ImageLoader, which calls imageLoad back later.
 * imageLoad checks the view's tag, so a recycled cell never gets a stale bitmap. updateEditMode,
 * partUpdateView and setSelectAll redraw only the visible cells through mGridView, so setGridView
 * must be called before any of them.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;
import com.meldelin.app.ivycamera.ui.RoundedImageView;
import com.meldelin.creative.library.album.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class LocalFileAdapter extends FileManagerAdapter implements ImageLoader.ImageCallback {

    private static final String TAG = LocalFileAdapter.class.getSimpleName();
    private LayoutInflater layout;
    private ImageLoader imageLoader;
    private ImageLoader.ImageSize dislplaySize;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private View.OnClickListener clickListenerPlay;
    private GridView mGridView;

    /**
     * The long-click and play listeners are attached in getView. The row position travels with
     * each view in its content description.
     */
    @SuppressWarnings("deprecation")
    public LocalFileAdapter(Context ctx, ArrayList<FileAdapterInfo> list, ImageLoader.ImageSize dislplaySize,
            View.OnLongClickListener listener, View.OnClickListener clickListener,
            View.OnClickListener clickListenerPlay, CompoundButton.OnCheckedChangeListener checkChangerListener) {
        super(list);
        this.longClickListener = listener;
        this.clickListener = clickListener;
        this.dislplaySize = dislplaySize;
        this.clickListenerPlay = clickListenerPlay;
        this.checkChangeListener = checkChangerListener;
        layout = LayoutInflater.from(ctx);
        // The loader is built on the application context, so it does not hold on to the Context
        // passed in.
        imageLoader = ImageLoader.newIntacnce(IPCApplication.getInstance(), 1024 * 10210);
    }

    @Override
    public View getView(int i, View convert, ViewGroup viewgroup) {
        View view;
        ViewHolder viewHolder;
        // New cells are inflated once and their child views cached in a ViewHolder tag; recycled
        // cells reuse that holder.
        if (convert == null) {
            view = layout.inflate(R.layout.item_local_file_info, null);
            // Every cell gets the same fixed width and height from dislplaySize.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dislplaySize.getWidth(),
                    dislplaySize.getHieght());
            view.setLayoutParams(layoutParams);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.iv_thumbnails = (RoundedImageView) view.findViewById(R.id.iv_picture);
            viewHolder.rl_mask = view.findViewById(R.id.local_mengban);
            viewHolder.iv_play = (ImageView) view.findViewById(R.id.iv_play_flag);
            viewHolder.chk_selected = (CheckBox) view.findViewById(R.id.chk_selected);
            view.setTag(viewHolder);
        } else {
            view = convert;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The model is stored as a tag on the thumbnail, play icon and checkbox, so click handlers
        // and imageLoad can recover it from the view alone.
        FileAdapterInfo model = getFileList().get(i);
        viewHolder.iv_play.setTag(model);
        viewHolder.chk_selected.setTag(model);
        viewHolder.iv_thumbnails.setTag(model);
        viewHolder.tv_name.setText(model.getDisplayName());
        // Pictures get a loading placeholder and no play icon. Local and device videos get a
        // record placeholder and a visible play icon. Any other type just shows the static record
        // drawable.
        if (IPCFileType.LOCAL_PICTURE == model.getFileType()) {
            imageLoader.displayBmp(viewHolder.iv_thumbnails, model.getPicturePath(), R.drawable.bg_loading,
                    dislplaySize, this);
            viewHolder.iv_play.setVisibility(View.GONE);
        } else if (IPCFileType.LOCAL_VIDEO == model.getFileType() || IPCFileType.DEVICE_VIDEO == model.getFileType()) {
            imageLoader.displayBmp(viewHolder.iv_thumbnails, model.getPicturePath(), R.drawable.bg_play_record,
                    dislplaySize, this, true);
            viewHolder.iv_play.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_thumbnails.setImageResource(R.drawable.bg_play_record);
        }
        // The mask shows only for a selected item in edit mode, so outside edit mode both the
        // checkbox and the mask are hidden.
        if (!isEditMode()) {
            viewHolder.chk_selected.setVisibility(View.GONE);
            viewHolder.rl_mask.setVisibility(View.GONE);
        } else {
            viewHolder.chk_selected.setVisibility(View.VISIBLE);
            if (model.isSelected()) {
                viewHolder.rl_mask.setVisibility(View.VISIBLE);
                viewHolder.chk_selected.setChecked(true);
            } else {
                viewHolder.rl_mask.setVisibility(View.GONE);
                viewHolder.chk_selected.setChecked(false);
            }
        }
        viewHolder.iv_thumbnails.setOnLongClickListener(longClickListener);
        // The position is stored as text, for example "3" for the fourth item, so a listener can
        // find which row was touched.
        viewHolder.iv_thumbnails.setContentDescription(String.valueOf(i));
        viewHolder.iv_thumbnails.setOnClickListener(clickListenerPlay);
        viewHolder.iv_play.setContentDescription(String.valueOf(i));
        viewHolder.iv_play.setOnClickListener(clickListenerPlay);
        viewHolder.iv_play.setOnLongClickListener(longClickListener);
        viewHolder.chk_selected.setContentDescription(String.valueOf(i));
		viewHolder.chk_selected.setOnClickListener(clickListenerPlay);
        return view;
    }

    /**
     * params[0] is read as the path that was requested. By the time the load finishes, the
     * recycled view may be tagged with a different model. The bitmap is applied only when the
     * paths still match.
     */
    @Override
    public void imageLoad(ImageView iv, Bitmap bitmap, Object... params) {
        if (bitmap != null) {
            FileAdapterInfo model = (FileAdapterInfo) iv.getTag();
            if (model.getPicturePath().equals((String) params[0])) {
                iv.setImageBitmap(bitmap);
            }
        }
    }

    class ViewHolder {
        TextView tv_name;
        RoundedImageView iv_thumbnails;
        View rl_mask;
        ImageView iv_play;
        CheckBox chk_selected;
    }

    /**
     * The base class updates the state first, because changeEditState reads it back through
     * isEditMode.
     */
    @Override
    public void updateEditMode(boolean editMode) {
        super.updateEditMode(editMode);
        changeEditState();
    }

    private void changeEditState() {
        // Child views are indexed from the first visible position. For example, with positions 10
        // to 15 on screen, the loop reads children 0 to 5. Rows off screen pick up the state in
        // getView later.
        int firstPosition = mGridView.getFirstVisiblePosition();
        int lastPostion = mGridView.getLastVisiblePosition();
        ViewHolder holder = null;
        if (isEditMode()) {
            for (int i = firstPosition; i < lastPostion + 1; i++) {
                holder = (ViewHolder) mGridView.getChildAt(i - firstPosition).getTag();
                holder.chk_selected.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = firstPosition; i < lastPostion + 1; i++) {
                holder = (ViewHolder) mGridView.getChildAt(i - firstPosition).getTag();
                holder.chk_selected.setVisibility(View.GONE);
            }
        }
    }

    public void setGridView(GridView gridView) {
        mGridView = gridView;
    }

    public void partUpdateView(int index) {
        int firstPosition = mGridView.getFirstVisiblePosition();
        int lastPostion = mGridView.getLastVisiblePosition();
        ViewHolder holder = null;
        // The check accepts only visible positions. With positions 4 to 9 on screen, index 12 is
        // ignored and index 6 maps to child 2.
        if (index > firstPosition - 1 && index < lastPostion + 1) {
            holder = (ViewHolder) mGridView.getChildAt(index - firstPosition).getTag();
            if (isEditMode()) {
                holder.chk_selected.setVisibility(View.VISIBLE);
                if (getFileList().get(index).isSelected()) {
                    holder.chk_selected.setChecked(true);
                    holder.rl_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.chk_selected.setChecked(false);
                    holder.rl_mask.setVisibility(View.GONE);
                }
            } else {
                // Outside edit mode only the checkbox is hidden here; the mask is left as it was.
                holder.chk_selected.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        // The base call updates the selection flags. Each visible row's checkbox and mask are then
        // redrawn from those flags, and nothing is redrawn outside edit mode.
        super.setSelectAll(selectAll);
        int firstPosition = mGridView.getFirstVisiblePosition();
        int lastPostion = mGridView.getLastVisiblePosition();
        ViewHolder holder = null;
        if (isEditMode()) {
            for (int i = firstPosition; i < lastPostion + 1; i++) {
                holder = (ViewHolder) mGridView.getChildAt(i - firstPosition).getTag();
                holder.chk_selected.setChecked(getFileList().get(i).isSelected());
                if (getFileList().get(i).isSelected()) {
                    holder.rl_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_mask.setVisibility(View.GONE);
                }
            }
        } else {
            return;
        }
    }
}
