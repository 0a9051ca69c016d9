/*
 * Shows one device-sharing invitation message and lets the user accept or decline it, or later
 * give up the shared device. initContent reads the MessageInfo from the intent bundle, binds the
 * views and calls refreshUI, which picks the visible buttons from the message's display status.
 * Each button sends a request through the device manager behind a progress dialog. Results come
 * back to the handler, which dismisses the dialog and either updates the local status and calls
 * refreshUI again, or, after a successful delete, broadcasts a device-list change and closes the
 * page.
 */
package com.meldelin.app.ivycamera.layer2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.AuthResponseAction;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityDeleteResult;
import com.meldelin.app.ivycamera.entity.device.ResponseAuthorityAcceptResult;
import com.meldelin.app.ivycamera.entity.device.ResponseAuthorityRejectResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.ui.RoundedImageView;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.util.LogUtil;

public class ShareInvitePage extends NavigationPage {

	private IDeviceManager deviceManager;
	private MessageInfo mMessageInfo;
	private RoundedImageView mHeadIcon;
	private TextView mTvDevid;
	private TextView mTvMsg;
	private TextView mTvStatus;

	private TextView mTvRejectStatus;
	private CustomDialog mDeleteDialog;
	/**
	 * Created with no Looper argument, so it delivers on the Looper of the thread that constructs
	 * the page; it is passed to ManagerFactory in initContent so results are posted back here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1019: accept result, 1013: delete result, 1021: reject result
			if (1019 == msg.what) {
				dismissDialog();
				// responseMsgAndShowError decides whether the response is usable; only then is the
				// result object inspected and the local status changed.
				if (responseMsgAndShowError(msg, true)) {
					if (msg.obj instanceof ResponseAuthorityAcceptResult) {
						ResponseAuthorityAcceptResult res = (ResponseAuthorityAcceptResult) msg.obj;
						if (res.isOK()) {
							mMessageInfo.setStatus("accept");
							refreshUI();
						}
					}
				}
			} else if (1013 == msg.what) {
				if (responseMsgAndShowError(msg, true)) {
					boolean flag = false;
					if (msg.obj instanceof DeviceAuthorityDeleteResult) {
						DeviceAuthorityDeleteResult res = (DeviceAuthorityDeleteResult) msg.obj;
						if (res.isOK()) {
							flag = true;
							// A successful delete makes the device list stale, so a broadcast with
							// this action is sent; the page closes below, after the dialog is
							// dismissed.
							getActivity().sendBroadcast(
									new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
							showMessage(getString(R.string.abandon_success));
						} else {
							showMessage(getString(R.string.abandon_fail));
						}
					}
					dismissDialog();
					if (flag) {
						finish();
					}
				}

			} else if (1021 == msg.what) {
				dismissDialog();
				if (responseMsgAndShowError(msg, true)) {
					if (msg.obj instanceof ResponseAuthorityRejectResult) {
						ResponseAuthorityRejectResult res = (ResponseAuthorityRejectResult) msg.obj;
						if (res.isOK()) {
							mMessageInfo.setStatus("reject");
							refreshUI();
						}
					}
				}
			}
		}
	};
	/**
	 * No placeholder while loading (resource 0), launcher icon for an empty or failed URI, cached
	 * in memory and on disk, EXIF orientation applied, decoded as ARGB_8888.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(0)
			.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		// The view passed in is mHeadIcon, whose id is img_auth_msg_pic, so findViewById returns
		// that view itself and the bitmap is set on it.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view.findViewById(R.id.img_auth_msg_pic)).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.item_auth_invite_info);
		deviceManager = ManagerFactory.createDeviceManager(handler);
		// Precondition: the caller must put a MessageInfo under the key "data"; otherwise the cast
		// yields null and the next line fails.
		mMessageInfo = (MessageInfo) getIntentBundle().get("data");
		setTitle(mMessageInfo.getMessage());
		LogUtil.d("aaaaaaaaaa", mMessageInfo.toString());
		mHeadIcon = (RoundedImageView) findViewById(R.id.img_auth_msg_pic);
		mTvDevid = (TextView) findViewById(R.id.tv_device_name);
		mTvStatus = (TextView) findViewById(R.id.tv_auth_msg_action);
		mTvRejectStatus = (TextView) findViewById(R.id.tv_auth_msg_reject);
		mTvMsg = (TextView) findViewById(R.id.tv_user_name);
		refreshUI();
		mTvStatus.setTag(mMessageInfo);
		mTvRejectStatus.setTag(mMessageInfo);

		mTvStatus.setOnClickListener(this);
		mTvRejectStatus.setOnClickListener(this);

		mDeleteDialog = new CustomDialog(mContext);
		mDeleteDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

			@Override
			public void onCustomClick(int type, boolean which) {
				// A confirmed delete sends ACTION_DELETE for this message's device, and the
				// handler receives the result as what 1013.
				if (which) {
					showDialog(getString(R.string.submitting));
					String deviceID = mMessageInfo.getDev_id();
					deviceManager.deviceAuthorityMgmt(deviceID, AuthAction.ACTION_DELETE, "");
				}
			}

		});

	}

	private void refreshUI() {

		if (!TextUtils.isEmpty(mMessageInfo.getIcon())) {
			ImageLoader.getInstance().displayImage(mMessageInfo.getIcon(), mHeadIcon, imageOptions, imageLoaderListener);
		} else {
			mHeadIcon.setImageResource(R.drawable.device_icon);

		}

		// Shows the alias, falling back to ActivityUtil.getDeviceName of the device id when the
		// alias is null or empty.
		mTvDevid.setText(TextUtils.isEmpty(mMessageInfo.getAlias()) ? ActivityUtil.getDeviceName(mMessageInfo
				.getDev_id()) : mMessageInfo.getAlias());

		// Pending (STATUS_ACCREDIT): both buttons, with mTvStatus labelled decline. Accepted: only
		// mTvStatus, as remove user. Rejected: no buttons. Any other status leaves the views
		// unchanged.
		if (AuthorityStatus.STATUS_ACCREDIT == mMessageInfo.getDisplayStatus()) {
			mTvRejectStatus.setVisibility(View.VISIBLE);
			mTvStatus.setVisibility(View.VISIBLE);
			mTvStatus.setText(getString(R.string.common_decline));
			mTvMsg.setText(getString(R.string.please_use_device));
		} else if (AuthorityStatus.STATUS_ACCEPT == mMessageInfo.getDisplayStatus()) {
			mTvRejectStatus.setVisibility(View.GONE);
			mTvStatus.setVisibility(View.VISIBLE);
			mTvStatus.setText(getString(R.string.delete_device_user));
			mTvMsg.setText(getString(R.string.please_use_device));
		} else if (AuthorityStatus.STATUS_REJECT == mMessageInfo.getDisplayStatus()) {
			mTvRejectStatus.setVisibility(View.GONE);
			mTvStatus.setVisibility(View.GONE);
			mTvMsg.setText(getString(R.string.please_no_use_device));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_auth_msg_action:
			// mTvStatus has two roles by status: it declines a pending invitation, or asks for
			// confirmation before removing an accepted share.
			if (AuthorityStatus.STATUS_ACCREDIT == mMessageInfo.getDisplayStatus()) {
				showDialog(getString(R.string.submitting));
				deviceManager.responseAuthority(mMessageInfo.getInvite_id(), AuthResponseAction.RESPONSE_REJECT);
			} else if (AuthorityStatus.STATUS_ACCEPT == mMessageInfo.getDisplayStatus()) {
				mDeleteDialog.show(0, getString(R.string.prompt),
						getString(R.string.whether_delete_device_user, mTvDevid.getText()));
			}
			break;
		case R.id.tv_auth_msg_reject:
			// This view sends RESPONSE_ACCEPT; refreshUI shows it only for pending invitations,
			// and the handler receives the result as what 1019.
			showDialog(getString(R.string.submitting));
			deviceManager.responseAuthority(mMessageInfo.getInvite_id(), AuthResponseAction.RESPONSE_ACCEPT);
			break;
		default:
			break;
		}

	}
}
