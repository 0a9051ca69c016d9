package com.meldelin.app.ivycamera.entity.localmode;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the set_rotate command: the mirror now in effect (0 none, 1 horizontal, 2 vertical,
 * 3 both).
 */
public class SetRotateMsgResult extends LocalMsgResult {

	@SerializedName("rotate")
	private int rotate;

	public int getRotate() {
		return rotate;
	}

}
