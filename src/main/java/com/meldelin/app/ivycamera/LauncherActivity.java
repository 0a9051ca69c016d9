/*
 * Shows a splash screen, then opens MainActivity with a slide animation and finishes itself.
 * onCreate initialises the application first. On the first launch it skips the splash and moves on
 * at once; otherwise it shows a fullscreen layout and posts a message that fires two seconds
 * later. Back and onDestroy both withdraw that pending message, so closing the splash early never
 * starts MainActivity.
 */
package com.meldelin.app.ivycamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.BaseActivity;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {
    private static final int HANDLER_GOTO_HOME = 0x1;

    /**
     * Every message goes home whatever its what code is; HANDLER_GOTO_HOME is the only code posted
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            gotoHome();
        }
    };

    private void gotoHome() {
        Intent intent = new Intent(LauncherActivity.this,
                MainActivity.class);
        startActivity(intent);
        finish();
        // 覆盖系统的上一个activity的切换动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IPCApplication.getInstance().init();
        
        if (ActivityUtil.isAppFirstLaunch()) {
        	gotoHome();
        } else {
            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_launch);

            handler.sendEmptyMessageDelayed(HANDLER_GOTO_HOME, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handler.removeMessages(HANDLER_GOTO_HOME);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(HANDLER_GOTO_HOME);
        super.onDestroy();
    }

}
