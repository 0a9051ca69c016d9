/*
 * Shows a device's SD card capacity and lets the owner format the card. Total and free byte counts
 * come from the bundle; the page shows the used share on a circle view and fades the info in. The
 * format button opens a confirm dialog, and confirming sends formatDevice through the base page's
 * device manager. The reply reaches responseMessage, which on success starts SDCardFormatPage with
 * the device and finishes this activity. For non-owners the button is disabled.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.device.FormatDeviceResult;
import com.meldelin.app.ivycamera.ui.CircleProgressView;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.creative.library.media.FileUtils;

public class DeviceSDCardMgmtPage extends BaseDevicePage {
    /**
     * This is the fade duration in milliseconds.
     */
    private static final int ANIMATION_TIME = 2000;//动画时长
    private Button formatSDBtn;
    private CustomDialog mFormatDialog;
    private CircleProgressView progressView;
    @SuppressWarnings("unused")
	private final String TAG =  DeviceSDCardMgmtPage.class.getSimpleName();

    @Override
    protected boolean responseMessage(Message msg) {
        int what = msg.what;
        // A message is handled here only when the base responseMessage returns true, and this
        // method itself returns true in every case.
        if(super.responseMessage(msg)) {
            Object obj = msg.obj;
            switch (what) {
                // The reply to formatDevice. Success breaks out early, while a failed result, or
                // an object of another type, falls through to the failure message. The dialog is
                // dismissed only when the type matches.
                case 1025:
                    if (obj instanceof FormatDeviceResult) {
                        FormatDeviceResult result = (FormatDeviceResult) obj;
                        dismissDialog();
                        if(result.isOK()) {
                            Bundle bund = new Bundle();
                            bund.putSerializable("FORMAT_DEVID", deviceInfo);
                            pageManager.startLayer3Page(SDCardFormatPage.class, bund);
                            getActivity().finish();
                            break;
                        }
                    }
                    showMessage(getString(R.string.operator_fail));
                    break;
                default:
                	break;
            }
        }
        return true;
    }


    @Override
    public void initContent() {
        super.initContent();
        // The SD card module event is logged each time the content is built.
        AnalyticsUtil.getInstance().logEvent(getContext(), AnalyticsEvent.TAG_MODULE_SDCARD);
        setContentView(R.layout.page_device_sdcard_mgmt);
        setTitle(getString(R.string.sdcard_manage));
        formatSDBtn = (Button) findViewById(R.id.btn_format_sdcard);
        progressView = (CircleProgressView) findViewById(R.id.circle_view);
        // Without deviceInfo, only a message is shown; the button gets no listener and the dialog
        // is not created.
        if(deviceInfo == null) {
            showMessage(getString(R.string.request_failed_retry));
        } else {
            // Bundle.getLong gives 0 for a missing key.
            long total = getIntentBundle().getLong("total");
            long free = getIntentBundle().getLong("free");
            showSDInfos(total, free);
            if(deviceInfo.isOwner()) {
                formatSDBtn.setOnClickListener(this);
            } else {
                formatSDBtn.setEnabled(false);
                formatSDBtn.setBackgroundResource(R.drawable.button_bg_disabled);
            }

            mFormatDialog = new CustomDialog(mContext);
            mFormatDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
                @Override
                public void onCustomClick(int id, boolean ok) {
                    if(ok) {
                        // The share is turned into a whole percent before the check. For example,
                        // 0.004 becomes 0, so a card with under 1% used is reported as
                        // unformattable. A total of 0 makes the percent NaN, which also casts to
                        // 0.
                        if((int)(progressView.getPercent() * 100) <= 0) {
                            showMessage(getString(R.string.sdcard_unformat));
                        } else {
                            showDialog(getString(R.string.submitting));
                            getDeviceManager().formatDevice(deviceInfo.getDev_id());
                        }
                    }
                }
            });
        }

    }

    private void showSDInfos(long total, long free) {
        findViewById(R.id.sd_card_info_show).setVisibility(View.VISIBLE);
        
        // The division is done in float. For example, a total of 32000 with 8000 free gives 0.75.
        float percent = 1.0f * (total-free)/total;
        ((TextView)findViewById(R.id.tv_sd_total)).setText(new StringBuilder(getString(R.string.total_capacity)).append(FileUtils.formateFileSize(total)).toString());
        ((TextView)findViewById(R.id.tv_sd_used_title)).setText(new StringBuilder(getString(R.string.used_capacity)).append(FileUtils.formateFileSize(total - free)).toString());
        progressView.setPercent(percent);
        AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
        aa.setDuration(ANIMATION_TIME);
        aa.setInterpolator(new LinearInterpolator());
        aa.setFillAfter(true);
        findViewById(R.id.layout_sd_store_info).startAnimation(aa);
        ((TextView)findViewById(R.id.tv_sd_total)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_sd_used_title)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(R.id.btn_format_sdcard == id) {
            formatSDCard();
        } else {
        	boolean isTarget = false;
        	String path = null;
            if(isTarget) {
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                bundle.putSerializable("device_info", deviceInfo);
                pageManager.startLayer3Page(LLYCloudFilePage.class, bundle);
            } else {
                // Every click other than the format button reaches the base page's handler,
                // because isTarget is false.
                super.onClick(v);
            }

        }
    }

    private void formatSDCard() {
        String name = deviceInfo.getAlias();
        // An empty or null alias falls back to the name that ActivityUtil.getDeviceName gives for
        // the device id.
        mFormatDialog.show(0, getString(R.string.prompt), getString(R.string.whether_format_device, TextUtils.isEmpty(name) ? ActivityUtil.getDeviceName(deviceInfo.getDev_id()) : name));
    }
}
