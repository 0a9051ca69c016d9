/*
 * Base page for device screens. In initContent it reads a DeviceInfo from the launch bundle. It
 * also lazily builds one device manager bound to its handler, so manager replies arrive as
 * messages and go through responseMessage, which subclasses override.
 */
package com.meldelin.app.ivycamera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;

import java.io.Serializable;

public class BaseDevicePage extends NavigationPage {
	
	public static final String REQUEST_PARAM_DEVICE_INFO = "device_info";

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the page, and messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			responseMessage(msg);
		}
	};
	
	private IDeviceManager deviceManager;
	
	protected Handler getHandler() {
		return handler;
	}
	
	protected IDeviceManager getDeviceManager() {
		if(deviceManager == null) {
			deviceManager = ManagerFactory.createDeviceManager(this.handler);
		}
		
		return this.deviceManager;
	}
	
	/**
	 * 在匹配ID处理message和处理error数据包中，子类覆盖该方法
	 */
	protected boolean responseMessage(Message msg) {
		return responseMsgAndShowError(msg);
	}
	
	protected DeviceInfo deviceInfo;
	@Override
	public void initContent() {
		super.initContent();
		
		// initialize data
		Bundle data = getIntentBundle();
		
		if(data != null) {
			Serializable obj = data.getSerializable(REQUEST_PARAM_DEVICE_INFO);
			// A missing key or a value of another type leaves deviceInfo unchanged, so it stays
			// null unless something else sets it.
			if(obj instanceof DeviceInfo) {
				DeviceInfo info = (DeviceInfo) obj;
				deviceInfo = info;
			}
		}
	}
}
