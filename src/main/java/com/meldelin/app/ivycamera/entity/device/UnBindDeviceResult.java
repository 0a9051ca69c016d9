/*
 * Unbind response type that adds no fields to the inherited ResponseResult.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UnBindDeviceResult extends ResponseResult {

	private static final long serialVersionUID = 1315187741067754388L;
	
}
