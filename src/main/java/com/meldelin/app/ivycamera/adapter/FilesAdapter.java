/*
 * Binds a caller-supplied list of BaseFile entries to file-list rows, showing an icon, name, date
 * or path, size, an optional delete button and a selection checkbox. Selection is stored on each
 * BaseFile through setSelect, so getView, getSelectedFile, clearSelectFile and setEditType all
 * read and write the same objects rather than adapter-side state. The edit type decides per row
 * whether the checkbox is shown and the select area toggles selection, or whether the select area
 * passes taps to the item listener. Deleting a row removes it from the same list object given to
 * the constructor, refreshes, and then notifies the delete callback.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.FileEditType;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.creative.library.p2p.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesAdapter extends BaseAdapter implements OnClickListener {

    protected List<BaseFile> mFileList;
    private LayoutInflater mInflater;
    private OnClickListener onClickListenerForSelectLayout; // if you want set click listener for the select file layout, you need set listener by {@code setSelectLayoutOnClickListener}
    private OnClickListener innerOnClickListenerForSelectLayout; // if you not set listener{@code onClickListenerForSelectLayout}, use this listener for select file layout
    /**
     * When true, directory rows show their path in the size slot and hide the date; file rows are
     * unaffected.
     */
    private boolean isShowDetailPath = false;
    /**
     * When true, file rows try to show the local image at getLocalImagePath instead of a type
     * icon.
     */
    private boolean isShowRealImage = false;
    private DeleteFileCallback callback;
    public OnLongClickListener listener;
    private OnClickListener onItemClick;
    /**
     * This default is replaced by the constructor's type argument.
     */
    private FileEditType editType = FileEditType.TYPE_FILE_ONLY;
    /**
     * Switched through setSupportDelete, usually via setDeleteFileCallBack; controls whether each
     * row's delete button is shown and wired to this adapter.
     */
    private boolean isSupportDelete = false;

    public FileEditType getEditType() {
        return editType;
    }

    // 改变编辑类型，修改后会刷新列表
    public void setEditType(FileEditType editType) {
        // Returns without work when the type is unchanged, so no needless refresh happens.
        if (this.editType != editType) {
            this.editType = editType;
            // 禁用所有编辑类型，需要把所有文件都设置未未选中，注意UI上不能直接调用，因为
            // 选中状态需要UI去清掉，所以需要在逻辑上把选中都清掉
            if (FileEditType.TYPE_ALL_DISENABLE == this.editType) {
                for (BaseFile f : mFileList) {
                    if (f.isSelect()) {
                        f.setSelect(false);
                    }
                }
                // 因为为了避免频繁刷新，刷新列表不能放到循环里面
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list object itself, so deletes and selection changes here act on the
     * caller's list, and the caller's own edits show after notifyDataSetChanged.
     */
    public FilesAdapter(Context context, List<BaseFile> fileList,
                        FileEditType type, OnLongClickListener lis, OnClickListener onItemClick) {
        listener = lis;
        mInflater = LayoutInflater.from(context);
        mFileList = fileList;
        editType = type;

        this.onItemClick = onItemClick;
    }

    public void setSelectLayoutOnClickListener(OnClickListener onClickListenerForSelectLayout) {
        this.onClickListenerForSelectLayout = onClickListenerForSelectLayout;
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id shifts after a delete removes an earlier row.
        return position;
    }

    public ArrayList<BaseFile> getSelectedFile() {
        // Capacity is the full list size, so no regrowth is needed even when every entry is
        // selected; the result is a new list, so changing it leaves the adapter's list as it is.
        ArrayList<BaseFile> fileList = new ArrayList<BaseFile>(mFileList.size());
        for (BaseFile file : mFileList) {
            if (file.isSelect()) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    public void clearSelectFile() {
        // Counts how many entries were unselected so the list is refreshed only when something
        // changed; with nothing selected, no refresh happens.
        int idx = 0;
        for (BaseFile file : mFileList) {
            if (file.isSelect()) {
                file.setSelect(false);
                idx++;
            }
        }

        if (idx > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 判断指定的文件是可编辑的(编辑按钮是否显示），注意这里要判断的不是编辑菜单是否显示
     *
     * @param file
     * @return true, 可以显示编辑（checkbox），否则返回false
     */
    protected boolean isEditButtonEnable(BaseFile file) {
        // RETURN entries never get a checkbox under any edit type. For other entries,
        // TYPE_FOLDER_ONLY gives true for a directory and false for a plain file, TYPE_FILE_ONLY
        // gives the reverse, and an edit type matched by no branch falls through to false.
        if (BaseFile.FileType.RETURN != file.getType()) {
            // 范围游览状态
            if (FileEditType.TYPE_ALL_ENABLE == editType) {
                return true;
            } else if (FileEditType.TYPE_ALL_DISENABLE == editType) { // 所有的文件都不允许编辑
                return false;
            } else if (FileEditType.TYPE_FOLDER_ONLY == editType) {
                // 只允许文件夹编辑
                return file.isDir();
            } else if (FileEditType.TYPE_FILE_ONLY == editType) {
                // 只允许文件编辑
                return !file.isDir();
            }
        }

        return false;
    }

    /**
     * Refreshes only when the flag actually flips.
     */
    public void setSupportDelete(boolean isSupportDelete) {
        if (this.isSupportDelete != isSupportDelete) {
            this.isSupportDelete = isSupportDelete;
            notifyDataSetChanged();
        }
    }

    public void setDeleteFileCallBack(DeleteFileCallback callback) {
        // A null callback turns delete off and hides every delete button; any non-null callback
        // turns it on.
        setSupportDelete((callback != null));
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Serves two roles: listener for the delete button set in getView, and fallback selection
        // listener from getOnclickListener. The views are told apart by id, and the BaseFile comes
        // from the tag set during binding.
        if (R.id.iv_del == v.getId()) {
            Object tag = v.getTag();
            if (tag instanceof BaseFile) {
                // 删除指定的文件
                BaseFile removeFile = (BaseFile) tag;
                // Removes the file from the shared list and refreshes before the callback runs, so
                // the callback sees the list without the file.
                mFileList.remove(removeFile);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onFileDelete(removeFile);
                }
            }
        } else if (R.id.layout_select == v.getId() || R.id.cb_select == v.getId()) {
            Object tag = v.getTag();
            if (tag instanceof BaseFile) {
                // 选择文件
                BaseFile selectFile = (BaseFile) tag;
                boolean isSelect = selectFile.isSelect();
                // Flips the selection flag in place; the redraw then picks the checked or
                // unchecked background through setViewSelectStatus.
                selectFile.setSelect(!isSelect);
                notifyDataSetChanged();
            }
        }
    }

    public void setShowDetailPath(boolean isShowDetailPath) {
        if (this.isShowDetailPath != isShowDetailPath) {
            this.isShowDetailPath = isShowDetailPath;
            notifyDataSetChanged();
        }
    }

    public void setShowRealImage(boolean isShowRealImage) {
        if (this.isShowRealImage != isShowRealImage) {
            this.isShowRealImage = isShowRealImage;
            notifyDataSetChanged();
        }
    }

    public boolean isShowRealImage() {
        return this.isShowRealImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_files, null);
            holder = new ViewHolder();

            holder.layoutSelect = (RelativeLayout) convertView
                    .findViewById(R.id.layout_select);
            holder.btnDelete = (ImageButton) convertView
                    .findViewById(R.id.iv_del);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.cbSelect = (ImageView) convertView
                    .findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BaseFile file = mFileList.get(position);
        holder.tvName.setText(file.getName());
        holder.tvDate.setText(file.getCreatedDate());
        // Reset to visible on every bind because a recycled row that last showed a directory path
        // may have hidden the date.
        holder.tvDate.setVisibility(View.VISIBLE);
        // Both select targets carry the file so onClick, or an outside select listener, can find
        // which entry was tapped.
        holder.cbSelect.setTag(file);
        holder.layoutSelect.setTag(file);
        setViewSelectStatus(file, holder);

        if (isSupportDelete) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnDelete.setOnClickListener(this);
            // The tag lets onClick know which entry to remove.
            holder.btnDelete.setTag(file);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
        }

        if (isEditButtonEnable(file)) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            // Editable rows send taps on the select area and checkbox to getOnclickListener, which
            // prefers the listener given to setSelectLayoutOnClickListener and otherwise uses this
            // adapter's own toggle.
            holder.layoutSelect.setOnClickListener(getOnclickListener());
            holder.cbSelect.setOnClickListener(getOnclickListener());
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.cbSelect.setOnClickListener(null);

            // Non-editable rows make the select area behave like the rest of the row.
            holder.layoutSelect.setOnClickListener(onItemClick);
        }

        if (file.isDir()) {
            holder.ivIcon.setImageResource(R.drawable.icon_dir);
            if (this.isShowDetailPath) {
                holder.tvSize.setText(file.getPath());
                holder.tvSize.setVisibility(View.VISIBLE);
                // A directory row shows only one of path and date.
                holder.tvDate.setVisibility(View.GONE); // 日期和大小只能显示一个
            } else {
                holder.tvSize.setVisibility(View.GONE);
            }
        } else {
            // The image is used only when the flag is on, a path is recorded and the file still
            // exists on disk.
            if (this.isShowRealImage && !TextUtils.isEmpty(file.getLocalImagePath())) {
                File f = new File(file.getLocalImagePath());
                if (f.exists()) {
                    holder.ivIcon.setImageURI(Uri.fromFile(f));
                } else {
                    // Clears the stale path so later binds of this entry skip the disk check and
                    // go straight to the type icon.
                    file.setLocalImagePath(null);
                    holder.ivIcon.setImageResource(LocalFileUtil.getFileIconResByFileName(file.getName()));
                }
            } else {
                holder.ivIcon.setImageResource(LocalFileUtil.getFileIconResByFileName(file.getName()));
            }

            // 显示大小
            holder.tvSize.setText(LocalFileUtil.formateFileSize(file.getSize()));
            holder.tvSize.setVisibility(View.VISIBLE);
        }

        // Set on every bind, so the whole row forwards taps to onItemClick and long presses to the
        // listener given at construction.
        convertView.setOnClickListener(onItemClick);
        convertView.setOnLongClickListener(listener);
        return convertView;
    }

    private void setViewSelectStatus(BaseFile file, ViewHolder holder) {
        // A set selection flag wins; otherwise getSelectStatus gives a three-way look, and a null
        // status, or any status other than selected or half selected, is drawn as unchecked.
        if (file.isSelect()) {
            holder.cbSelect.setBackgroundResource(R.drawable.checkbox_file_list_checked);
        } else {
            if (file.getSelectStatus() == null) {
                holder.cbSelect.setBackgroundResource(R.drawable.checkbox_file_list);
            } else {
                switch (file.getSelectStatus()) {
                    case STATUS_SELECTED:
                        holder.cbSelect.setBackgroundResource(R.drawable.checkbox_file_list_checked);
                        break;
                    case STATUS_HALF_SELECTED:
                        holder.cbSelect.setBackgroundResource(R.drawable.checkbox_file_list_checked_half);
                        break;
                    default:
                        holder.cbSelect.setBackgroundResource(R.drawable.checkbox_file_list);
                        break;
                }
            }
        }
    }

    private OnClickListener getOnclickListener() {
        // A listener set through setSelectLayoutOnClickListener takes precedence; without it, the
        // adapter itself is stored in the inner field on first use and returned from then on.
        OnClickListener result = onClickListenerForSelectLayout;
        if (result == null) {
            if (innerOnClickListenerForSelectLayout == null) {
                innerOnClickListenerForSelectLayout = this;
            }
            result = innerOnClickListenerForSelectLayout;
        }


        return result;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvSize;
        TextView tvDate;
        ImageButton btnDelete;
        ImageView cbSelect;
        RelativeLayout layoutSelect;
    }

    public boolean isEdit() {
        // True for every edit type other than TYPE_ALL_DISENABLE, even when that type still hides
        // the checkbox on some rows.
        return !(FileEditType.TYPE_ALL_DISENABLE == editType);
    }

    /**
     * Called with a file after it has been removed from the list and the list refreshed.
     */
    public interface DeleteFileCallback {
        void onFileDelete(BaseFile file);
    }

}
