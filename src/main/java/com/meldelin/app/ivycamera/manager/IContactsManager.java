/*
 * Declares one lookup that returns a list of PhoneContactsInfo for a phoneNo string.
 */
package com.meldelin.app.ivycamera.manager;

import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo;

import java.util.List;

public interface IContactsManager {
	
	List<PhoneContactsInfo> getLocalContactList(String phoneNo);
	
}
