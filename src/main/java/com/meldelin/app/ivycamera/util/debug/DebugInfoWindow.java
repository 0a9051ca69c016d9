/*
 * Shows a floating, non-touchable text overlay for debug messages through the system window
 * manager. Public calls post messages to a handler on the main looper, which creates the view,
 * sets its text and changes its visibility, so all view work happens on the main thread. Messages
 * run in the order posted, so in show the create message is handled before the display message
 * queued after it. Once added, the view is only hidden and is never removed.
 */
package com.meldelin.app.ivycamera.util.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.MyApplication;

@SuppressLint("InflateParams")
public class DebugInfoWindow {
    /**
     * Set true by createView and by display messages; show reads it to decide whether to post a
     * display message.
     */
    private boolean isShow = false;

    private TextView tvInfo = null;

    private String msgInfo = "";

    // <----------- 初始化位置
    private DirectionType currentType = DirectionType.TOP_CENTER;

    private WindowManager window        = null;
    private View          rootView      = null;
    private LayoutParams params      = null;

    private static final int HANDLER_CREATE_AND_SHOW_MSG = 0;
    private static final int HANDLER_UPDATE_MSG          = 1;
    private static final int HANDLER_SET_DISPLAY         = 2;
    /**
     * Bound to the main looper so view creation and text updates run on the UI thread whatever
     * thread called show.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLER_CREATE_AND_SHOW_MSG){
                createView();
                // The text is stored here so later updateMsg calls compare against what is shown.
                msgInfo = (String)msg.obj;
                updatePosition();
                tvInfo.setText(msgInfo);
            } else if(HANDLER_UPDATE_MSG == msg.what) {
                tvInfo.setText(msgInfo);
            } else if(HANDLER_SET_DISPLAY == msg.what) {
                setDisplay((Boolean) msg.obj);
            }
        }
    };

    /**
     * Posts a redraw only when the text differs; the new text is stored first, and the handler
     * reads it when the message is handled.
     */
    private void updateMsg(String msg){
        boolean changed = !msgInfo.equals(msg);
        this.msgInfo = msg;
        if(changed) {
            handler.sendEmptyMessage(HANDLER_UPDATE_MSG);
        }
    }

    public void show(String msg, DirectionType type) {
        // A position change applies at once only when the view exists; before that, the create
        // message applies currentType through updatePosition.
        if(currentType != type){
            this.currentType = type;
            updatePosition();
        }
        if(window == null){
            Message message = new Message();
            message.what = HANDLER_CREATE_AND_SHOW_MSG;
            message.obj = msg;
            handler.sendMessage(message);
        } else {
            updateMsg(msg);
        }
        // On the first call isShow is still false, so a display message is queued right after the
        // create message.
        if(!isShow) {
            sendMsgDisplay(true);
        }
    }

    private void sendMsgDisplay(boolean isShow){
        Message message = new Message();
        message.what = HANDLER_SET_DISPLAY;
        message.obj = isShow;
        handler.sendMessage(message);
    }

    private void setDisplay(boolean isShow){
        this.isShow = isShow;
        if(rootView != null) {
            rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only hides the view with a display-false message; the view stays attached, and a later show
     * reuses it through updateMsg.
     */
    public void destroy() {
        sendMsgDisplay(false);
    }

    /**
     * Resets the offsets and applies the gravity of currentType; does nothing until createView has
     * run.
     */
    private void updatePosition() {
        if (window != null) {
            params.x = 0;
            params.y = 0;
            params.gravity = currentType.getGravity();
            window.updateViewLayout(rootView, params);
        }
    }

    private void createView() {
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
        window = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        rootView = inflater.inflate(R.layout.debug_info_window, null);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvInfo.setTextColor(Color.YELLOW);

        params = new WindowManager.LayoutParams();
        // Overlay window that is neither touchable nor focusable, so touches and keys reach
        // whatever lies beneath; sized 650 by 300 dp.
        params.type = LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = Utils.dip2Px(MyApplication.getInstance(), 650);
        params.height = Utils.dip2Px(MyApplication.getInstance(), 300);
        window.addView(rootView, params);
        isShow = true;
    }

    private View findViewById(int resID) {
        return rootView.findViewById(resID);
    }


}
