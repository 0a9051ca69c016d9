/*
 * Response type for an accept, adding no fields to ResponseResult.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class ResponseAuthorityAcceptResult extends ResponseResult {

	private static final long serialVersionUID = -6726729921195131490L;
}
