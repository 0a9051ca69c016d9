package com.meldelin.creative.library.p2p.entity.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.util.LogUtil;

/**
 * Brings up the P2P tunnel to one camera (by its P2P uid) through P2PClientAgent: connects and
 * checks the link, retrying a few times with a fresh connection. Returns whether the tunnel is up.
 */
public class InitP2PServiceTask extends BaseServiceTask<Boolean> {

	private static final long serialVersionUID = -7431650118062472310L;

	private static final int MAX_TRY_COUNT = 3;
	private static final int RETRY_DELAY = 2000;

	private final String uid;

	public InitP2PServiceTask(String uid) {
		this.uid = uid;
		this.taskID = InitP2PServiceTask.class.getName() + "-" + uid;
	}

	@Override
	protected boolean executeCheck() {
		return isRunning && !TextUtils.isEmpty(uid);
	}

	@Override
	protected Boolean execute() {
		P2PClientAgent agent = P2PClientAgent.getInstance();
		boolean isOK = agent.checkConnect(uid);
		for (int i = 0; i < MAX_TRY_COUNT && !isOK && isRunning; i++) {
			if (i > 0) {
				// Releases the failed connection before the next try.
				SystemClock.sleep(RETRY_DELAY);
				agent.disconnectAndUnmap(uid);
			}
			LogUtil.d(TAG, "connectByUID, uid: " + uid + ", try: " + (i + 1));
			agent.connectByUID(uid);
			isOK = agent.checkConnect(uid);
		}
		LogUtil.i(TAG, "Init P2P tunnel, uid: " + uid + ", result: " + isOK);
		return isOK;
	}
}
