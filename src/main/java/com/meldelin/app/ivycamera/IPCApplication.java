/*
 * Sets up the app's shared services once per process and gives the rest of the code a static
 * handle to the application. init reads the version code and manifest metadata, detects a debug
 * signing certificate, and configures the image loader, storage and worker threads before loading
 * the saved account. It then branches on process name. The play process only turns off P2P tunnel
 * mode, while any other process starts push, clears the stored new-version flag, queues the app
 * and firmware version checks and starts the P2P agent in tunnel mode. exit lowers the running
 * flag so init can run again, and the static init(Context) builds an instance by hand when none is
 * usable.
 */
package com.meldelin.app.ivycamera;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.meldelin.app.ivycamera.entity.task.AppExitServiceTask;
import com.meldelin.app.ivycamera.entity.task.AppStartupServiceTask;
import com.meldelin.app.ivycamera.entity.task.CheckAppVersionTask;
import com.meldelin.app.ivycamera.entity.task.CheckVersionTask;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.debug.DebugWindowsUtil;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class IPCApplication extends Application {

	public static final String TAG = "IPCApplication";

	/** 平台版本 */
	public static final String PLATFORM = "4.4.4";

	/** 软件ID **/
	public static final long SOFTWARE_ID = 18;
	
	public static final String P2P_DEFAULT_AUTHENTICAT = "NULL";

	/** p2p隧道服务认证用户名密码 */
	private static final String TUNNEL_USER_NAME = "<tunnel-user-name>";
	private static final String TUNNEL_PASSWORD = "<tunnel-password>";

	public static final String PLAY_PROCESS_NAME = "com.meldelin.app.ivycamera:play";

	/**
	 * Resolved once when the class loads, from the external storage root plus an IVYCamera folder.
	 */
	public static final String HOME_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "IVYCamera";

	public static final String LOG_FILE_PATH = HOME_DIR + "/logs/ipc.log";
	
	/**
	 * Set from the package version code in init; stays 0, or its earlier value, when that lookup
	 * fails.
	 */
	public static int mVersionCode = 0;
	
	/** Debug模式的认证示例 */
	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * Set in attachBaseContext, onCreate or the static init, and returned by getInstance; null
	 * until one of them runs.
	 */
	private static IPCApplication instances;

	private Gson gson = new Gson();
	
	/** 应用GNU版本 */
	private String appGnuVersion = "";

	/** 应用程序是否运行 true:应用程序初始化结束可用 */
	private boolean isAppRunning = false;

	/** 手机应用渠道名称 */
	private String appChannelName = "None";

	/** 是否为debug模式 */
    private boolean isDebugSignature = false;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "Application start.");
		instances = this;
		
		init();
	}

	/** Manifest receivers may be built before onCreate (Robolectric does so), so the instance is known from here. */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instances = this;
	}

	public String getAppGnuVersion() {
		return appGnuVersion;
	}

	public String getAppChannelName() {
		return appChannelName;
	}

	/** 初始化程序，且初始化只会执行一次，重复执行将直接返回 */
	public synchronized void init() {
		LogUtil.d(TAG, "init start.");
		// Repeated calls return at once. The flag is only raised partway through, at the
		// assignment below, and exit lowers it again.
		if (isAppRunning) {
			LogUtil.w(TAG, "App is running areadly, return;");
			return;
		}
		
		// GET VERSIONCODE
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			mVersionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Utils.setAppAllocateMem(this);

		appGnuVersion = getApplicationMetaValue("app_gnu_version");
		LogUtil.d(TAG, "appGnuVersion: " + appGnuVersion);

		//测试
		test();

		//初始化Debug模式
        initDebugSignature();

        //是否开启DEBUG模式
        if (isDebugSignature) {
        	//开启DEBUG日志
        	LogUtil.setLogLevel(Log.DEBUG);
        }

        //配置图片读取框架
		ImageLoaderConfiguration configuration =
				ImageLoaderConfiguration.createDefault(getApplicationContext());
		ImageLoader.getInstance().init(configuration);

		//读取手机应用渠道名称
		appChannelName = getApplicationMetaValue("UMENG_CHANNEL");
		// Falls back to beta when the manifest value is null, empty or contains a brace, for
		// example {CHANNEL}.
		if(TextUtils.isEmpty(appChannelName) || -1 != appChannelName.indexOf('{')) {
			appChannelName = "beta";
			LogUtil.w(TAG, "The channel name does not init, default is '" + appChannelName + "' ");
		}
		LogUtil.d(TAG, "appChannelName: " + appChannelName);

		isAppRunning = true;

		gson = new Gson();

		MyApplication.init(this);
		MyApplication.getInstance().setP2PUid(P2P_DEFAULT_AUTHENTICAT);//默认时P2P uid

		ThreadUtil.getInstance().init();
		
		try {
			DaoFactory.init();
		} catch (Exception e) {
			LogUtil.w(TAG, "DaoFactory init fail.", e);
		}

		//APP数据初始化分析
		TaskExecutor.startTask(new AppStartupServiceTask());

		//读取帐号
		GlobalConstants.loadAccountInfo(getApplicationContext());

		// In the play process tunnel mode is turned off, and push, version checks and agent setup
		// are skipped; every other process runs them.
		if (PLAY_PROCESS_NAME.equals(Utils.getCurrentProcessName(this))) {
			LogUtil.i(TAG, "P2PClientAgent.setEnableTunnelModel(false)");
			P2PClientAgent.setEnableTunnelModel(false);
		} else {
			//开启推送服务
	        JPushInterface.setDebugMode(isDebugSignature);
	        JPushInterface.init(this);
			//初始化应用的版本是否有新
			MySharedPreference.getInstance().setBooleanValue("flag_app_have_new_version", false);
			
			LogUtil.i(TAG, "P2PClientAgent.setEnableTunnelModel(true)");
			//App程序升级
			TaskExecutor.startTask(new CheckAppVersionTask());
			//固件版本升级
			TaskExecutor.startTask(new CheckVersionTask());

			//使用隧道服务认证
			P2PClientAgent.setEnableTunnelModel(true);
			// Tunnel mode is enabled before the agent is initialized with the tunnel credentials
			// and given server port 3301.
			P2PClientAgent.getInstance().init(TUNNEL_USER_NAME, TUNNEL_PASSWORD);
			P2PClientAgent.getInstance().setP2pServerPort(3301);
		}

		LogUtil.d(TAG, "Application.init, Window width X height: "
				+ GlobalConstants.WindowConstant.SCREEN_WIDTH + " X " + GlobalConstants.WindowConstant.SCREEN_HEIGHT);
	}

	/** 退出应用程序 */
	public synchronized void exit() {
		// Does its teardown only while running: it queues the exit task, calls
		// ActivityManager.exit and lowers the flag, so a later init runs fully again.
		if (isAppRunning) {
			ThreadUtil.getInstance().execute(new AppExitServiceTask());
			ActivityManager.getInstance().exit();
			
			isAppRunning = false;
		}
	}

	public static IPCApplication getInstance() {
		return instances;
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Returns empty text when the lookup throws or the app has no metadata. It returns null when
	 * metadata exists but lacks the key, since Bundle.getString gives null then; the channel check
	 * in init handles both cases with TextUtils.isEmpty.
	 */
	public String getApplicationMetaValue(String key) {
		String result = "";
		try {
			ApplicationInfo appMeta =
					getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(null != appMeta.metaData) {
				result = appMeta.metaData.getString(key);
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "Load channel name fail.", e);
		}

		return result;
	}

	@Override
	public void onTerminate() {
		LogUtil.d(TAG, "Application terminate.");
		super.onTerminate();
	}

	/**
	 * Creates and initializes an instance by hand, attaching the given context as its base, when
	 * none exists or the existing one has no context; otherwise does nothing.
	 */
	public static void init(Context context) {
		if (instances == null || instances.getApplicationContext()==null) {
			instances = new IPCApplication();
			instances.attachBaseContext(context);
			instances.init();
		}
	}

	/** 是否为debug模式 */
	public boolean isDebugSignature() {
		return isDebugSignature;
	}
	
	/** 切换DEBUG模式 */
	public boolean updateDebugStatus() {
		// Inverts this flag and MyApplication.isDebugModel, then passes the new value of this flag
		// to DebugWindowsUtil.
		isDebugSignature=!isDebugSignature;
        MyApplication.isDebugModel=!MyApplication.isDebugModel;
        DebugWindowsUtil.notifyDebugModeChange(isDebugSignature);
		return isDebugSignature;
	}

	/** 初始化是否开启debug模式 */
    private void initDebugSignature() {
    	try {
    		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            if (null == signatures || signatures.length == 0) {
            	LogUtil.d(TAG, "No found signature.");
            	return;
			}

            // Each signing certificate is parsed as X.509 and its subject compared with DEBUG_DN.
            // The loop stops at the first match, so the flag ends true if any certificate matches.
            // An exception before a match leaves it false.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length; i++) {
            	ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
        		X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
        		stream.close();
        		isDebugSignature = cert.getSubjectX500Principal().equals(DEBUG_DN);
        		
        		if (isDebugSignature) {
					break;
				}
			}
        } catch (Exception e) {
		}
    	
    	LogUtil.d(TAG, "isDebugSignature: " + isDebugSignature);
	}

    private void test() {
		LogUtil.d(TAG, "Test is ok." );
    }
}
