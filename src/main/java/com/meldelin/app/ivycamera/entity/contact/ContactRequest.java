package com.meldelin.app.ivycamera.entity.contact;

/**
 * A request to join a family, as ContactRequestParse reads it: who asked (id, nick name), the
 * family, the request type and its creation time.
 */
public class ContactRequest {

	private String id;
	private String familyId;
	private String familyName;
	private String nickName;
	private int type;
	private long ctime;

	public void setId(String id) {
		this.id = id;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	@Override
	public String toString() {
		return "ContactRequest [id=" + id + ", familyId=" + familyId + ", familyName=" + familyName
				+ ", nickName=" + nickName + ", type=" + type + ", ctime=" + ctime + "]";
	}

}
