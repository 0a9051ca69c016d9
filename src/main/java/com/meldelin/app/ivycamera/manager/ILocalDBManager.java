/*
 * Declares local database access that returns results directly: ArrayLists of EventInfo by device
 * id or by ListPage page, ArrayLists of DeviceInfo, a status update taking one boolean, and a
 * delete by Long event id.
 */
package com.meldelin.app.ivycamera.manager;

import com.meldelin.app.ivycamera.entity.ListPage;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.EventInfo;

import java.util.ArrayList;

public interface ILocalDBManager {
	void updateAllDeviceStatus(boolean isDeviceOffline);
	
	void deleteEventInfo(final Long singleEventId);
	
	ArrayList<EventInfo> getEventInfo(final String deviceId);
	
	ArrayList<EventInfo> getEventInfo(ListPage nowPage, String nowDeviceID);
	
	ArrayList<DeviceInfo> getDeviceArchList();
	
	ArrayList<DeviceInfo> getDeviceList();

}
