/*
 * Keeps the latest NetData for each action string in one list that is static, so every
 * DataReceiver instance and subclass shares it. One lock object guards the list. updateNetData
 * screens out null data, and setNetData replaces the entry for the same action.
 */
package com.meldelin.app.ivycamera.receiver;

import com.meldelin.app.ivycamera.server.NetData;

import java.util.ArrayList;
import java.util.List;

public class DataReceiver {
	private static List<NetData>	mNetList;
	private static Object			mNetLock;

	/**
	 * Creates the shared list and lock only on first construction, so later instances reuse the
	 * existing data.
	 */
	protected DataReceiver() {
		if (mNetList == null) {
			mNetList = new ArrayList<NetData>();
		}

		if (mNetLock == null) {
			mNetLock = new Object();
		}
	}

	/**
	 * Drops null data, or data with a null action, before anything touches the shared list.
	 */
	protected void updateNetData(NetData netData) {
		if (netData == null || netData.getAction() == null) {
			return;
		}

		setNetData(netData);
	}

	// Keeps only the latest data per action
	private void setNetData(NetData netData) {
		synchronized (mNetLock) {
			String keyword = netData.getAction();
			if (keyword != null && keyword.length() > 0) {
				{
					// Finds the existing entry for this action and removes it, then appends the
					// new data, so the newest entry ends up last. For example, [A1, B1] plus A2
					// gives [B1, A2]. Actions that are empty strings are never stored.
					int index = -1;
					for (int idx = 0; idx < mNetList.size(); ++idx) {
						if (mNetList.get(idx).getAction().equals(keyword)) {
							index = idx;
							break;
						}
					}

					if (index > -1) {
						mNetList.remove(index);
					}
					mNetList.add(netData);
				}
			}

		}
	}

}
