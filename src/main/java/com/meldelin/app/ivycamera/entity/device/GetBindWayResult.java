/*
 * Response result adding one integer bind_way field with a plain getter and setter; it reads 0
 * when never set.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetBindWayResult extends ResponseResult {
    private static final long serialVersionUID = 6581209483069874771L;

    private int bind_way;

    public int getBind_way() {
        return bind_way;
    }

    public void setBind_way(int bind_way) {
        this.bind_way = bind_way;
    }

}
