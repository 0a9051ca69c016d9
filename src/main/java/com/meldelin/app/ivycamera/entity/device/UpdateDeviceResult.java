/*
 * Update response type carrying only the fields inherited from ResponseResult.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UpdateDeviceResult extends ResponseResult {
	private static final long serialVersionUID = -5967664823942036439L;
}
