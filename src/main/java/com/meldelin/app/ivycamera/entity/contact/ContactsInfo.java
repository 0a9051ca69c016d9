/*
 * Describes one contact entry, which may be a family, a friend or a device, told apart by the int
 * type whose values are listed in ContactType. Display names are worked out on read: getName
 * prefers the mark name, and both name getters replace the camera type's nickname with a localized
 * string pulled through the MyApplication singleton. isDevice treats every type other than family
 * and friend as a device. Most of the other members are plain Serializable fields with getters and
 * setters.
 */
package com.meldelin.app.ivycamera.entity.contact;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;
import com.meldelin.creative.library.util.MyApplication;

import java.io.Serializable;

/**
 * 分配接口：ContactsInfo homes: profile_id: 家庭ID id: 普通用户，即好友显示ID，设备即为其绑定用户ID
 * mark_name: 备注名称，设备不存在 nick_name: 用户昵称、家庭名称 photo_url: 头像和设备图片
 * signature: 签名，设备不存在 location: 所在位置，设备不存在 type： ID类型： [0:家庭 1：好友 2：LLY 3：插座
 * 4：IPCAMERA]
 */
public class ContactsInfo implements Serializable {

	private static final long serialVersionUID = -5373687863953748605L;

	/** 家庭ID */
	private String familyId;

	/** 用户Id */
	private String id;

	/** 用户、设备昵称、家庭名称 */
	private String nick_name;

	/** 头像和设备图片 */
	private String photoUrl;

	/** 设备所在区域 */
	private String location;

	/** 性别 */
	private int gender;

	/** ID 家庭ID */
	@SerializedName("profile_id")
	private String profileId;

	/** id（成员Id）的类型 ：0(家庭)、4(IPCAMERA) */
	private int type;

	/** 是否选中 */
	private boolean select;

	/** 设备授权信息 */
	private AuthorityStatus authStatus;

	private String mobile;

	private String deviceInfo;

	/** 个性签名 */
	private String signature;

	/** 备注名称 */
	private String markName;

	public String getProfileId() {
		return profileId;
	}

	public AuthorityStatus getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(AuthorityStatus authStatus) {
		this.authStatus = authStatus;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Uses the upper-case ID spelling, and reads the same id field that toString prints.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String headUrl) {
		photoUrl = headUrl;
	}

	/**
	 * Resolution order: a non-empty markName wins for any type. Otherwise type 4 (DEVICE_IPC) gets
	 * the localized camera label, and every other type gets nick_name. For example, markName ""
	 * with type 4 gives the camera label, while markName "" with type 1 returns nick_name, which
	 * may be null.
	 */
	public String getName() {
		String name = null;
		if (!TextUtils.isEmpty(markName)) {
			name = markName;
		} else {
			switch (type) {
			case ContactType.DEVICE_IPC:
				name = getString(R.string.intelligent_camera);
				break;
			default:
				name = nick_name;
				break;
			}
		}
		return name;
	}

	/**
	 * Same type switch as getName but ignores markName, so for type 4 it never returns the stored
	 * nick_name.
	 */
	public String getNickName() {
		String name;
		switch (type) {
		case ContactType.DEVICE_IPC:
			name = getString(R.string.intelligent_camera);
			break;
		default:
			name = nick_name;
			break;
		}
		return name;
	}

	public void setNickName(String nickName) {
		this.nick_name = nickName;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * True for any type except 0 and 1, including values outside ContactType such as 6 or -1.
	 */
	public boolean isDevice() {
		return type == ContactsInfo.ContactType.FAMILY
				|| type == ContactsInfo.ContactType.FRIEND ? false : true;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public String toString() {
		// profileId, authStatus and deviceInfo are left out of this text.
		return "ContactsInfo [familyId=" + familyId + ", id=" + id
				+ ", nickName=" + nick_name + ", photoUrl=" + photoUrl
				+ ", markName=" + markName + ", signature=" + signature
				+ ", location=" + location + ", gender=" + gender + ", type="
				+ type + ", mobile=" + mobile + ", select=" + select + "]";
	}

	/**
	 * Needs MyApplication.getInstance() to return a live instance, so both name getters can only
	 * resolve the camera label after the application has been set up.
	 */
	public String getString(int resId) {
		return MyApplication.getInstance().getString(resId);
	}

	/**
	 * These ints are the values compared against the type field in getName, getNickName and
	 * isDevice.
	 */
	public interface ContactType {
		/** 家庭 */
		public static final int FAMILY = 0;

		/** 普通好友 */
		public static final int FRIEND = 1;

		/** 小乐乐 */
		public static final int DEVICE_LLY = 2;

		/** 插座 */
		public static final int DEVICE_OUTLET = 3;

		/** 摄像机 */
		public static final int DEVICE_IPC = 4;
		
		/** 传感器 */
		public static final int DEVICE_SENSOR = 5;
	}

	/**
	 * String codes for device kinds; they are separate from the int codes in ContactType and are
	 * not read anywhere in this class.
	 */
	public interface DeviceType {
		/** 小乐乐 lly */
		public static final String LLY = "lly";

		/** 插座 */
		public static final String SOCKET = "00010001";
	}

}
