/*
 * Lets the user pick one of five ring tones for a device, hear a preview and save the choice. When
 * the page is built, it asks the device manager for the current ring of the device whose id came
 * in the bundle under DEV_ID. The reply arrives on the page's handler, which checks the matching
 * button unless the user has already picked one. Picking a button stores its number in ringNum and
 * plays the matching asset, and saving sends ringNum to the device; a success reply leaves the
 * page. A single MediaPlayer field serves both preview and stop, so each pick stops and releases
 * the old player before creating a new one.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceRingResponseRsult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;

import java.io.IOException;

public class CameraRingSetting extends NavigationPage implements
		View.OnClickListener {
	private String TAG = CameraRingSetting.class.getSimpleName();
	public static final String DEV_ID = "dev_id";
	private RadioGroup ringNameList;
	private RadioButton ringName1;
	private RadioButton ringName2;
	private RadioButton ringName3;
	private RadioButton ringName4;
	private RadioButton ringName5;
	/**
	 * ringNum is 0 until the user picks a button and then 1 to 5; deviceRing holds the number the
	 * device reported, 0 until a reply arrives.
	 */
	private int ringNum = 0;
	private int deviceRing = 0;
	private TextView tvRight;
	private IDeviceManager deviceManager;
	MediaPlayer mediaPlayer = null;

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.camera_ring_set_page);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// handler is a field initialiser, so it already exists when initContent runs, and the
		// replies to getDeviceRing and setDeviceRing are delivered to it.
		deviceManager = ManagerFactory.createDeviceManager(handler);
		tvMiddleTitle.setText(getString(R.string.ring_set));
		tvRight = getRightTitleView();
		tvRight.setText(R.string.save);
		tvRight.setTextSize(16);
		tvRight.setTextColor(Color.parseColor("#ffffff"));
		tvRight.setVisibility(View.VISIBLE);
		// The page needs DEV_ID in its bundle, because the id is read with toString() both here
		// and on save.
		deviceManager.getDeviceRing(getIntentBundle().get(DEV_ID).toString(),
				MySharedPreference.getInstance().getStringValue(
						"user_login_token"));
		showDialog(getString(R.string.device_ring_geting));
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request is sent only after the user has picked a tone; without a pick, only a
				// message is shown and nothing goes to the device.
				if (ringNum != 0) {
					deviceManager.setDeviceRing(getIntentBundle()
							.get(DEV_ID).toString(), ringNum);
					showDialog(getString(R.string.device_ring_setting));
				} else if (deviceRing != 0) {
					if (deviceRing == ringNum) {
						showMessage(getString(R.string.device_ring_set_success));
					} else {
						showMessage(getString(R.string.device_ring_set_null));
					}
				} else {
					showMessage(getString(R.string.device_ring_set_null));
				}
			}
		});

		ringNameList = (RadioGroup) findViewById(R.id.ring_select);
		ringName1 = (RadioButton) findViewById(R.id.ring_name1);
		ringName2 = (RadioButton) findViewById(R.id.ring_name2);
		ringName3 = (RadioButton) findViewById(R.id.ring_name3);
		ringName4 = (RadioButton) findViewById(R.id.ring_name4);
		ringName5 = (RadioButton) findViewById(R.id.ring_name5);
		ringNameList
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each button maps to its number 1 to 5. ringPlayer gets true, so the
						// preview plays once and does not loop.
						switch (checkedId) {
						case R.id.ring_name1:
							ringNum = 1;
							stopRingPlay();
							ringPlayer(1, true);
							break;
						case R.id.ring_name2:
							ringNum = 2;
							stopRingPlay();
							ringPlayer(2, true);
							break;
						case R.id.ring_name3:
							ringNum = 3;
							stopRingPlay();
							ringPlayer(3, true);
							break;
						case R.id.ring_name4:
							ringNum = 4;
							stopRingPlay();
							ringPlayer(4, true);
							break;
						case R.id.ring_name5:
							ringNum = 5;
							stopRingPlay();
							ringPlayer(5, true);
							break;
						}
					}
				});
	}

	/**
	 * 默认选中铃声
	 */
	private void defaultItme(int num) {
		// Only 1 to 5 check a button: 0 and values above 6 return early, and 6 matches no case.
		if (0 == num || num > 6) {
			return;
		}
		switch (num) {
		case 1:
			// setChecked fires the group listener, which starts a preview, and the stopRingPlay
			// right after ends it, so showing the saved ring plays no sound.
			ringName1.setChecked(true);
			stopRingPlay();
			break;
		case 2:
			ringName2.setChecked(true);
			stopRingPlay();
			break;
		case 3:
			ringName3.setChecked(true);
			stopRingPlay();
			break;
		case 4:
			ringName4.setChecked(true);
			stopRingPlay();
			break;
		case 5:
			ringName5.setChecked(true);
			stopRingPlay();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// The reply to getDeviceRing closes the loading dialog in every case. The device's
			// ring is selected only while ringNum is still 0, so a late reply does not override a
			// pick the user already made.
			case 1057:
				dismissDialog();
				final GetDeviceRingResponseRsult result = (GetDeviceRingResponseRsult) msg.obj;
				if (result != null && result.isOK()) {
					deviceRing = result.getBellNo();
					if (ringNum == 0)
						defaultItme(deviceRing);
				} else {
					// The isFinishing check keeps the failure message from appearing on an
					// activity that is closing.
					if (!getActivity().isFinishing()) {
						showMessage(getString(R.string.device_ring_get_failed));
					}
				}
				break;
			// The reply to setDeviceRing: on success the page leaves through onBackKey, which also
			// stops any preview.
			case 1059:
				final ResponseResult responseResult = (ResponseResult) msg.obj;
				if (responseResult != null && responseResult.isOK()) {
					dismissDialog();
					if (!getActivity().isFinishing()) {
						onBackKey();
					}
				} else {
					dismissDialog();
					if (!getActivity().isFinishing()) {
						showMessage(getString(R.string.device_ring_set_failed));
					}
				}
				break;
			default:
				break;
			}

		}
	};

	public String convertRingName(int num) {
		// For example, 3 gives "ring_3.mp3", the asset name that ringPlayer opens.
		return "ring_" + num + ".mp3";
	}
	

	/**
	 * bool true plays the tone once and false loops it; num 0 is played as ring 1.
	 */
	public void ringPlayer(int num ,boolean bool) {
		if (num == 0) {
			num = 1;
		}
		String fileName = convertRingName(num);
		AssetManager assetManager = IPCApplication.getInstance().getAssets();
		AssetFileDescriptor fileDescrip;
		try {
			// The asset is read through its file descriptor, start offset and length, and the
			// descriptor is closed once setDataSource has taken them.
			fileDescrip = assetManager.openFd(fileName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileDescrip.getFileDescriptor(),
					fileDescrip.getStartOffset(), fileDescrip.getLength());
			fileDescrip.close();
			mediaPlayer.prepare();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mediaPlayer.setLooping(!bool);
		mediaPlayer.start();
	}

	/**
	 * 停止铃声播放
	 */
	public void stopRingPlay() {
		// Stops a preview that is playing and releases the player. Any exception, including one
		// from a player that was never created, is caught and logged.
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
		// The preview is stopped after the base back handling has run.
		stopRingPlay();

	}

	@Override
	protected TextView getRightTitleView() {
		return super.getRightTitleView();
	}

	@Override
	public boolean onBackKey() {
		// The preview stops before the base back handling, so no sound continues once the page is
		// left.
		stopRingPlay();
		return super.onBackKey();
	}
}
