/*
 * Hosts the login flow as one page whose content area holds a single fragment at a time: login
 * first, then register, password reset, and registration success. Every fragment shown goes
 * through loadFragment, which swaps it into the content layout and, through initListener, attaches
 * the matching callback object defined here. Those callbacks drive the next step, set the title,
 * and show or hide the navigation bar and back arrow. initContent must run before any callback,
 * since it creates the fragment manager they all use, and it requires the hosting activity to be a
 * MainActivity.
 */
package com.meldelin.app.ivycamera.layer1;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MainActivity;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.server.NetData;

/**
 * 登陆界面父对象
 */

public class LoginPage extends NavigationPage {

    /**
     * Set in initContent from the MainActivity cast; every transaction and back-stack query
     * depends on it.
     */
    private FragmentManager mFragmentManager;
    /**
     * The fragment most recently passed to loadFragment, whether or not its transaction has run
     * yet.
     */
    private CustomFragment currentFragment;
    private Activity mContext;
    /**
     * 登陆事件接口
     */
    FragmentLogin.LoginEventListener implLoginListener = new FragmentLogin.LoginEventListener() {
        // Opens registration on the back stack so the back key returns to login, then shows the
        // navigation bar.
        @Override
        public void jump2Register() {
            tvMiddleTitle.setText(R.string.acoount_register);
            mFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R
                            .anim.slide_left_in, R.anim.slide_right_out);
            loadFragment(true, new FragmentRegister());
            // Posted with zero delay, so the bar is shown on a later pass of the main looper
            // rather than inside this call.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View
                            .VISIBLE);
                }
            }, 0);
        }

        @Override
        public void jump2Forget() {
            tvMiddleTitle.setText(R.string.update_password_page);
            mFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, R
                            .anim.slide_right_in, R.anim.slide_left_out);
            // Added with history, so popping the back stack returns to the login fragment.
            loadFragment(true, new FragmentReset());
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View
                            .VISIBLE);
                }
            }, 0);
        }
    };
    /**
     * 注册界面销毁接口实现
     */
    FragmentRegister.RegisterEventListener implRegisterListener = new FragmentRegister
            .RegisterEventListener() {

        @Override
        public void jump2Success(boolean isSuccess, final boolean isMethodEmail, final String
                emailOrPhone) {
            // A failed registration leaves the register fragment in place and changes nothing.
            if (isSuccess) {
                tvMiddleTitle.setText(R.string.text_success);
                mFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_left_in, R
                        .anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
                FragmentSuccess fragmentSuccess = new FragmentSuccess();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEmailRegister", isMethodEmail);
                // Holds either an email or a phone number, depending on isMethodEmail.
                bundle.putString("email", emailOrPhone);
                fragmentSuccess.setArguments(bundle);
                loadFragment(true, fragmentSuccess);
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View
                                .VISIBLE);
                        // The back arrow is hidden so the success screen can only be left through
                        // its own action.
                        backArrow.findViewById(R.id.backArrow).setVisibility(View.GONE);
                    }
                }, 0);
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void destory() {
            // Each destroy callback hides the bar again, so the previous screen is shown without
            // it.
            mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View.GONE);
        }

    };
    /**
     * 忘记密码销毁接口实现
     */
    FragmentReset.ResetEventListener implRestListener = new FragmentReset.ResetEventListener() {

        @Override
        public void onPause() {
        }

        @Override
        public void destroy() {
            mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View.GONE);
        }
    };
    /**
     * 注册成功事件接口实现
     */
    FragmentSuccess.SuccessEventListener implSuccListener = new FragmentSuccess
            .SuccessEventListener() {

        @Override
        public void destory() {
            mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View.GONE);
        }

        @Override
        public void jump2Login() {
            mFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim
                    .slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
            FragmentLogin fragmentLogin = new FragmentLogin();
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View.GONE);
                    backArrow.findViewById(R.id.backArrow).setVisibility(View.GONE);
                }
            }, 0);
            // Uses history mode, so this login fragment is pushed on top of the success screen
            // rather than replacing the stack.
            loadFragment(true, fragmentLogin);
        }
    };

    public LoginPage() {

    }

    /**
     * Keeps the activity so initContent can later cast it to MainActivity.
     */
    public LoginPage(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    public void init(Activity context) {
        super.init(context);
        mContext = context;
    }

    @Override
    public void updateNetData(NetData obj) {
        super.updateNetData(obj);
    }

    @Override
    public void initContent() {
        super.initContent();
        mFragmentManager = ((MainActivity) mContext).getFragmentManager();
        initUI();
    }

    /**
     * 初始化登陆UI布局
     */
    private void initUI() {
        // The bare login screen has no navigation bar; the other screens show it when they are
        // opened.
        mNavigationPage.findViewById(R.id.navigationBar).setVisibility(View.GONE);
        // No history here, so the initial login fragment is never a back-stack entry.
        loadFragment(false, new FragmentLogin());
    }

    /**
     * 加载Fragment
     */
    private void loadFragment(boolean isNeedRecordHistory, CustomFragment newFragment) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        if (isNeedRecordHistory) {
            currentFragment = newFragment;
            mTransaction.replace(R.id.contentLayout, currentFragment);
            mTransaction.addToBackStack(null);
        } else {
            if (null != currentFragment)
                mTransaction.remove(currentFragment);
            currentFragment = newFragment;
            mTransaction.replace(R.id.contentLayout, currentFragment);
        }
        initListener(currentFragment);
        mTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        mTransaction.commit();
    }

    /**
     * 初始化各事件接口
     */
    private void initListener(CustomFragment currentFragment) {
        // Fragments of any other type get no listener.
        if (currentFragment instanceof FragmentReset) {
            ((FragmentReset) currentFragment).setEventListener(implRestListener);
        } else if (currentFragment instanceof FragmentRegister) {
            ((FragmentRegister) currentFragment).setEventListener(implRegisterListener);
        } else if (currentFragment instanceof FragmentLogin) {
            ((FragmentLogin) currentFragment).setEventListener(implLoginListener);
        } else if (currentFragment instanceof FragmentSuccess) {
            ((FragmentSuccess) currentFragment).setEventListener(implSuccListener);
        }
    }

    @Override
    protected void clickBackBtn() {
        // The keyboard is hidden before the back step is handled; the base behaviour runs only if
        // onBackKey reports the back press as not handled.
        hideKeyBoard();
        boolean result = onBackKey();
        if (!result) {
            super.clickBackBtn();
        }
    }

    @Override
    public boolean onBackKey() {
        boolean result = false;
        // Any recorded screen is popped first. With an empty stack the application exits, and the
        // value returned is super.onBackKey's result.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            result = true;
        } else {
            IPCApplication.getInstance().exit();
            super.onBackKey();
            result = super.onBackKey();
        }
        return result;
    }
}
