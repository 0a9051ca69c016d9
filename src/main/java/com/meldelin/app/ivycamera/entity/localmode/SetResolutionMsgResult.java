package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the set_resolution command: the resolution now in effect (1 high .. 3 low, 4 auto).
 */
public class SetResolutionMsgResult extends LocalMsgResult {

	@SerializedName("resolution")
	private int resolution;

	public int getResolution() {
		return resolution;
	}

}
