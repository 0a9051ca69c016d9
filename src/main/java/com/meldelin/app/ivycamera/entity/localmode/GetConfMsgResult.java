/*
 * Local-mode reply for the get_conf command, adding resolution, model and rotate integers to
 * LocalMsgResult; Gson fills them from same-named keys and leaves 0 when a key is missing.
 */
package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;

public class GetConfMsgResult extends LocalMsgResult {
	@SerializedName("resolution")
	private int resolution;
	@SerializedName("model")
	private int model;
	@SerializedName("rotate")
	private int rotate;
	
	public int getResolution() {
		return resolution;
	}

	public int getModel() {
		return model;
	}

	public int getRotate() {
		return rotate;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
}
