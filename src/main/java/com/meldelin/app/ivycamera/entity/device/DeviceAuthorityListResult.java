/*
 * Response result carrying the list of per-user authority entries for a device.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class DeviceAuthorityListResult extends ResponseResult {
    private static final long serialVersionUID = 5890495117642584465L;
    /**
     * The annotation makes Gson read and write this list under the JSON key "user_list" rather
     * than the field name.
     */
    @SerializedName("user_list")
    private List<UserAuthorityResult> accountList;

    public List<UserAuthorityResult> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<UserAuthorityResult> accountList) {
        this.accountList = accountList;
    }

}
