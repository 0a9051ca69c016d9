/*
 * Response type for a reject, adding no fields to ResponseResult.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class ResponseAuthorityRejectResult extends ResponseResult {

	private static final long serialVersionUID = 6399005599124010024L;
}
