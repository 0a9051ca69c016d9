package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of update_progress.json: the camera's upgrade state (0 not started, 1 upgraded, 2 failed,
 * 3 package verified, 4 package download failed, 5 remote upgrade started).
 */
public class UpgradeStateResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private int progress;

	public int getProgress() {
		return progress;
	}

}
