/*
 * Shows the release note of the newest app version and lets the user download it. initUI reads the
 * installed versionCode from PackageManager, shows a progress dialog and calls checkAppIsNew on
 * the account manager. The answer comes to handler as code 3029, which keeps the download URL and
 * shows the note when the result code is "0". The update button then hands that URL to the system
 * DownloadManager.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;

public class VersionPage extends NavigationPage implements View.OnClickListener {
	public ViewGroup mRegistGroup;
	private Button mUpdataAPP;
	public int mSvnVersion ;

	private IAccountManager mAccountManager;
	private TextView mVersionPrompt;
	/**
	 * Stays null until a successful 3029 reply arrives; until then the update button does nothing.
	 */
	private String mUrl;

	public String mPlatform;
	public long mSoftwareId;
	/**
	 * Stays 0 if the package lookup fails, and that 0 is what checkAppIsNew is then sent.
	 */
	private int mVersionCode = 0;
	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void init(Activity context) {
		super.init(context);
		this.mContext = context;
	}
	
	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.latest_version);
		mAccountManager = ManagerFactory.createAccountManager(handler);
		mRegistGroup = (ViewGroup) mLayoutInflater.inflate(
				R.layout.latest_version_page, mContentLayout);
		initUI(mRegistGroup);
	}

	// 初始化UI控件
	private void initUI(ViewGroup registgroup) {
		mUpdataAPP = (Button) registgroup.findViewById(R.id.btn_update_software);
		mVersionPrompt = (TextView) registgroup.findViewById(R.id.tv_version_prompt);
		// Lets a long release note scroll inside the TextView.
		mVersionPrompt.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null ;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		 	e.printStackTrace();
		}
		if(info != null)	//手机中应用程序的版本号
			mVersionCode = info.versionCode;
		mUpdataAPP.setOnClickListener(this);
		
		showDialog(getString(R.string.get_latest_version)); // 显示提交状态框
		mAccountManager.checkAppIsNew(mVersionCode, 18L, "4.4.4");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backArrow:
			clickBackBtn();
			break;
		case R.id.btn_update_software:
			if (mUrl == null)
				break;
			downloadNewAPK(mUrl);
			showMessage(getString(R.string.insert_background));
			break;
		default:
			break;
		}
	}

	// 获取服务器传过来的信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (3029 == msg.what) {
				// The dialog is dismissed for any 3029 reply, including one whose result is null.
				dismissDialog(); // 服务器返回后关闭提示提交状态框
				CheckUpdateResult result = (CheckUpdateResult) msg.obj;
				if (result != null) {
					// Any result code other than "0" shows placeholder text and leaves mUrl as it
					// was.
					if("0".equals(result.getResultCode())) {
						mUrl = result.getData().getDownloadUrl();
						String mVersionContext = result.getData().getNote();
						mVersionPrompt.setText(mVersionContext);
					} else {
						mVersionPrompt.setText("暂无数据");
					}
				}
				
			}	
		}
	};
	
	//下载最新的APK更新到本地
	 public void downloadNewAPK(String uriPath) {
		 	DownloadManager downloadManager = (DownloadManager) getActivity()
				 	.getSystemService(Context.DOWNLOAD_SERVICE);
		 	Uri uri = Uri.parse(uriPath);
		 	DownloadManager.Request request = new DownloadManager.Request(uri);
		 	
		 	//设置在通知栏显示下载
		 	request.setTitle(getString(R.string.update_software));

		 	// The notification stays visible while downloading and after completion.
		 	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		 	//设置可用的网络类型：移动网络和WIFI
		 	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		 	
		 	//在系统下载管理界面中可见
		 	request.setVisibleInDownloadsUi(true);

		 	//指定下载文件类型为apk
		 	request.setMimeType("application/vnd.android.package-archive");

		 	// Saved as IVYCamera/IVYCamera.apk under the public Downloads directory, with the MIME
		 	// type set above so the system treats it as an installable package.
		 	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "IVYCamera/IVYCamera.apk");
		 	//加入下载队列
		 	downloadManager.enqueue(request);

	 }
}
