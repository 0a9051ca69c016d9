/*
 * Response entity that adds no fields to ResponseResult, only its own serialVersionUID.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UpdateUserProfileResult extends ResponseResult {

	private static final long serialVersionUID = 9150276524306331141L;

}
