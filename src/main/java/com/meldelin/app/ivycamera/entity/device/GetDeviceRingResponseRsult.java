/*
 * Response result holding one bell number.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetDeviceRingResponseRsult extends ResponseResult {
    private static final long serialVersionUID = -7976688357151176769L;

    /**
     * Gson reads and writes this int under the JSON key "bell_no" instead of the field name.
     */
    @SerializedName(value = "bell_no")
    private int bellNo;

    public int getBellNo() {
        return bellNo;
    }

    public void setBellNo(int bellNo) {
        this.bellNo = bellNo;
    }
}
