package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the set_model command: the day/night mode now in effect (1 day, 2 night, 3 auto).
 */
public class SetModelMsgResult extends LocalMsgResult {

	@SerializedName("model")
	private int model;

	public int getModel() {
		return model;
	}

}
