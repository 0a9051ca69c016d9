/*
 * Keeps one set of greenDAO DAOs per server and account behind static accessors. init() closes any
 * open database, opens a file named from the stored account id and the server type, and caches
 * each DAO from one session plus a separate P2PBeanDao. The accessors only return these cached
 * fields, so they are null until init() runs and point at the new files after each later init().
 */
package com.meldelin.app.ivycamera.storage.support;

import android.text.TextUtils;

import com.tw.norvimex.db.P2PBeanDao;
import com.meldelin.app.ipcamera.storage.DaoMaster;
import com.meldelin.app.ipcamera.storage.DaoSession;
import com.meldelin.app.ipcamera.storage.DeviceModelArchDao;
import com.meldelin.app.ipcamera.storage.DeviceModelDao;
import com.meldelin.app.ipcamera.storage.FunctionConfigDao;
import com.meldelin.app.ipcamera.storage.InviteModelDao;
import com.meldelin.app.ipcamera.storage.PushModel;
import com.meldelin.app.ipcamera.storage.PushModelDao;
import com.meldelin.app.ipcamera.storage.VersionModelDao;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 创建Dao工厂类
 *
 */
public final class DaoFactory {

	/**
	 * Created eagerly when the class loads. Every static method works on this one instance, so
	 * re-initialising for another account replaces the same fields.
	 */
	private static DaoFactory instance = new DaoFactory();

	private static final String DATABASE_NAME = "ipc";

	private static final String TAG = DaoFactory.class.getSimpleName();

	private DaoMaster.DevOpenHelper openHelper;
	private DeviceModelDao deviceDao;
	private PushModelDao pushMessageDao;
	private InviteModelDao inviteDao;
	private P2PBeanDao p2pDao;
	private VersionModelDao versionDao;
	private DeviceModelArchDao deviceArchDao;
	private FunctionConfigDao funConfigDao;

	private DaoFactory() {
	}

	/**
	 * Closing first keeps the previous account's database from staying open. An empty account id
	 * falls back to default_user. If loading throws, it retries once with default_user, and an
	 * exception from that retry propagates.
	 */
	private void reload() {
		close();

		String postFix = MySharedPreference.getInstance().getStringValue(
				"account_id");
		if (TextUtils.isEmpty(postFix)) {
			postFix = "default_user";
		}
		try {
			loadDao(postFix);
		} catch (Exception e) {
			LogUtil.w(TAG, "reload dao fail.");
			loadDao("default_user");
		}
	}

	/**
	 * The file name is ipc-serverType-postFix.db, so with no server type and no account it becomes
	 * ipc-default_server-default_user.db, giving each server and account pair its own database.
	 */
	private void loadDao(String postFix) {
		String serverType = RequestAddress.getInstance().getServerType();
		if (TextUtils.isEmpty(serverType)) {
			serverType = "default_server";
		}
		LogUtil.d(TAG, "DaoFactory reload, postFix: " + postFix + ", serverType: " + serverType);
		openHelper = new DaoMaster.DevOpenHelper(IPCApplication.getInstance(),
				DATABASE_NAME + "-" + serverType + "-" + postFix + ".db", null);
		DaoMaster daoMaster = new DaoMaster(openHelper.getWritableDatabase());
		DaoSession session = daoMaster.newSession();
		deviceDao = session.getDeviceModelDao();
		pushMessageDao = session.getPushModelDao();
		inviteDao = session.getInviteModelDao();
		versionDao = session.getVersionModelDao();
		deviceArchDao = session.getDeviceModelArchDao();
		funConfigDao = session.getFunctionConfigDao(); 

		// P2P data lives in its own file keyed only by account, not server, e.g.
		// p2p-default_user.db.
		p2pDao = new P2PBeanDao(IPCApplication.getInstance().getApplicationContext(), "p2p-" + postFix + ".db");
		
		// seven days ago
		long now = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
		QueryBuilder<PushModel> builder = pushMessageDao.queryBuilder();
		builder.where(PushModelDao.Properties.Create_time.between(now, 0), PushModelDao.Properties.Create_time.between(0, now)).
		buildDelete();
	}

	/**
	 * Each DAO is null-checked, so calling this before init() does nothing instead of throwing.
	 */
	public static void clearData() {
		if (instance.inviteDao != null) {
			instance.inviteDao.deleteAll();
		}
		if (instance.pushMessageDao != null) {
			instance.pushMessageDao.deleteAll();
		}
		if (instance.deviceDao != null) {
			instance.deviceDao.deleteAll();
		}
		if (instance.p2pDao != null) {
			instance.p2pDao.deleteAll();
		}
		if ( instance.versionDao != null) {
			instance.versionDao.deleteAll();
		}
		if ( instance.funConfigDao != null ) {
			instance.funConfigDao.deleteAll();
		}
	}

	/**
	 * Nulling the helper makes every call after the first do nothing.
	 */
	private void close() {
		if (openHelper != null) {
			openHelper.close();
			openHelper = null;
		}
	}

	public static DeviceModelDao createDeviceInfoDao() {
		return instance.deviceDao;
	}

	public static DeviceModelArchDao createDeviceInfoArchDao() {
		return instance.deviceArchDao;
	}

	public static PushModelDao createPushMessageDao() {
		return instance.pushMessageDao;
	}

	public static InviteModelDao createInviteDao() {
		return instance.inviteDao;
	}

	public static P2PBeanDao createP2PBeanDao() {
		return instance.p2pDao;
	}

	public static void init() {
		instance.reload();
	}

	/**
	 * Exceptions from closing are logged and swallowed, so callers need no handling.
	 */
	public static void releaseResource() {
		try {
			instance.close();
		} catch (Exception e) {
			LogUtil.w(TAG, "relaseResource error.", e);
		}
	}

	public static VersionModelDao createVersionDao() {
		return instance.versionDao;
	}

	public static FunctionConfigDao createFunConfigDao() {
		return instance.funConfigDao;
	}

}
