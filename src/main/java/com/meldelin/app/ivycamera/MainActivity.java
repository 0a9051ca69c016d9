/*
 * Hosts a reflectively created Layer that owns the current Page and forwards lifecycle, back,
 * touch and result events to it. onCreate picks the layer and page class names in one of three
 * ways: from extras for a simple channel, from an action in this package, or by defaulting to
 * Layer1 with a guide, login or home page. It takes network data from NetReceiver and app
 * broadcasts from its own receiver, and funnels both through mHandler so the layer is updated on
 * the main thread. onDestroy undoes both registrations made in onCreate.
 */
package com.meldelin.app.ivycamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import com.meldelin.app.ivycamera.layer1.GuidePage;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.receiver.NetReceiver;
import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.creative.library.util.LogUtil;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements NetReceiver.NetReceiverListener {
	/**LOG TAG*/
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**当前页的调用层*/
	private Layer mLayer;
	
	/**网络广播*/
	private BroadcastReceiver mReceiver;
	
	/**
	 * Created on the main thread, so handleMessage runs there whichever thread sent the message.
	 * Code 0 passes NetData to the layer, 2 shows a message and 3 refreshes the UI; other codes,
	 * and any message arriving while mLayer is null, are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (null != mLayer) {
				switch (message.what) {
				case 0:
					mLayer.updateNetData((NetData) message.obj);
					break;
				
				case 2:
					mLayer.showMessage((String) message.obj);
					break;
					
				case 3:
					mLayer.updateUI((Bundle) message.obj);
					break;

				default:
					break;
				}
			}
		}
	};
	
    /**
     * Set only on the thread running onCreate. After reporting and finishing, it hands the
     * throwable to the process-wide default handler, if there is one, so normal crash handling
     * still happens.
     */
    private void setUncaughtException() {
        Thread.currentThread().setUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread,
                            Throwable ex) {
                    	// 统计日志系统错误
                    	AnalyticsUtil.getInstance().reportError(
                                MainActivity.this, ex);
                    	finish();
                    	Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    	if (null != defaultHandler) {
                    		defaultHandler.uncaughtException(thread, ex);
                    	}
                    }
                });
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped for debug-signed builds, so crashes there are not reported through
		// AnalyticsUtil.
		if (!IPCApplication.getInstance().isDebugSignature()) {
            setUncaughtException();
        }
		Intent intent = getIntent();
		boolean simpleChannel = intent.getBooleanExtra("simple_channel", false);
		
		// 如果是外部调用
		String action;
		String page;
		
		if (simpleChannel) {
			action = intent.getStringExtra("PageAction");
			page = intent.getStringExtra("PageName");
			
		} else {
			action = intent.getAction();
			page = intent.getStringExtra("PageName");
			// An action outside this package, or no action, counts as a normal start. For example,
			// a launcher intent with ACTION_MAIN gets Layer1 plus GuidePage on the first launch,
			// LoginPage when no token is stored, and HomePage otherwise; any PageName extra is
			// then overwritten.
			if (TextUtils.isEmpty(action) || !action.startsWith(getPackageName())) {
				// 第一层界面
				action = Layer1.class.getName();
				
				// 是否是第一次启动
				if (ActivityUtil.isAppFirstLaunch()) {
					page = GuidePage.class.getName();
				} else if (isNeedLogin()) {
				    // 如果不是第一次启动且当前用户在未登录的情况下启动app则直接跳转到登录界面
                    page = LoginPage.class.getName();
                } else {
					page = HomePage.class.getName();
				}
			}
		}
		
		init(action, page);
		registerActivityReceiver();

		ActivityManager.getInstance().addActivity(this);
	}
	
    /**
     * 当前用户是否需要登录
     * 
     * @return
     */
    private boolean isNeedLogin() {
        // 当前用户是否存在登录认证信息券，存在则不需重新登录，否则需要重新登录
        MySharedPreference preference = MySharedPreference.getInstance();
        // A missing or empty stored token means login is needed.
        return TextUtils.isEmpty(preference.getStringValue("user_login_token"));
    }
	
	/**
	 * 初始化内容
	 * @param action 继承于Layer的类
	 * @param page 显示页面名字
	 */
	private void init(String action, String page) {
		// action must name a Layer subclass with a public no-argument constructor; on any failure
		// the error is logged and the remaining steps are skipped.
		try {
			Class<?> t = Class.forName(action);
			mLayer = (Layer) t.newInstance();
			mLayer.init(this, page);
			mLayer.initContent();
		} catch (Exception e) {
			LogUtil.e(TAG, "init error.", e);
		}
	}
	
	@Override
	public void onNetReceiver(NetData obj) {
		// Posts the data as code 0 rather than calling the layer directly, so the update runs on
		// mHandler's thread.
		sendMessage(0, obj);
	}
	
	/**
	 * 注册广播
	 */
	private void registerActivityReceiver() {
		NetReceiver.getInstance().addReceiver(this);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (null != context && null != intent) {
					if ("com.meldelin.app.ivycamera.NetMessage".equals(action)) {
						sendMessage(2, intent.getExtras());
					} else if ("com.meldelin.app.ivycamera.ImgUpdate".equals(action)) {
						sendMessage(3, intent.getExtras());
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.meldelin.app.ivycamera.NetReceiver");
		filter.addAction("com.meldelin.app.ivycamera.NetMessage");
		filter.addAction("com.meldelin.app.ivycamera.ImgUpdate");
		// Priority 1000 places this receiver early among receivers of an ordered broadcast, which
		// is what lets abortBroadcast stop the later ones.
		filter.setPriority(1000);
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * 卸载广播
	 */
	private void unregisterActivityReceiver() {
		unregisterReceiver(mReceiver);
		NetReceiver.getInstance().removeReceiver(this);
	}
	
	/**
	 * abort广播
	 */
	public void abortBroadcast() {
		// Has effect only for an ordered broadcast that is currently being delivered to mReceiver.
		mReceiver.abortBroadcast();
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage(int what, Object obj) {
		// obtainMessage reuses a pooled Message instead of allocating a new one.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 主界面的调用层代理
	 */
	public interface MainActivityDelegate {
		/** 初始化内容 */
		public void initContent();
		
		/** 返回 */
		public boolean onBackKey();
		
		/** 生命周期  */
		public void onStart();
		public void onResume();
		public void onPause();
		public void onStop();
		public void onDestroy();
		
		public boolean onTouchEvent(MotionEvent event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mLayer.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLayer.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLayer.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mLayer.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops new broadcasts and net data from queueing work for a layer
		// that is about to be destroyed.
		unregisterActivityReceiver();
		super.onDestroy();
		mLayer.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			// When the layer consumes back the event stops here; otherwise the activity's default
			// back handling runs.
			if (mLayer.onBackKey()) {
				return true;	
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLayer.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLayer.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
