/*
 * Lists analytics event tags, each tied to a fixed lowercase string; toString returns that string,
 * not the constant name, so TAG_MODULE_BIND prints as tag_bind_event.
 */
package com.meldelin.app.ivycamera.entity.analytics;

/**
 * 自定义event事件
 */
public enum AnalyticsEvent {
	TAG_MODULE_PLAY("tag_module_play"),
	TAG_MODULE_SDCARD("tag_module_sdcard"),
	TAG_MODULE_USER("tag_module_user"),
	TAG_MODULE_GRANT("tag_module_grant"),
	
	TAG_MODULE_PLAY_P2PMODEL("tag_module_p2p"),
	TAG_MODULE_EVENT("tag_module_event"),
	TAG_MODULE_BIND("tag_bind_event");
	private String tag;

	private AnalyticsEvent(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return this.tag;
	}
}
