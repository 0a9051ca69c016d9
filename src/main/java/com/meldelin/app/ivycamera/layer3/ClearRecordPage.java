/*
 * Edits a device's automatic record clearing, which is an on/off switch plus a number of days. The
 * bundle brings the current setting as CLEARSTATE and the device id as DEVID. On save, the page
 * compares the state it opened with against the switch and then either submits "on" with the typed
 * days, submits "off" with the current day count, or only shows a message. The reply reaches the
 * handler, which on success returns AUTODAY and AUTOSTATE with result code 66 and finishes.
 * Leaving by back returns the same extras with whatever values are held at that moment.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.AutoClearRecordResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.MyApplication;

public class ClearRecordPage extends NavigationPage implements
        TextWatcher, CustomSwitch.OnChangedListener {

    private CustomSwitch mClearSwitch;
    private TextView mShowContent;
    /**
     * autoDay stays 5 and autoState stays 0 (off) unless CLEARSTATE supplies values; autoState 1
     * means on.
     */
    private int autoDay = 5;
    private int autoState = 0;
    private EditText mInputDayNumber;
    private String devid="";
    private IDeviceManager deviceManager;
    /**
     * tag starts true, is set true again on each user flip of the switch, and a failed reply with
     * the switch on sets it false. tag2 becomes true on the first edit of the day field and is
     * never reset. Both only matter when the page opened with the setting off and it is still off.
     */
    private boolean tag=true;
    private boolean tag2=false;

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                // The reply to setAutoClearRecord. On success the state is taken from the switch,
                // and the days are read from the field only when it is not empty; otherwise
                // autoDay keeps its old value.
                case 1055:
                    dismissDialog();
                    Object obj = msg.obj;
                    if (obj instanceof ResponseResult) {
                        ResponseResult result = ((ResponseResult) obj);
                        if (result.isOK()) {
                            if (mClearSwitch.isChecked()) {
                                autoState = 1;
                                if (!TextUtils.isEmpty(mInputDayNumber.getText().toString())) {
                                    autoDay = Integer.parseInt(mInputDayNumber.getText().toString().trim());
                                }
                            } else {
                                autoState = 0;
                            }
                            showMessage(getString(R.string.update_success));
                            Intent i = new Intent();
                            i.putExtra("AUTODAY", autoDay);
                            i.putExtra("AUTOSTATE", autoState);
                            setResult(66, i);
                            finish();
                        } else {
                        	// On failure, with the switch on, autoState becomes 0 and
                        	// setChecked(true, false) follows. With the switch off, autoState
                        	// becomes 1 and setChecked(false, false) follows.
                        	if (mClearSwitch.isChecked()) {
                        		autoDay = Integer.parseInt(mInputDayNumber.getText().toString().trim());
                                tag=false;
                                autoState = 0;
                            } else {
                                autoState = 1;
                            }
                        	mClearSwitch.setChecked(
                                    autoState != 0 ? false : true, false);
                            showMessage(getString(R.string.update_fail));
                        }

                    }
                    break;

                default:
                    break;
            }

        };

    };

    @Override
    public void initContent() {
    	
        super.initContent();
        setTitle(getString(R.string.delete_record));
        final ViewGroup mRegistGroup = (ViewGroup) mLayoutInflater.inflate(
                R.layout.clear_record_page, mContentLayout);
        final InputMethodManager imm = (InputMethodManager) MyApplication
                .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the page background hides the soft keyboard.
        mRegistGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                imm.hideSoftInputFromWindow(mRegistGroup.getWindowToken(), 0);
            }
        });
        deviceManager = ManagerFactory.createDeviceManager(handler);
        AutoClearRecordResult result = (AutoClearRecordResult) getIntentBundle()
                .getSerializable("CLEARSTATE");
        devid = getIntentBundle().getString("DEVID");
        // When CLEARSTATE is absent, the defaults of 5 days and state 0 stay in place.
        if (result != null) {
            autoDay = result.getDuration();
            autoState = result.getState();
        }

        mShowContent = (TextView) findViewById(R.id.list_name);
        TextView confirmTextView = getRightTitleView();
        confirmTextView.setVisibility(View.VISIBLE);
        confirmTextView.setText(R.string.save);
        confirmTextView.setTextSize(14);
        confirmTextView.setTextColor(Color.parseColor("#ffffff"));
        confirmTextView.setOnClickListener(this);

        mInputDayNumber = (EditText) findViewById(R.id.input_day_number);
        mInputDayNumber.addTextChangedListener(this);

        mClearSwitch = (CustomSwitch) findViewById(R.id.list_switch);
        mClearSwitch.setOnChangedListener(this);
        mShowContent.setText(getString(R.string.clear_recod_status));

        // Only state 1 checks the switch; any other state leaves it as laid out.
        if (autoState == 1) {
            mClearSwitch.setChecked(true, false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        tag2 = true;

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void OnChanged(CustomSwitch customSwitch, boolean checkState, boolean upload) {

        // Only changes that come with upload true update autoState and tag; other calls leave them
        // as they are.
        if (R.id.list_switch == customSwitch.getId() && upload) {
        	tag=true;
            if (checkState) {
                autoState = 1;
            } else {
                autoState = 0;
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The network check comes before any save logic, so without a connection the page only
        // shows a message.
        if(!Utils.checkNetEnable(mContext)){
			showMessage(R.string.volley_return_code_no_connection);
		}else{
        if (v.getId() == R.id.tv_right_title) {
        	
            AutoClearRecordResult result = (AutoClearRecordResult) getIntentBundle()
                    .getSerializable("CLEARSTATE");
            // tempState is the state the page opened with, read again from the bundle. If it
            // opened on and is still on, or opened off and is now on, textCheck submits "on" with
            // the typed days. If it opened on and is now off, "off" is submitted. If it opened off
            // and is still off, the page shows "not changed" when tag is set, runs textCheck when
            // the field was edited, and otherwise shows the failure message.
            int tempState = result != null ? result.getState() : 0;
            if(((tempState ==1&&tempState == autoState) || (tempState ==0&&autoState == 1))){
            	textCheck();
            }else if (tempState ==1&&autoState ==0 ) {
            	oTranOffSubmit();
            }else if (tempState ==0&&tempState == autoState ) {
            	if(tag){
            		showMessage(getString(R.string.set_auto_clear_not_change), false);
            	}else if(tag2){
            		textCheck();
            	}else{
            		showMessage(getString(R.string.update_fail));
            	}
            }
        }
        }
    }
   
    //checks the day input, then submits auto-clear on.
    private void textCheck(){
    	 // An empty field or a value below 1 is rejected with a message. For example, "0" shows
    	 // the more-than-one message, and "7" submits state 1 with 7 days.
    	 if (TextUtils.isEmpty(mInputDayNumber.getText().toString())) {
             showMessage(getString(R.string.set_auto_clear_record_day));
         } else if (Integer.parseInt(mInputDayNumber.getText().toString().trim()) < 1) {
             showMessage(getString(R.string.input_more_than_one));
         }else{
         	// Only this path shows the submitting dialog; the handler dismisses the dialog on
         	// every reply.
         	showDialog(getString(R.string.submitting));
             deviceManager.setAutoClearRecord(
                     MySharedPreference.getInstance().getStringValue("user_login_token"),
                     devid, 1, Integer.parseInt(mInputDayNumber.getText().toString().trim()));
         }
    	
    }
    //off to submit
    private void oTranOffSubmit(){
    	  // "Off" is sent with the current autoDay, and the day field is not read.
    	  deviceManager.setAutoClearRecord(
                  MySharedPreference.getInstance().getStringValue("user_login_token"),
                  devid, 0, autoDay);
    }
    

    @Override
    protected void clickBackBtn() {
        // Back returns the values held now, and these include switch flips that were never saved.
        Intent i = new Intent();
        i.putExtra("AUTODAY", autoDay);
        i.putExtra("AUTOSTATE", autoState);
        setResult(66, i);
        finish();
        super.clickBackBtn();
    }
    @Override
	public boolean onBackKey() {
		// The back key runs the same result-and-finish path before the base handling.
		clickBackBtn();
		return super.onBackKey();
	}
}
