/*
 * Response result that adds no fields, so its type alone identifies a format reply.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class FormatDeviceResult extends ResponseResult {
    private static final long serialVersionUID = -2288971505807632684L;

}
