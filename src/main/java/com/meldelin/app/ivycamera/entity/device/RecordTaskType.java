/*
 * Task types video and alarm with their wire strings.
 */
package com.meldelin.app.ivycamera.entity.device;

public enum RecordTaskType {
	TYPE_VIDEO("video"),TYPE_ALARM("alarm");
	
	private String type;
	
	private RecordTaskType(String type){
		this.type=type;
	}
	
	public static RecordTaskType parseType(String type){
		// Only an exact video gives TYPE_VIDEO; anything else, null included, gives TYPE_ALARM.
		return TYPE_VIDEO.toString().equals(type)?TYPE_VIDEO:TYPE_ALARM;
	}
	
	public String toString(){
		return type;
	}
}
