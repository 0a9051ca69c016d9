/*
 * Provides a base list adapter over a shared list of file entries. It keeps an edit-mode flag and
 * a select-all flag, and it collects the entries that are marked as selected. Subclasses supply
 * getView and read the entries through getFileList. Selection is stored on each entry itself, so a
 * selection survives rebinding and is seen by every holder of the list.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.album.ImageLoader;

import java.util.ArrayList;

public class FileManagerAdapter extends BaseAdapter {

	private static final String TAG = FileManagerAdapter.class.getSimpleName();
	private ArrayList<FileAdapterInfo> fileList;

	/**
	 * whether is edit mode.
	 */
	private boolean isEditMode;

	private boolean isSelectAll;

	/**
	 * Keeps the caller's list by reference. Changes made to it later are drawn only after
	 * notifyDataSetChanged.
	 */
	public FileManagerAdapter(ArrayList<FileAdapterInfo> fileList) {
		super();
		this.fileList = fileList;
	}

	public int getCount() {
		return fileList.size();
	}

	public Object getItem(int position) {
		return fileList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns no view. Subclasses such as DeviceFileAdapter override this method to draw rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * update edit mode.
	 * 
	 * @param isEditMode
	 */
	public void updateEditMode(boolean isEditMode) {
		if (this.isEditMode != isEditMode) {
			this.isEditMode = isEditMode;
		}

	}

	/**
	 * Builds a new list of the selected entries in list order, logging each name. With nothing
	 * selected the result is empty, never null.
	 */
	public ArrayList<FileAdapterInfo> getSelectedFileList() {
		ArrayList<FileAdapterInfo> newList = new ArrayList<FileAdapterInfo>();

		for (FileAdapterInfo file : fileList) {
			if (file.isSelected()) {
				newList.add(file);
				LogUtil.d(TAG, "file.getDisplayName() -> " + file.getDisplayName());
			}
		}
		LogUtil.d(TAG, "newList.size() -> " + newList.size());

		return newList;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	/**
	 * Marks every entry, then redraws the list so the checkboxes and masks follow the new state.
	 * isSelectAll reports only the last value set here, not whether every entry happens to be
	 * selected now.
	 */
	public void setSelectAll(boolean isselectAll) {
		for (FileAdapterInfo file : fileList) {
			file.setSelected(isselectAll);
		}

		isSelectAll = isselectAll;
		LogUtil.d(TAG, "isSelectedAll -> " + isselectAll);

		notifyDataSetChanged();
	}

    /**
     * 加载图片转换bitmap 返回缩放后的bitmap
     *
     * @param context
     * @return
     */
    protected Bitmap changePngToBitmap(Context context, ImageLoader.ImageSize dislplaySize) {
        // 加载图片
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_play_record);
        // 按新的宽高缩放图片
        Bitmap newb = Bitmap.createScaledBitmap(bmp, dislplaySize.getWidth(), dislplaySize.getHieght(), false);
        return newb;
    }

	protected ArrayList<FileAdapterInfo> getFileList(){
		return fileList;
	}
}
