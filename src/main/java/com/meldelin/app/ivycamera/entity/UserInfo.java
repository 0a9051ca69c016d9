/*
 * Holds a user's nickname, gender, mobile number, head image path and loaded head Drawable, filled
 * either from a string-keyed map or through setters.
 */
package com.meldelin.app.ivycamera.entity;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class UserInfo {

	/**
	 * Fixed head image size of 100 by 100.
	 */
	public interface HeadSize{
		/** image size */
		public static final int w=100;
		public static final int h=100;
	}
	
	private String mNickname;
	private String mGender;
	private String mMobile;
	private String mHeadPath;
	private Drawable mHead;
	
	public UserInfo(){}
	public UserInfo(Map<String, Object> data){
		// A null or empty map leaves every field null.
		if(null==data||data.size()==0){
			return;
		}
		// Any missing key gives null, and a value that is not a String throws ClassCastException.
		// The map never fills mHead, so only setmHead sets it.
		this.mHeadPath=(String) data.get("head");
		this.mNickname=(String) data.get("nickname");
		this.mGender=(String)data.get("gender");
		this.mMobile=(String)data.get("mobile");
	}
	public Drawable getmHead() {
		return mHead;
	}
	public void setmHead(Drawable mHead) {
		this.mHead = mHead;
	}
	public String getmHeadPath() {
		return mHeadPath;
	}
	public void setmHeadPath(String mHeadPath) {
		this.mHeadPath = mHeadPath;
	}
	public String getmNickname() {
		return mNickname;
	}
	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}
	public String getmGender() {
		return mGender;
	}
	public void setmGender(String mGender) {
		this.mGender = mGender;
	}
	public String getmMobile() {
		return mMobile;
	}
	public void setmMobile(String mMobile) {
		this.mMobile = mMobile;
	}
}
