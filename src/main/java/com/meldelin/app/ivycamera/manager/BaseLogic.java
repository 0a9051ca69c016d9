/*
 * Base for logic classes that hold a Context and a login token and turn a server JSON response
 * into a Result. The no-argument constructor reads the token from shared preferences, while the
 * Context constructor leaves mToken null, so getToken depends on which constructor ran.
 */
package com.meldelin.app.ivycamera.manager;

import android.content.Context;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.Result;
import com.meldelin.app.ivycamera.manager.impl.ResultParse;
import com.meldelin.creative.library.util.LogUtil;

import org.json.JSONObject;

public class BaseLogic {
	private static final String TAG = BaseLogic.class.getSimpleName();
    
    protected Context mContext;
    protected String mToken;
    
    public BaseLogic(){
        mToken = MySharedPreference.getInstance().getStringValue("user_login_token");
    }
    
    public BaseLogic(Context context) {
        this.mContext = context;
    };
    
    public String getToken(){
        return mToken;
    }
    
    /**
     * Returns null for a null response; otherwise it logs the response and hands it to
     * ResultParse.json2Object.
     */
    protected Result parseResult(JSONObject response){
        Result result = null;
        if(response != null){
            LogUtil.d(TAG, "handleResult response == " + response.toString());
            IJsonParse<Result> parse = new ResultParse();
            result = (Result) parse.json2Object(response);
        }
        return result;
    }
}
