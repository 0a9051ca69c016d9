/*
 * Response result carrying a trace ID and a list of device call log entries, both exposed through
 * plain getters and setters.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.DeviceCallLog;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetCallLogList extends ResponseResult {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "trace_id")
    private String trace_id;

    /**
     * Gson maps the JSON key "call_list" onto mCallList; the accessors are named getCallList and
     * setCallList rather than after the field.
     */
    @SerializedName(value = "call_list")
    private List<DeviceCallLog> mCallList;

    public List<DeviceCallLog> getCallList() {
        return mCallList;
    }

    public void setCallList(List<DeviceCallLog> call_list) {
        this.mCallList = call_list;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

}
