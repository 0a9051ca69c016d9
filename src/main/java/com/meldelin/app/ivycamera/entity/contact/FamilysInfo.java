package com.meldelin.app.ivycamera.entity.contact;

import java.util.List;

/**
 * A family (contact group): id, name, creator, location, photo and its members, as FamilyParse
 * reads it and FamilyDao stores it.
 */
public class FamilysInfo {

	private String id;
	private String name;
	private String createId;
	private String location;
	private String headPhotoUrl;
	private List<ContactsInfo> memberList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public List<ContactsInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<ContactsInfo> memberList) {
		this.memberList = memberList;
	}

}
