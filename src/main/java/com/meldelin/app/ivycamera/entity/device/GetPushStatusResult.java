package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of push_switch.json: whether alarm pushes of the camera are on (state, as the setting
 * request sends it).
 */
public class GetPushStatusResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private boolean state;

	public boolean isState() {
		return state;
	}

}
