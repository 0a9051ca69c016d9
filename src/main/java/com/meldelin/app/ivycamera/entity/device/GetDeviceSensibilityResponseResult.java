/*
 * Response result holding one integer value; the field has package access, so code in this package
 * can also read or write it directly.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetDeviceSensibilityResponseResult extends ResponseResult {

    private static final long serialVersionUID = -7755476241030856676L;
    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
