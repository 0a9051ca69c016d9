package com.meldelin.app.ivycamera.manager.impl;

import com.meldelin.app.ivycamera.entity.Result;
import com.meldelin.app.ivycamera.manager.IJsonParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParse implements IJsonParse<Result> {
    @Override
    public List<Result> jsonArray2ObjectList(JSONArray jsonArray) {
        return null;
    }

    @Override
    public List<Result> jsonArrayStr2ObjectList(String jsonArrayStr) {
        return null;
    }

    /**
     * Missing fields take optInt and optString defaults, so an absent result_code reads as 0.
     */
    @Override
    public Result json2Object(JSONObject json) {
        if (null == json) {
            return null;
        }

        int result_code = json.optInt("result_code");
        String result_msg = json.optString("result_msg");
        return new Result(result_code, result_msg);
    }

    @Override
    public Result jsonStr2Object(String jsonStr) {
        Result retObj = null;
        try {
            JSONObject result = new JSONObject(jsonStr);
            retObj = json2Object(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObj;
    }

    @Override
    public JSONObject Object2JSON(Result obj) {
        return null;
    }

    @Override
    public JSONArray ObjectList2JSON(List<Result> objList) {
        return null;
    }
}
