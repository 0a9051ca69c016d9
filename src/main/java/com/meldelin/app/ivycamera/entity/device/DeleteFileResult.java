/*
 * Response result that adds a list of target paths to ResponseResult; the setter keeps the given
 * list reference and the getter returns that same object.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.ArrayList;

public class DeleteFileResult extends ResponseResult {
    private static final long serialVersionUID = 8577951071931631128L;

    private ArrayList<String> targetPathList;

    public ArrayList<String> getTargetPathList() {
        return targetPathList;
    }

    public void setTargetPathList(ArrayList<String> targetPathList) {
        this.targetPathList = targetPathList;
    }
}
