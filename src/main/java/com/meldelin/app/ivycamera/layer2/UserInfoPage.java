/*
 * Shows and edits the signed-in user's profile: account id, nickname, avatar, and bound phone and
 * email, with links to the pages that change them. On setup it asks the account manager for user
 * info, and on each resume for bind info; the replies arrive on handler as message codes 3001,
 * 3011, 3021 and 3065, which write shared preferences and the GlobalConstants account info and
 * then refresh the views through initUserInfo. Changing the avatar is a chain of activity results:
 * a gallery pick (request 2) or a camera capture (request 8) leads to a crop (request 7), whose
 * output is scaled, saved and uploaded. Upload and download replies come back on handlerUD. The
 * "is_photo_from_local" preference, mUri and tempFile carry the chosen image from one step to the
 * next.
 */
package com.meldelin.app.ivycamera.layer2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.ActivityManager;
import com.meldelin.app.ivycamera.CircleImageView;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.device.GetUserBindListResult;
import com.meldelin.app.ivycamera.entity.device.UpdateUserHeadResult;
import com.meldelin.app.ivycamera.entity.device.UserBindInfoResult;
import com.meldelin.app.ivycamera.entity.device.UserInfoResult;
import com.meldelin.app.ivycamera.entity.task.RegisterPushServiceTask;
import com.meldelin.app.ivycamera.entity.task.UnRegisterPushServiceTask;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.layer3.BindEmailPage;
import com.meldelin.app.ivycamera.layer3.BindPhonePage;
import com.meldelin.app.ivycamera.layer3.BindThirdAccount;
import com.meldelin.app.ivycamera.layer3.BindedEmailPage;
import com.meldelin.app.ivycamera.layer3.BindedPhonePage;
import com.meldelin.app.ivycamera.layer3.SetNickPage;
import com.meldelin.app.ivycamera.layer3.UpdatePasswordPage;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.server.NetRequest;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.ui.SystemBarTintManager;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.album.BitmapUtil;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserInfoPage extends NavigationPage implements OnClickListener{

	/**
	 * Created in initUI with handler as its callback, so its replies come back as the numeric
	 * codes handled there; onResume also calls it, so initUI must run before the first resume.
	 */
	private IAccountManager accountManager;
	private TextView accountMobile,tvNickname,tvBindPhone,tvBindEmail;
    private Button btnBack;
	private RelativeLayout userNameLayout,thirdAccountLayout,modifyPwdLayout,nickNameLayout,bindPhomeLayout,bindEmailLayout;
	/**
	 * Camera output target, set in initUI to photo.jpg under HOME_DIR; both the capture intent and
	 * the later crop read this file.
	 */
	private File tempFile = null;
	private CircleImageView  userHeadImg;
	private String token;
	/**
	 * Photo-source picker, built on the first avatar tap and reused after that; mCustomDialog
	 * below shows the password-change tip.
	 */
	private CustomDialog dialog ;
	private CustomDialog mCustomDialog;
	private final String TAG=UserInfoPage.class.getSimpleName();
	/**
	 * Pixel size handed to the crop intent, and also read as dip in saveMyAvatar to get the scale
	 * target.
	 */
	private static final int WIDTH_SIZE = 100;
	private static final int HEIGHT_SIZE = 100;
	
	/**
	 * Receives the NetRequest avatar replies. For UPLOAD_END, msg.obj is the server's JSON text;
	 * on "success" the path in data.file_path is stored as "head" and passed to
	 * updateUserInfoHeadUrl, and the loading dialog is left up here.
	 */
	private Handler handlerUD = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(UPLOAD_END == what){
				String result = (String) msg.obj;
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						// A missing key makes getString throw JSONException, which is reported the
						// same way as a reply that is not "success".
						String result_msg = jo.getString("result_msg");
						if ("success".equals(result_msg)) {
							LogUtil.i("test11", result);
							JSONObject jdata=jo.getJSONObject("data");
							String headUrl = jdata.getString("file_path");
							MySharedPreference.getInstance().setStringValue("head", headUrl);
							String tokenString=MySharedPreference.getInstance().getStringValue("user_login_token");
							accountManager.updateUserInfoHeadUrl(tokenString, headUrl);
						} else {
							dismissDialog();
							showMessage(getString(R.string.update_fail) + result);
							LogUtil.i("test11", result);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						dismissDialog();
						showMessage(getString(R.string.update_fail) + result);
					}
				}else{
					// With a null reply the failure text ends in "null".
					dismissDialog();
					showMessage(getString(R.string.update_fail) + result);
				}
			}
			// For DOWNLOAD_END, msg.obj is a Boolean; true means the avatar file was written, so
			// the view reloads it through Utils.getBitmapHead.
			if(DOWNLOAD_END == what){
				Boolean result = (Boolean) msg.obj;
				if(result){
					userHeadImg.setImageBitmap(Utils.getBitmapHead());
				}
			}
		}
	};
	
	/**
	 * Passed to NetRequest as the what codes, so its replies reach handlerUD under these values.
	 */
	public static final int UPLOAD_END = 1111;
	public static final int DOWNLOAD_END = 1113;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!responseMsgAndShowError(msg)) {
				dismissDialog();
				return;
			}
			final int what = msg.what;
			final Object obj = msg.obj;
			// The account id shown comes from preferences, not from the reply; the reply's head
			// URL is stored and downloaded to the Utils.getUserHead path, and the result arrives
			// on handlerUD as DOWNLOAD_END.
			if (3001 == what) {// 获取用户信息
				dismissDialog();
				if (obj instanceof UserInfoResult) {
					UserInfoResult data = (UserInfoResult) obj;
					if (data.isOK()) {

						String accountId = MySharedPreference.getInstance().getStringValue("account_id");
						GlobalConstants.getAccountInfo().setClientID(accountId);
						accountMobile.setText(accountId);
						MySharedPreference.getInstance().setStringValue("head", data.getHead());
						NetRequest.getInstance().downloadAvatar(handlerUD,DOWNLOAD_END,data.getHead(),Utils.getUserHead().getPath());//更新头像
					} else {
						showMessage(getString(R.string.get_user_info_fail));
						return;
					}
				}
			}else if(3011 == what){//上传头像
				// Stores the head URL under "head_url", a different key from the "head" key
				// written by handlerUD.
				dismissDialog();
				if (obj instanceof UserInfoResult) {
					UpdateUserHeadResult data =(UpdateUserHeadResult) obj;
					if (data.isOK()) {
						MySharedPreference.getInstance().setStringValue("head_url", data.getHeadUrl());
					} else {
						showMessage(getString(R.string.get_user_info_fail));
						return;
					}
				}
			}else if(3021 == what){
				// On success, newBitmap (the copy kept by setAvator) becomes the account head
				// image before the views refresh.
				if(obj instanceof ResponseResult){//修改成功
					ResponseResult data = (ResponseResult) obj;
					if(data.isOK()){
						GlobalConstants.getAccountInfo().setHeadImg(newBitmap);
						initUserInfo();
					}else{
						showMessage(getString(R.string.revise_fail));
					}
				}
			}else if(3065 == what){//get user bind info
				if (obj instanceof GetUserBindListResult) {
					GetUserBindListResult data = (GetUserBindListResult) obj;
					if (data.isOK()) {
						List<UserBindInfoResult> list = data.getBindAcountList();
						if(list != null && list.size() > 0){
							parseUserBindInfos(list);
						}
					}
				}
				initUserInfo();
			}
		}

	};

	private Uri mUri = null;
	
	/**
	 * Collapses the list into a map keyed by bind type, so a repeated type keeps its last account.
	 * Each known type is either stored or set to null, which clears bindings removed on the
	 * server. Example: [(mobile,"123"),(email,"a@b")] gives phone "123" and email "a@b", and
	 * WeChat, Weibo, QQ and username become null.
	 */
	private void parseUserBindInfos(List<UserBindInfoResult> list) {
		HashMap<String, String> bindMap = new HashMap<String, String>();
		UserBindInfoResult bindUser;
		for(int i=0; i<list.size(); i++){
			bindUser = list.get(i);
			bindMap.put(bindUser.getBindType(), bindUser.getBindAccount());
		}
		
		String accountId = MySharedPreference.getInstance().getStringValue("account_id");
		
		if(bindMap.containsKey("mobile")){	
		    MySharedPreference.getInstance().setStringValue("phone", bindMap.get("mobile"));
		    GlobalConstants.getAccountInfo().setPhoneNumber(bindMap.get("mobile"));
		    // Reverse entry: the bound number itself becomes a preference key whose value is the
		    // account id, e.g. "123" maps to the account id; the email and username branches do
		    // the same.
		    MySharedPreference.getInstance().setStringValue(bindMap.get("mobile"), accountId);
		}else{
			MySharedPreference.getInstance().setStringValue("phone", null);
			GlobalConstants.getAccountInfo().setPhoneNumber(null);
		}
		
		if(bindMap.containsKey("email")){
		    MySharedPreference.getInstance().setStringValue("email", bindMap.get("email"));
		    GlobalConstants.getAccountInfo().setEmailAddress(bindMap.get("email"));
		    MySharedPreference.getInstance().setStringValue(bindMap.get("email"), accountId);
		}else{
			MySharedPreference.getInstance().setStringValue("email", null);
			GlobalConstants.getAccountInfo().setEmailAddress(null);
		}
		
		if(bindMap.containsKey("WeChat")){
			GlobalConstants.getAccountInfo().setWechatAccount(bindMap.get("WeChat"));
		}else{
			GlobalConstants.getAccountInfo().setWechatAccount(null);
		}
		
		if(bindMap.containsKey("Weibo_sina")){
			GlobalConstants.getAccountInfo().setWeboAccount(bindMap.get("Weibo_sina"));
		}else{
			GlobalConstants.getAccountInfo().setWeboAccount(null);
		}
		
		if(bindMap.containsKey("QQ")){
			GlobalConstants.getAccountInfo().setQqAcccount(bindMap.get("QQ"));
		}else{
			GlobalConstants.getAccountInfo().setQqAcccount(null);
		}
		
		if(bindMap.containsKey("username")){
		    MySharedPreference.getInstance().setStringValue("user_name2", bindMap.get("username"));
		    GlobalConstants.getAccountInfo().setUserName(bindMap.get("username"));
		    MySharedPreference.getInstance().setStringValue(bindMap.get("username"), accountId);
		}else{
			MySharedPreference.getInstance().setStringValue("user_name2", null);
			GlobalConstants.getAccountInfo().setUserName(null);
		}
	}

	/**
	 * Fetches bind info each time the page is shown again, for example after returning from a bind
	 * page; the reply is handled as 3065.
	 */
	@Override
	public void onResume() {
		LogUtil.d(TAG, "=========onResume=============");
		accountManager.getUserBindInfo(token);
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void initContent() {
		super.initContent();
		LogUtil.d(TAG, "=========initContent=============");
		AnalyticsUtil.getInstance().logEvent(getContext(), AnalyticsEvent.TAG_MODULE_USER);
		ViewGroup registgroup = (ViewGroup) mLayoutInflater.inflate(R.layout.user_info, mContentLayout);
		initUI(registgroup);
		mCustomDialog=new CustomDialog(mContext);
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			
			@Override
			public void onCustomClick(int id, boolean ok) {
				switch (id) {
				// Id 1 is the id onClick passes to show2 for the password tip; only that dialog is
				// dismissed here.
				case 1:
					mCustomDialog.dismiss();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Binds views and listeners, hides the navigation bar, creates accountManager, shows the
	 * loading dialog and requests user info. It then fills the views from the cached account info,
	 * so something is shown before the reply arrives.
	 */
	private void initUI(ViewGroup registgroup) {
		userHeadImg = (CircleImageView) registgroup.findViewById(R.id.userHead);
		userNameLayout = (RelativeLayout) registgroup.findViewById(R.id.userName);
		modifyPwdLayout = (RelativeLayout) registgroup.findViewById(R.id.rl_modify_pwd);
		nickNameLayout = (RelativeLayout) registgroup.findViewById(R.id.Nickname);
		accountMobile = (TextView) registgroup.findViewById(R.id.account_mobile);
		tvNickname =(TextView) nickNameLayout.findViewById(R.id.tv_nickname);
		btnBack = (Button) registgroup.findViewById(R.id.btn_arrow_back);
		
		thirdAccountLayout = (RelativeLayout) registgroup.findViewById(R.id.Bind_others);
		thirdAccountLayout.setOnClickListener(this);
		mNavigationBar.setVisibility(View.GONE);
		
		
		bindPhomeLayout = (RelativeLayout) registgroup.findViewById(R.id.Bind_phone);
		tvBindPhone=(TextView) registgroup.findViewById(R.id.tv_phone_number);
		bindPhomeLayout.setOnClickListener(this);
		
		bindEmailLayout = (RelativeLayout) registgroup.findViewById(R.id.Bind_email);
		tvBindEmail=(TextView) registgroup.findViewById(R.id.tv_email);
		bindEmailLayout.setOnClickListener(this);

		tempFile = new File(IPCApplication.HOME_DIR + "/" + "photo.jpg");
		// API 19 is KitKat, the level named in @TargetApi on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(getActivity());
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintResource(R.drawable.bg_gerenziliao1);
		}

		userHeadImg.setBorderColor(Color.parseColor("#3cffffff"));
		userHeadImg.setBorderWidth(10);
		userHeadImg.setOnClickListener(this);
		// The user-name row is disabled and has no click listener.
		userNameLayout.setEnabled(false);
		modifyPwdLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		accountManager = ManagerFactory.createAccountManager(handler);
		token = MySharedPreference.getInstance().getStringValue("user_login_token");
		showDialog(getString(R.string.loading));
		accountManager.getUserInfo(token);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
		accountMobile.setFocusable(true);
		accountMobile.setFocusableInTouchMode(true);
		initUserInfo();
	}
	
	/**
	 * Reads only the cached GlobalConstants account info and the stored head bitmap, not the
	 * network. A null account id or bitmap keeps what is already shown; a null nickname, phone or
	 * email shows as blank text.
	 */
	public void initUserInfo(){
		String username = GlobalConstants.getAccountInfo().getUserName();
		String account = GlobalConstants.getAccountInfo().getClientID();
		Bitmap imgBitmap = Utils.getBitmapHead();	
		if(account != null){
			accountMobile.setText(account);
		}
		tvNickname.setText(username);
		if(imgBitmap != null){
			userHeadImg.setImageBitmap(imgBitmap);
		}
		
		String phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		tvBindPhone.setText(phone);
		String email = GlobalConstants.getAccountInfo().getEmailAddress();
		tvBindEmail.setText(email);
	}

	/**
	 * Each choice starts its intent and then closes the dialog; the anonymous listeners capture
	 * alertDialog.
	 */
	private CustomDialog initPhotoDialog() {
		ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(R.layout.photo_dialog, null);
		CustomDialog alertDialog = new CustomDialog(mContext, R.style.translucent_dialog);
		alertDialog.setContentView(layout);
		alertDialog.setCanceledOnTouchOutside(true);
		layout.findViewById(R.id.from_local).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dealLocalHead();
				alertDialog.dismiss();
			}
		});

		layout.findViewById(R.id.from_camera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dealCamralHead();
				alertDialog.dismiss();
			}
		});
		return alertDialog;
	}

	
	/**
	 * 处理手机本地图片
	 */
	private void dealLocalHead() {
		// True tells the crop step (request 7) to read the image from mUri.
		MySharedPreference.getInstance().setBooleanValue("is_photo_from_local", true);
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		mContext.startActivityForResult(innerIntent, 2);
	}

	/**
	 * 处理照相机处理图片
	 */
	private void dealCamralHead() {
		// Capture needs mounted external storage because tempFile is the output target; without it
		// the tap does nothing and shows no message.
		if (!hasSdcard()) {
			return;
		} else {
			// False tells the crop step to read tempFile.
			MySharedPreference.getInstance().setBooleanValue("is_photo_from_local", false);
			Uri uri = android.net.Uri.fromFile(tempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			mContext.startActivityForResult(intent, 8);
		}
	}

	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理截取图片
	 * 
	 * @param uri
	 */
	private void picCrop(Uri uri) {
		// Asks for a square 1:1 crop of WIDTH_SIZE by HEIGHT_SIZE pixels. Because return-data is
		// false and EXTRA_OUTPUT is the input URI, the crop overwrites its own source, which is
		// why request 7 reads the file back instead of the intent's data.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
	    intent.putExtra("scale", true);
		intent.putExtra("outputX", WIDTH_SIZE);
		intent.putExtra("outputY", HEIGHT_SIZE);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("return-data", false);
		 //将剪切的图片保存到目标Uri中
	    intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

		mContext.startActivityForResult(intent, 7);
	}

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void onClick(View v) {
		String phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		String email = GlobalConstants.getAccountInfo().getEmailAddress();
		switch (v.getId()) {
		case R.id.userHead:
			// The avatar picker only opens with a network connection, because the chosen image is
			// uploaded straight after cropping.
			if (!WifiUtils.getInstance().isNetworkConnected()) {
				showMessage(getString(R.string.volley_return_code_no_connection));
				return;
			}
			if (dialog == null) {
				dialog = initPhotoDialog();
			}
			dialog.show();
			break;
		case R.id.Nickname:
			pageManager.startLayer3PageForResult(SetNickPage.class, null, 100);
			break;
		case R.id.Bind_phone:
			if (phone != null) {
				pageManager.startLayer3Page(BindedPhonePage.class, null);
			} else {
				pageManager.startLayer3Page(BindPhonePage.class, null);
			}
			break;
		case R.id.Bind_email:
			if (email != null) {
				pageManager.startLayer3Page(BindedEmailPage.class, null);
			} else {
				pageManager.startLayer3Page(BindEmailPage.class, null);
			}
			break;
		case R.id.rl_modify_pwd:
			if (phone != null || email != null) {
				pageManager.startLayer3Page(UpdatePasswordPage.class, null);
			} else {
				mCustomDialog.show2(1, getString(R.string.modify_passwd_tip));
			}
			break;
		case R.id.Bind_others:
			pageManager.startLayer3Page(BindThirdAccount.class, null);
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * Logs out: it stops any pending push registration, unregisters using the last push token if
	 * there is one, clears the login token and password so the next start does not log in by
	 * itself, closes the activities and opens LoginPage.
	 */
	private void clickClearItem(View v) {
		//进行推送关闭操作
		String lastUserToken=MySharedPreference.getInstance().getStringValue("push_user_token");
		TaskExecutor.stopTask(RegisterPushServiceTask.class.getName());
		if(!TextUtils.isEmpty(lastUserToken)){
			UnRegisterPushServiceTask unRegisterPushServiceTask = new UnRegisterPushServiceTask(lastUserToken);
        	TaskExecutor.startTask(unRegisterPushServiceTask);
		}
		//无自动登录
		MySharedPreference.getInstance().setStringValue("user_login_token", "");
		MySharedPreference.getInstance().setStringValue("userPwd", "");
		ActivityManager.getInstance().exit();
		pageManager.startLayer1Page(LoginPage.class, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent obj) {
		// Gallery pick: the image is copied to tempPicture.jpeg under HOME_DIR so the crop, which
		// overwrites its input, writes onto that copy and not onto the gallery original. Any
		// exception, including a missing result intent, is only printed.
		if (requestCode == 2) {
			try {
				Uri uri = obj.getData();// 系统的
				if (uri != null) {
					File file = new File(IPCApplication.HOME_DIR + "/tempPicture");
					if (!file.exists()) {
						file.mkdirs();
					}
					LogUtil.d(TAG, uri.toString());
					mUri = copy(uri, IPCApplication.HOME_DIR + "/tempPicture/tempPicture.jpeg");
					if (mUri == null) {
						showMessage(getString(R.string.update_fail));
						return;
					}
					LogUtil.d(TAG, mUri.toString());
					picCrop(mUri);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 8) { // 照相机
			// Result code 0 is a cancel, so nothing happens when the capture is abandoned.
			if (resultCode != 0) {
				String path = tempFile.getAbsolutePath();
				System.gc();
				// With a nonzero EXIF rotation, the photo is rotated, inserted into the media
				// store and cropped from there, with mUri and the local flag set so request 7
				// reads that entry; otherwise tempFile is cropped as it is.
				int deg = BitmapUtil.readPictureDegree(path);
				LogUtil.e(TAG, "deg -> " + deg);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				Uri temUri = Uri.fromFile(tempFile);
				if (deg != 0) {
					bitmap = BitmapUtil.rotateBitmap(bitmap, deg);
					temUri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null));
					mUri = temUri;
					MySharedPreference.getInstance().setBooleanValue("is_photo_from_local", true);
					picCrop(temUri);
					bitmap.recycle();
				} else {
					picCrop(temUri);
					bitmap.recycle();
					System.gc();
				}
			}
		} else if (requestCode == 7) {/* 取得并显示剪切后的图片 */
			// After the avatar is set, the gallery copy from request 2 is deleted so the next pick
			// starts fresh.
			if (resultCode != 0) {
				try {
					// The crop writes back into the URI it was given, so the source recorded when
					// the photo was chosen decides where to read: the gallery copy or rotated camera
					// image in mUri, or the camera file tempFile.
					boolean isLocalFile = MySharedPreference.getInstance().getBooleanValue("is_photo_from_local");
					Bitmap bitmap;
					if (isLocalFile) {
						bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mUri);
					} else {
						bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.fromFile(tempFile));
					}
					setAvator(bitmap);
					bitmap.recycle();
					File file = new File(IPCApplication.HOME_DIR + "/tempPicture/tempPicture.jpeg");
					if (file.exists()) {
						file.delete();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 100) {
			String nickname = GlobalConstants.getAccountInfo().getUserName();
			if (nickname != null) {
				tvNickname.setText(nickname);
			}
		}
	}
	
	/**
	 * Copy of the cropped image that outlives recycling of the input; the 3021 reply sets it as
	 * the account head image.
	 */
	Bitmap newBitmap = null;
	/**
	 * 上传
	 */
	private void setAvator(Bitmap bitmap) {
		// The copy is taken before anything is recycled. The scaled JPEG is then saved, the
		// loading text changes to "submitting", and the file at the Utils.getUserHead path is
		// uploaded, with the reply arriving on handlerUD as UPLOAD_END.
		newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		saveMyAvatar(bitmap);
		bitmap.recycle();
		showDialog(getString(R.string.submitting));//提交
		NetRequest.getInstance().uploadAvatar(handlerUD, UPLOAD_END, Utils.getUserHead().getPath());
	}

	/**
	 * 保存头像
	 */
	private Bitmap saveMyAvatar(Bitmap bitMap) {
		// Builds HOME_DIR/profile/head/<account_id>.jpeg, creating folders as needed. The head URL
		// is recorded only when the file is newly created.
		String image = MySharedPreference.getInstance().getStringValue("account_id") + ".jpeg";
		File pictureFileDir = new File(IPCApplication.HOME_DIR);
		Bitmap newBitMap = null;
		if (!pictureFileDir.exists()) {
			pictureFileDir.mkdirs();
		}
		File profile = new File(pictureFileDir, "/profile");
		if (!profile.exists()) {
			profile.mkdirs();
		}
		File headFile = new File(profile, "/head");
		if (!headFile.exists()) {
			headFile.mkdirs();
		}
		File mpicFile = new File(headFile, image);
		if (!mpicFile.exists()) {
			try {
				mpicFile.createNewFile();
				GlobalConstants.getAccountInfo().setHeadUrl(mpicFile.getPath());
			} catch (final IOException e) {

				e.printStackTrace();
			}
		}
		FileOutputStream fileOutputStream = null;
		try {
			if (!mpicFile.exists())
				mpicFile.mkdirs();
			fileOutputStream = new FileOutputStream(mpicFile);
			// 先进行缩放
			int realwidth = bitMap.getWidth();
			int realheight = bitMap.getHeight();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// 默认给定100,代表压缩尺寸100px;
			options.outHeight = Utils.dip2Px(mContext, WIDTH_SIZE);
			options.outWidth = Utils.dip2Px(mContext, HEIGHT_SIZE);

			// *****进行缩放
			Matrix m = new Matrix();
			// Width and height are scaled separately, so aspect is not kept: a 1000x800 source at
			// a 300 px target gives sx 0.3 and sy 0.375, and the result is 300x300.
			float sx = options.outWidth * 1.0f / realwidth;
			float sy = options.outHeight * 1.0f / realheight;

			// 得到真实尺寸将缩放比例赋给matrix对象
			LogUtil.v("realwith  realheight", realwidth + "  " + realheight);
			// Falls back to an unscaled matrix when a scale factor comes out as zero.
			if (0 != sx && 0 != sy) {
				m.postScale(sx, sy);// 长和宽放大缩小的比例
			} else {// 假设为0，值默认为1,
				m.postScale(1, 1);// 长和宽放大缩小的比例
			}
			LogUtil.v("---matrix", sx + "    adf");

			newBitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), m, true);// 更新成一个新的bitmap

			// 进行压缩
			newBitMap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return newBitMap;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Finds the picked image's file path through the media DATA column and copies it to toPath,
	 * replacing any old file; it returns the new file URI, or null when the copy fails.
	 */
	private Uri copy(Uri fromUri,String toPath ){
		String[] proj = { MediaStore.Images.Media.DATA };
		String res = null;
		Cursor cursor = getContext().getContentResolver().query(fromUri, proj, null, null, null);
		if(cursor ==null){
			cursor=	getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");  
			if(cursor !=null){
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {  
					String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Uri dataUri = Uri.fromFile(new File(data));
					String newFiltpath=dataUri.toString();
					if(newFiltpath.toString().equals(fromUri.toString())){
						res=data;
						break;
					}
					cursor.moveToNext();
				}
			}
		}else if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
			cursor.close();
		} else {
			cursor.close();
		}

		File file =  new File(toPath);
		if (file.exists()) {
			file.delete();
		}
		Boolean isOk = Utils.copyFile(res  ,toPath); 
		if (isOk) {
			return Uri.fromFile(new File(toPath));
		} else {
			return null; 
		}

	}
}
