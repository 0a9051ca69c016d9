package com.meldelin.app.ivycamera.entity.contact;

/**
 * A contact from the phone's address book: name, mobile and contact id (for its photo), plus what
 * the share page can do with it (OpType) and, when the mobile belongs to a registered user, that
 * user's account and profile id.
 */
public class PhoneContactsInfo {

	/**
	 * INVITE: not registered, invite by SMS; ADD: registered, can be granted; ADDING: grant sent,
	 * not yet accepted; HAVE_ADD: already granted.
	 */
	public enum OpType {
		INVITE, ADD, ADDING, HAVE_ADD
	}

	private String name;
	private String mobile;
	private long photoId;
	private String profileId;
	private ContactsInfo familyAccount;
	private OpType op;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setFamilyAccount(ContactsInfo familyAccount) {
		this.familyAccount = familyAccount;
	}

	public OpType getOp() {
		return op;
	}

	public void setOp(OpType op) {
		this.op = op;
	}

}
