package com.tw.norvimex.adapter;

import android.graphics.Bitmap;

/**
 * One picture of the thumbnail grid: its file name and its thumbnail.
 */
public class Photo {

	private String filename;
	private Bitmap bm;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
