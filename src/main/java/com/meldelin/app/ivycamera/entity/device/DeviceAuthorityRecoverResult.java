/*
 * Response result that adds one string, the user profile ID, to ResponseResult, with a plain
 * getter and setter and no validation.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class DeviceAuthorityRecoverResult extends ResponseResult {
    private static final long serialVersionUID = -2225686707301361557L;

    private String userProfileID;

    public String getUserProfileID() {
        return userProfileID;
    }

    public void setUserProfileID(String userProfileID) {
        this.userProfileID = userProfileID;
    }

}
