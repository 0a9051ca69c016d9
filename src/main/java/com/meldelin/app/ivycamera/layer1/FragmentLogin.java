/*
 * Runs the account login screen: the user types an account name and password, or picks a
 * third-party platform, and the outcome arrives as messages on the handler field. For typed
 * logins, onClick picks the login way by the shape of the name ('@' means email, a number that the
 * verify manager accepts as a cellphone means phone, anything else means username), hashes the
 * password with DigestUtils and the salt "cloud", and calls accountManager.login. Third-party
 * logins go through LoginApi, whose callback saves the token, open id and platform in mRes before
 * calling thirdLogin. The handler may then call thirdReg and retry thirdLogin. On success the
 * handler writes account fields to MySharedPreference, starts the profile download tasks and moves
 * to the home page. The name field also shows a cached head image, looked up through a name-to-id
 * entry in preferences.
 */
package com.meldelin.app.ivycamera.layer1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.meldelin.app.ivycamera.CircleImageView;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.DigestUtils;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.AccountInfo;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.ThirdLoginResult;
import com.meldelin.app.ivycamera.entity.ThirdUserInfo;
import com.meldelin.app.ivycamera.entity.device.LoginResult;
import com.meldelin.app.ivycamera.entity.task.UpdateUserInfoTask;
import com.meldelin.app.ivycamera.entity.task.UpdateUserProfileServiceTask;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.thirdlogin.LoginApi;
import com.meldelin.app.ivycamera.thirdlogin.OnLoginListener;
import com.meldelin.app.ivycamera.entity.UserInfo;
import com.meldelin.app.ivycamera.ui.SystemBarTintManager;
import com.meldelin.app.ivycamera.util.DebugConfigPage;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.ThreadUtil;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * user login page
 *
 */
@SuppressLint("ValidFragment")
public class FragmentLogin extends CustomFragment{
	private static String TAG = FragmentLogin.class.getSimpleName();
	/** user input frame */
	private EditText mInputName;
	private EditText mInputPwd;
	
	/** user click show/hide password button */
    private ImageButton showPwd;
    private ImageButton clearName;
    /**
     * True while the password is shown as plain text; only the ib_clear_pwd button flips it.
     */
    private boolean mShowPwd = false;
         
    /** login way */
    private int mLoginWay = -1;

	/**
	 * Built with the handler field in onCreateView, so the replies to login, thirdLogin and
	 * thirdReg are handled in handleMessage.
	 */
	private IAccountManager accountManager;
	
	/**
	 * May be null; onClick checks it before calling jump2Register or jump2Forget.
	 */
	private LoginEventListener listner;
	private ViewGroup root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The account manager must exist before any button can be clicked, so it is created before
		// initUI wires the listeners.
		accountManager = ManagerFactory.createAccountManager(handler);
		root = (ViewGroup) inflater.inflate(R.layout.login_page, container, false);		
		final InputMethodManager imm = (InputMethodManager)MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A tap on empty space in the page hides the soft keyboard, using the window token of the
		// root view.
		root.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
			}
		
		});
		initUI(root);
		return root;
	}
	
	public void setEventListener(LoginEventListener listner) {
		this.listner = listner;
	}
	/**
	 * 判断是否是同一个消息
	 * @param action
	 * @param mNetData
	 * @return
	 */
	public boolean isUpdateNetData(String action, NetData mNetData){
		// Returns false when either argument is null, otherwise compares action with the NetData's
		// action, e.g. "a" against an action of "a" gives true.
		if (mNetData == null || action == null)
			return false;
		return action.equals(mNetData.getAction());
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Treated as the reply to accountManager.login; obj is expected to be a LoginResult.
			if(msg.what == 3033){
				
				// "10320102" is handed to responseMsgAndShowError and is also the code tested
				// below that leads to the email-activation prompt.
				String[] params = new String[]{"10320102"};
				if(responseMsgAndShowError(msg, true, params)){
					
					// The type check guards the cast; any other obj type falls through and leaves
					// the progress dialog open.
					if (msg.obj instanceof LoginResult) {
						
						LoginResult result = (LoginResult)msg.obj;
						
						if(result.isOK()){
							
							// The name is read from the field when the reply arrives, not when the
							// request was sent, so edits made during the request are what gets
							// stored.
							final String username = mInputName.getText().toString().trim();
							MySharedPreference.getInstance().setStringValue("user_name2", username);
                            MySharedPreference.getInstance().setStringValue("user_name", mInputName.getText().toString().trim());
                            LogUtil.d(TAG, "getAccountId:"+result.getAccountId());
							MySharedPreference.getInstance().setStringValue("account_id",result.getAccountId());
							GlobalConstants.getAccountInfo().setLoginWay(mLoginWay);
							MySharedPreference.getInstance().setIntValue("login_way", mLoginWay);
							// "account" is the value initUI puts back into the name field the next
							// time the page opens.
							MySharedPreference.getInstance().setStringValue("account", mInputName.getText().toString().trim());
							//下载个人资料
							ThreadUtil.getInstance().execute(new UpdateUserProfileServiceTask(result.getToken(), null));
							ThreadUtil.getInstance().execute(new UpdateUserInfoTask(result.getToken(), getActivity()));
							updateLoginStatus(result, username);
							gotoHomePage();
							
						}else{
							
							if (result.getResultCode().equals("10320102")) {
								dismissDialog();
								// Id 0 matches the custom click listener in initUI, which
								// dismisses both dialogs when the prompt is answered.
								dialog.show2(0, getString(R.string.promot_email_active));
								
							}else{
								
								dismissDialog();
								showMessage(getString(R.string.login_failed));
								
							}
						}
					}
				}
				
				
			} else if (msg.what == 3089) {
				// Treated as the reply to thirdLogin; result code "10020001" leads to thirdReg
				// with the values saved in mRes by onLogin.
				String[] params = new String[]{"10020001"};
				if(responseMsgAndShowError(msg, true, params)){
					// Cast without a type check, unlike the 3033 branch.
					ThirdLoginResult result = (ThirdLoginResult)msg.obj;
					if(result.getResultCode().equals("10020001")){
						// The argument order here is token, open id, platform, while thirdLogin
						// below takes token, platform, open id.
						accountManager.thirdReg(mRes.get("access_token"), 
								mRes.get("open_id"),
								mRes.get("platform_name"));
					}else if(result.isOK()){
						// Third-party logins never go through onClick's login-way selection, so
						// the way is set here before it is saved.
						mLoginWay = AccountInfo.LOGIN_WAY_THIRD;
						MySharedPreference.getInstance().setStringValue("account_id",result.getAccountId());
						GlobalConstants.getAccountInfo().setLoginWay(mLoginWay);
						MySharedPreference.getInstance().setIntValue("login_way", mLoginWay);
						// Cleared because no typed account name belongs to a third-party login.
						MySharedPreference.getInstance().setStringValue("user_name2", "");
						//下载个人资料
						LogUtil.i(TAG, "result.getAccountId() -> "+result.getAccountId());
						LogUtil.i(TAG, "token received -> "+(result.getToken() != null));
						ThreadUtil.getInstance().execute(new UpdateUserProfileServiceTask(result.getToken(), null));
						UpdateUserInfoTask updateUserInfoTask=new UpdateUserInfoTask(result.getToken(), getActivity());
						
						// mInfo is the ThirdUserInfo captured in onLogin, so the profile task can
						// use the platform's user details.
						updateUserInfoTask.setInfo(mInfo);
						ThreadUtil.getInstance().execute(updateUserInfoTask);
						// The account id stands in for the user name when updating the login
						// status.
						updateLoginStatus(result, result.getAccountId());
						gotoHomePage();
					}else{
					
						dismissDialog();
						showMessage(getString(R.string.login_failed));
					}
				}
			}else if(msg.what == 3091){
				// Treated as the reply to thirdReg; on success the same mRes values are sent to
				// thirdLogin again, which leads back to the 3089 branch. A failed reply gets no
				// further action here.
				if(responseMsgAndShowError(msg)){
					
					ResponseResult result = (ResponseResult)msg.obj;
					if(result.isOK()){
						accountManager.thirdLogin(mRes.get("access_token"), 
								mRes.get("platform_name"),
								mRes.get("open_id"));
					}
				}
			}
			
		}
	};
	/**
	 * Created in initUI and shown by the 3033 branch when the account still needs email
	 * activation.
	 */
	private CustomDialog dialog;

	/**
	 * 初始化用户界面
	 */
	private void initUI(ViewGroup root) {
		myHeadImg = (CircleImageView) root.findViewById(R.id.image_head);
		mInputName = (EditText) root.findViewById(R.id.login_name);
		mInputPwd = (EditText) root.findViewById(R.id.login_pwd);
		// Keeps the password field in the default typeface; the same is set again when onClick
		// hides the password.
		mInputPwd.setTypeface(Typeface.DEFAULT);
		
	    Button btnRegister=(Button)root.findViewById(R.id.login_register);
	    Button btnForget=(Button)root.findViewById(R.id.login_forget);
	    Button btnLogin=(Button)root.findViewById(R.id.login_login);
	    clearName = (ImageButton)root.findViewById(R.id.ib_clear_name);
	    showPwd = (ImageButton)root.findViewById(R.id.ib_clear_pwd); 
	    Button btnLoginQQ = (Button) root.findViewById(R.id.btn_login_qq);
	    btnLoginQQ.setOnClickListener(this);
	    Button btnLoginWechat = (Button) root.findViewById(R.id.btn_login_Wechat);	 
	    btnLoginWechat.setOnClickListener(this);
	    Button btnLoginSinaWeb = (Button) root.findViewById(R.id.btn_login_sinaWeb);  
	    btnLoginSinaWeb.setOnClickListener(this);
	    
	  
	    btnLogin.setOnClickListener(this);
	    btnRegister.setOnClickListener(this);
	    btnForget.setOnClickListener(this);
	    
	    mInputName.setOnFocusChangeListener(mOnfocusChangeListener);
	    mInputPwd.setOnFocusChangeListener(mOnfocusChangeListener);
	    mInputName.addTextChangedListener(mTextWatcher);
	    mInputPwd.addTextChangedListener(mTextWatcher);
	    // The saved "account" is restored after mTextWatcher is attached but before the watcher
	    // below, so only the focus listener later loads its head image.
	    mInputName.setText(MySharedPreference.getInstance().getStringValue("account"));
	    myHeadImg.setImageResource(R.drawable.user); 
		mInputName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			      
				// Emptying the name also empties the password, so a password is never left behind
				// for a different name.
				if(TextUtils.isEmpty(s.toString())){
					mInputPwd.setText("");
					
				}

				// Preferences map an account name to an id string; the image file is named after
				// that id, e.g. "alice" stored as "42" gives HOME_DIR/profile/head/42.jpeg. If the
				// file is missing the current image stays.
				if(MySharedPreference.getInstance().contains(s.toString())){
					String idString = MySharedPreference.getInstance().getStringValue(s.toString());
					String name = IPCApplication.HOME_DIR + "/profile/head/" + idString + ".jpeg";
					File headImgFile = new File(name);
					if(headImgFile.exists()){
						FileInputStream imageStream = null;
						try {
							imageStream = new FileInputStream(headImgFile);
							Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
							// A file that cannot be decoded falls back to the default user image.
							if (bitmap == null) {
								myHeadImg.setImageResource(R.drawable.user); 
							} else {
								myHeadImg.setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The stream is closed in finally so it is released whether decoding
							// worked or threw.
							if (imageStream != null) {
								try {
									imageStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}else{
					myHeadImg.setImageResource(R.drawable.user); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				LogUtil.d(TAG, "afterTextChanged");

				String input = s.toString();

				// Spaces are removed from the name, e.g. "a b" becomes "ab"; setText fires the
				// watchers again, but the second pass finds no spaces and stops.
				if (input.contains(" ")) {

					String newText = input.replaceAll(" ", "");

					mInputName.setText(newText);

				}

			}

		});
		clearName.setOnClickListener(this);
		showPwd.setOnClickListener(this);
		// The translucent status bar and tint need API 19; onPause repeats this same check before
		// it touches mTintManager.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			mTintManager = new SystemBarTintManager(getActivity());
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintResource(R.drawable.denglu_bgg);
		}
		
		dialog = new CustomDialog(getActivity());
		dialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			
			@Override
			public void onCustomClick(int id, boolean ok) {
				
				if(id == 0){
					dismissDialog();
					dialog.dismiss();
				}	
			}
		});
		// Created last in initUI; onLogin fills it and the handler reads it for thirdReg and the
		// retried thirdLogin.
		mRes = new HashMap<String, String>();
	}

	/**
	 * Stays null below API 19, so every use must sit behind the same version check.
	 */
	SystemBarTintManager mTintManager;
	@TargetApi(19)
   private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent flag and AND with its complement clears it, leaving the
            // other window flags as they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	/**
	 * Returns true and opens DebugConfigPage when the password is "ifconfig" and the name is
	 * empty, so onClick skips the login. Any other input returns false.
	 */
	private boolean showServerConfig() {
		String name = mInputName.getText().toString();
		String pwd = mInputPwd.getText().toString();
		if ("ifconfig".equals(pwd) && TextUtils.isEmpty(name)) {
			
			boolean isSimple = false;
			if (isSimple) {
				debugServerInfo();
			}else{
				pageManager.startLayer1Page(DebugConfigPage.class, null);
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows a spinner dialog; entry 0 is a prompt and is ignored, while the other entries pass
	 * their label to reloadServeconfig and show the new server prefix.
	 */
	private void debugServerInfo() {
		
		showMessage("Server: "+ RequestAddress.getInstance().getServerPrefix(), true);
		
		Dialog dialog = new Dialog(getActivity());
		Spinner view = new Spinner(getActivity());
		final String[] from = {"选择服务地址", "Local_server", "Cloud_server", "Hongkong_server"};
		List<String> data = Arrays.asList(from);
		SpinnerAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, data);
		
		view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					//do nothing
				}else{
					String serverType = from[position];
					RequestAddress.getInstance().reloadServeconfig(serverType);
					showMessage("Server Info: \n"+ RequestAddress.getInstance().getServerPrefix(), true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		dialog.setTitle("Set server address ");
		view.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Shows a long toast and returns false when WifiUtils reports no connection; otherwise returns
	 * true.
	 */
	private boolean checkNetWork() {
		boolean result = true;
		if (!WifiUtils.getInstance().isNetworkConnected()) {
            Toast.makeText(getActivity(),getString(R.string.not_connect_net_retry),Toast.LENGTH_LONG).show();
            result = false;
        }
		return result;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
		case R.id.ib_clear_pwd:
			if (!mShowPwd) {
				// Both branches just invert mShowPwd, then change the input type and the icon to
				// match.
				mShowPwd = !mShowPwd == true ? true : false;
				mInputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				showPwd.setImageResource(R.drawable.icon_xianshi_pre);
				
			} else {
				mShowPwd = !mShowPwd == true ? true : false;
				mInputPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mInputPwd.setTypeface(Typeface.DEFAULT);
				showPwd.setImageResource(R.drawable.icon_xianshi);
			}
			
			// Moves the cursor to the end of the password after its input type changes.
			CharSequence charSequence = mInputPwd.getText();
			
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		// Clears both fields and hides the clear button; the name field's watcher would also clear
		// the password.
		case R.id.ib_clear_name:
			mInputName.setText("");
			mInputPwd.setText("");
			clearName.setVisibility(View.GONE);
		    break;
		case R.id.login_login:
			// The debug shortcut is tested first, so "ifconfig" with an empty name never reaches
			// the network check.
			if(!showServerConfig()){
				
				if(!checkNetWork())
					return;
				// The name is trimmed but the password is not, so leading or trailing spaces stay
				// part of the hashed password.
				String name = mInputName.getText().toString().trim();
				String pwd = mInputPwd.getText().toString();
				
				if(TextUtils.isEmpty(name)){
					showMessage(getString(R.string.input_account));
					return;
				}
				
				if(TextUtils.isEmpty(pwd)){
					showMessage(getString(R.string.input_password_frist));
					return;
				}
				
				if(name.contains("@")){
					// Email and phone logins also save the hashed password under "userPwd"; the
					// username branch below does not.
					MySharedPreference.getInstance().setStringValue("userPwd", DigestUtils.encryptPassword(pwd, "cloud"));
					showDialog(getString(R.string.logining));
					mLoginWay = AccountInfo.LOGIN_WAY_EMAIL;
					accountManager.login(name, DigestUtils.encryptPassword(pwd, "cloud"), mLoginWay);
					
				}else if(ManagerFactory.createVerifyManager().isCellphone(name)){
					
					MySharedPreference.getInstance().setStringValue("userPwd", DigestUtils.encryptPassword(pwd, "cloud"));
					showDialog(getString(R.string.logining));
					mLoginWay = AccountInfo.LOGIN_WAY_PHONE;
					accountManager.login(name, DigestUtils.encryptPassword(pwd, "cloud"), mLoginWay);
					
				}else{// 用户名登陆
					
					showDialog(getString(R.string.logining));
					mLoginWay = AccountInfo.LOGIN_WAY_USERNAME;
					accountManager.login(name, DigestUtils.encryptPassword(pwd, "cloud"), mLoginWay);
					
				}
			}
			break;
		case R.id.login_register:
			if(listner!=null){
				listner.jump2Register();
			}
			break;
		case R.id.login_forget:
			if(listner!=null){
				listner.jump2Forget();
			}
			break;
		case R.id.btn_login_qq:
			login("QQ");
			break;
		case R.id.btn_login_Wechat:
			// Wechat login runs only when the package "com.tencent.mm" is installed; otherwise a
			// message asks the user to install it.
			if (isWeixinAvilible(getActivity())) {
				login("Wechat");
			
			}else{
				
				showMessage(getString(R.string.install_weixin));
			}
			break;
		case R.id.btn_login_sinaWeb:
			login("SinaWeibo");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT){
			// Leaving the page swaps the login background tint for a solid color (255, 22, 166,
			// 242).
			mTintManager.setTintColor(Color.argb(255, 22, 166, 242));
		}
	}

	
	ThirdUserInfo mInfo;
	/**
	 * Starts a third-party login on the named platform; the activity is handed to LoginApi and
	 * control returns at once.
	 */
	private void login(String platformName) {
		LoginApi api = new LoginApi();  
		//设置登陆的平台后执行登陆的方法
		api.setPlatform(platformName);  
		api.setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onRegister(UserInfo info) {
				return false;
			}

			@Override
			public boolean onLogin(String platform, HashMap<String, Object> res, ThirdUserInfo info) {
				LogUtil.i(TAG, "platform -> "+platform);
				LogUtil.i(TAG, "access_token received -> "+(res.get("access_token") != null));
				// Saves the token, open id and platform before calling thirdLogin, because the
				// handler needs them again for thirdReg and the retry.
				showDialog(getString(R.string.logining));
				mRes.put("access_token", (String)res.get("access_token"));
				mRes.put("open_id", (String)res.get("open_id"));
				mRes.put("platform_name", platform);
				mInfo=info;
				accountManager.thirdLogin((String)res.get("access_token"), 
						platform,
						(String)res.get("open_id"));
				// onLogin returns false whether or not thirdLogin starts.
				return false;
			}
		});  
		api.login(getActivity());  
	}
	HashMap<String, String> mRes;
	
	private CircleImageView myHeadImg;
	/**
	 * Scans every installed package for "com.tencent.mm"; returns false when the list is null or
	 * the package is not found.
	 */
	public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager 
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息 
        if (pinfo != null) { 
                for (int i = 0; i < pinfo.size(); i++) { 
                        String pn = pinfo.get(i).packageName; 
                        if (pn.equals("com.tencent.mm")) { 
                                return true; 
                        } 
                } 
        } 
        return false; 
	} 
	
	/**
	 * Shared by both fields: shows the clear or show-password button for whichever field has
	 * focus, and hides the clear button when the trimmed name is empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(mInputName.isFocused()){
				clearName.setVisibility(View.VISIBLE);
			}
			
			if(mInputPwd.isFocused()){
				showPwd.setVisibility(View.VISIBLE);
			}
			
			if(mInputName.getText().toString().trim().length() == 0){
				clearName.setVisibility(View.GONE);
			}
			
			if(mInputPwd.getText().toString().trim().length() == 0){
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * On any focus change, reloads the head image for the current name in the same way as the name
	 * watcher, then shows only the button that belongs to the focused field.
	 */
	View.OnFocusChangeListener mOnfocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(MySharedPreference.getInstance().contains(mInputName.getText().toString())){
				
				String idString = MySharedPreference.getInstance().getStringValue(mInputName.getText().toString());
				String name = IPCApplication.HOME_DIR + "/profile/head/" + idString + ".jpeg";
				File headImgFile = new File(name);
				if(headImgFile.exists()){
					FileInputStream imageStream = null;
					try {
						imageStream = new FileInputStream(headImgFile);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						if (bitmap == null) {
							myHeadImg.setImageResource(R.drawable.user); 
						} else {
							myHeadImg.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (imageStream != null) {
							try {
								imageStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else{
				myHeadImg.setImageResource(R.drawable.user); 
			}
			switch (v.getId()) {
			case R.id.login_name:
				showPwd.setVisibility(View.GONE);
				// The clear button appears only when the name has text, e.g. focusing an empty
				// name field leaves it hidden.
				if(mInputName.getText().toString().length() != 0){
					clearName.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.login_pwd:
				clearName.setVisibility(View.GONE);
				showPwd.setVisibility(View.VISIBLE);
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onStop() {
	   super.onStop();
	   // Dismisses the progress dialog so it does not stay open after the page stops.
	   dismissDialog();
	}
	
	/**
	 * Implemented by the host to switch to the forgot-password or register page.
	 */
	public interface LoginEventListener{
		void jump2Forget();
		void jump2Register();
	}
}
