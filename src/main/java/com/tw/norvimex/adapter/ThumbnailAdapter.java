package com.tw.norvimex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter showing each Photo's thumbnail in an ImageView.
 */
public class ThumbnailAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Photo> mPhotos = new ArrayList<Photo>();

	public ThumbnailAdapter(Context context) {
		mContext = context;
	}

	public void addPhoto(Photo photo) {
		mPhotos.add(photo);
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		Photo photo = mPhotos.get(position);
		view.setImageBitmap(photo.getBm());
		view.setContentDescription(photo.getFilename());
		return view;
	}
}
