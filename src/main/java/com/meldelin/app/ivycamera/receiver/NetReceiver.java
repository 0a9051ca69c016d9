/*
 * Singleton-style NetReceiver that stores NetData through DataReceiver and then passes each update
 * to every registered listener. Both the listener list and the instance are static, and each
 * constructor call replaces the instance that getInstance returns.
 */
package com.meldelin.app.ivycamera.receiver;

import com.meldelin.app.ivycamera.server.NetData;

import java.util.ArrayList;
import java.util.List;

public class NetReceiver extends DataReceiver {
	private static NetReceiver			mInstance;

	private static List<Object>			mListenerList;

	@Override
	public synchronized void updateNetData(NetData netData) {
		super.updateNetData(netData);

		Object[] listeners;
		synchronized (mListenerList) {
			listeners = mListenerList.toArray();
		}
		for (int idx = 0; idx < listeners.length; ++idx) {
			// The cast holds because addReceiver only ever adds NetReceiverListener objects.
			NetReceiverListener l = (NetReceiverListener) listeners[idx];
			l.onNetReceiver(netData);
		}
	}

	public NetReceiver() {
		if (mListenerList == null) {
			mListenerList = new ArrayList<Object>();
		}
		// The most recently constructed object becomes the shared instance.
		mInstance = this;
	}

	public static NetReceiver getInstance() {
		if (mInstance == null) {
			new NetReceiver();
		}

		return mInstance;
	}

	public void addReceiver(NetReceiverListener l) {
		synchronized (mListenerList) {
			// Adding a listener that is already registered does nothing.
			if (!mListenerList.contains(l)) {
				mListenerList.add(l);
			}
		}
	}

	public void removeReceiver(NetReceiverListener l) {
		synchronized (mListenerList) {
			// Removing a listener that is not registered does nothing.
			if (mListenerList.contains(l)) {
				mListenerList.remove(l);
			}
		}
	}

	public interface NetReceiverListener {
		public void onNetReceiver(NetData data);
	}
}
