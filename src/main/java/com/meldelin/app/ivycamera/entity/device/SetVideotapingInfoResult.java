/*
 * Adds nothing to ResponseResult; only the type tells this response apart.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class SetVideotapingInfoResult extends ResponseResult {
	
	private static final long serialVersionUID = 1L;
	
}
