package com.meldelin.app.ivycamera.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>Description: Get SDK with success and error info entity</p>
 */
public class ResponseResult implements Serializable {

    /**
     * Fixed so serialized forms stay compatible; subclasses such as PushResult declare their own.
     */
    private static final long serialVersionUID = -5390588998608536583L;

    //Result code 1
    @SerializedName(value = "result_code") private String resultCode1;

    //Result msg 1
    @SerializedName(value = "result_msg") private String resultMsg1;

    //Result code 2
    @SerializedName(value = "resultCode") private String resultCode2;

    //Result msg 2
    @SerializedName(value = "resultMsg") private String resultMsg2;

    //Result code value
    private String resultCodeValue;

    //Result msg value
    private String resultMessageValue;

    /**
     * <p>Description: constructor setting result code and msg </p>
     *
     * @param resultCode
     * @param resultMsg
     */
    public ResponseResult(String resultCode, String resultMsg) {
        this.resultCodeValue = resultCode;
        this.resultMessageValue = resultMsg;
    }

    /**
     * <p>Description: Set result code  </p>
     *
     * @param resultCode
     */
    public void setResultCode(String resultCode) {
        this.resultCodeValue = resultCode;
    }

    /**
     * <p>Description: Set result msg  </p>
     *
     * @param resultMsg
     */
    public void setResultMsg(String resultMsg) {
        this.resultMessageValue = resultMsg;
    }

    /**
     * <p>Description: Whether succeeded </p>
     *
     * @return boolean  if return true else false
     */
    public boolean isOK() {
        // The success code is the string "0". A null or missing code gives false rather than an
        // exception.
        return "0".equals(getResultCode());
    }

    /**
     * <p>Description:  default constructor </p>
     */
    public ResponseResult() {
        super();
    }

    /**
     * <p>Description: get resultCode,if empty set resultCodeValue from resultCode1 or resultCode2</p>
     *
     * @return
     */
    public String getResultCode() {
        // Resolves in this order: an explicitly set value, then result_code, then resultCode. The
        // first non-empty one is cached in resultCodeValue, so later changes to the raw fields are
        // ignored. Example: result_code "" and resultCode "0" returns "0" and caches it. If both
        // raw codes are empty, the result may be null.
        if (!TextUtils.isEmpty(resultCodeValue)) {
            return resultCodeValue;
        } else {
            this.resultCodeValue = resultCode1;
            if (TextUtils.isEmpty(resultCodeValue)) {
                this.resultCodeValue = resultCode2;
            }

            return resultCodeValue;
        }

    }

    /**
     * <p>Description: get resultMsg,if empty set resultMessageValue from resultMsg1 or resultMsg2  </p>
     *
     * @return
     */
    public String getResultMsg() {
        // Same precedence and caching as getResultCode, applied to result_msg and resultMsg.
        if (!TextUtils.isEmpty(resultMessageValue)) {
            return resultMessageValue;
        } else {
            this.resultMessageValue = resultMsg1;
            if (TextUtils.isEmpty(resultMessageValue)) {
                this.resultMessageValue = resultMsg2;
            }

            return resultMessageValue;
        }

    }

    /**
     * <p>Description:  getResultCode equal </p>
     *
     * @param obj
     * @return return boolean
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        //careful, can't replace getResultCode() by resultCode1, because resultCode1 maybe null here!
        ResponseResult result = (ResponseResult) obj;
        // Only result codes are compared; messages and subclass fields are ignored. Calling the
        // getters here may fill the cache on both objects.
        return TextUtils.equals(getResultCode(), result.getResultCode());
    }

    @Override
    public String toString() {
        // Goes through the getters, so printing can populate the cached code and message.
        return "ResponseResult [resultCodeValue=" + getResultCode() + ", resultMessageValue=" + getResultMsg() + "]";
    }

}
