/*
 * Extends the device page with a lazily created task manager. The manager gets this class's own
 * handler, and that handler's messages also go to responseMessage.
 */
package com.meldelin.app.ivycamera;

import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.manager.ITaskManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;

public class BaseTaskPage extends BaseDevicePage {
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			responseMessage(msg);
		}
	};
	
	private ITaskManager taskManager;
	
	protected ITaskManager getTaskManager() {
		if(taskManager == null) {
			taskManager = ManagerFactory.createTaskManager(this.handler);
		}
		return this.taskManager;
	}
	
}
