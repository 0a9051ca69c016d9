/*
 * Response entity extending ResponseResult whose only added field is a head URL, exposed through a
 * plain getter and setter.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UpdateUserHeadResult extends ResponseResult {

	private static final long serialVersionUID = -6064435600733174813L;

	private String headUrl;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
