/*
 * Hosts the local-file and device-file lists as two fragments that are swapped into one content
 * area, and keeps the shared navigation bar in step with whichever list is shown and whether it is
 * in edit mode. The fragments get the page's Handler when they are created and post messages back
 * through it. Those messages either switch the list or change the bar mode. The bar mode is stored
 * in currentMode, and the left and right buttons use it to decide between select all, cancel edit
 * and opening the download page. The back key first leaves edit mode; otherwise a second press
 * within 1.5 seconds exits the app.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.meldelin.app.ivycamera.DrawerNavigationPage;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.layer3.LLYTransferPage1;
import com.meldelin.creative.library.util.LogUtil;

import java.util.HashMap;

public class FileManagerPageTab extends DrawerNavigationPage {

    private static final String TAG = FileManagerPageTab.class.getSimpleName();

    /**
     * These constants are both the values stored in currentMode and the message codes 0 to 3 that
     * the handler maps onto setNavigationBarVisibility.
     */
    interface SelectedMode {
        public static final int CommonLocalFile = 0;
        public static final int CommonDevFile = 1;
        public static final int EditDevFile = 2;
        public static final int EditLocalFile = 3;
    }

    /**
     * The value -1 matches no mode, so the left and right buttons do nothing until the first
     * setNavigationBarVisibility call, which initContent triggers through loadLocalFileFragment.
     */
    private int currentMode = -1;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the page. It is
     * the channel through which both fragments drive tab switches and bar changes.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4368:// switch to the local file list
                    LogUtil.d(TAG, "TO_LOCAL_FILE");
                    // msg.obj may be null; the cast only accepts a String or null, and the value
                    // is handed on as the device file name.
                    loadLocalFileFragment((String) msg.obj);
                    break;

                case 4369:// switch to the device file list
                    LogUtil.d(TAG, "TO_DEV_FILE");
                    loadDevFileFragment();
                    break;
                case SelectedMode.CommonLocalFile:
                    setNavigationBarVisibility(SelectedMode.CommonLocalFile);
                    break;
                case SelectedMode.CommonDevFile:
                    setNavigationBarVisibility(SelectedMode.CommonDevFile);
                    break;

                case SelectedMode.EditDevFile:
                    setNavigationBarVisibility(SelectedMode.EditDevFile);
                    break;

                case SelectedMode.EditLocalFile:
                    setNavigationBarVisibility(SelectedMode.EditLocalFile);
                    break;

                default:
                    break;
            }
        };

    };

    private FragmentManager frgMgmt;
    private Fragment currentFragment;
    /**
     * Holds at most one fragment per key, "local" or "dev", so switching back and forth reuses the
     * same instances.
     */
    private HashMap<String, Fragment> fragmentMapping;

    public FileManagerPageTab() {
    }

    public FileManagerPageTab(Activity mContext) {
        super(mContext);
        this.mContext = mContext;
        init(mContext);
    }

    @Override
    public void init(Activity context) {
        super.init(context);
    }

    @Override
    public void initContent() {
        super.initContent();
        // frgMgmt and fragmentMapping must be assigned before loadLocalFileFragment runs, because
        // it uses both of them.
        getMiddleButton().setVisibility(View.GONE);
        getMiddleView().setText(getString(R.string.local_file));
        setContentView(R.layout.page_file_manager_tab);
        frgMgmt = getActivity().getFragmentManager();
        fragmentMapping = new HashMap<String, Fragment>();
        LogUtil.d(TAG, "initContent");
        loadLocalFileFragment(null);
    }

    @Override
    public void onClick(View v) {
        // The tag is only used in the log line below.
        String tag = v.getId() + "";
        LogUtil.d(TAG, "tag" + tag);

        switch (v.getId()) {
            case R.id.btn_common_left:// 全选
                // The left button acts only in the two edit modes; the common modes hide it.
                if (SelectedMode.EditDevFile == currentMode) {
                    LogUtil.d(TAG, "click 全选");
                    if (currentFragment instanceof DeviceFileFragment) {
                        ((DeviceFileFragment) currentFragment).selectedAll();
                    }
                } else if (SelectedMode.EditLocalFile == currentMode) {
                    LogUtil.d(TAG, "click 全选");
                    if (currentFragment instanceof LocalFileFragment) {
                        ((LocalFileFragment) currentFragment).selectedAll();
                    }
                }
                break;
            case R.id.btn_common_right:// 取消编辑或打开下载管理
                // In the device list, the right button cancels edit mode. Outside edit mode it
                // opens the download page. In the local list it only cancels, because
                // CommonLocalFile hides it.
                if (SelectedMode.EditDevFile == currentMode) {
                    LogUtil.d(TAG, "click 取消");
                    if (currentFragment instanceof DeviceFileFragment) {
                        ((DeviceFileFragment) currentFragment).cancelEditMode();
                        // The bar is reset only when the shown fragment matches the mode, so the
                        // two never disagree.
                        setNavigationBarVisibility(SelectedMode.CommonDevFile);
                    }
                } else if (SelectedMode.CommonDevFile == currentMode) {
                    LogUtil.d(TAG, "click 下载管理");
                    startDownloadPage();
                } else if (SelectedMode.EditLocalFile == currentMode) {
                    LogUtil.d(TAG, "click 取消");
                    if (currentFragment instanceof LocalFileFragment) {
                        ((LocalFileFragment) currentFragment).cancelEditMode();
                        setNavigationBarVisibility(SelectedMode.CommonLocalFile);
                    }
                }
                break;

            default:
                super.onClick(v);
                break;
        }

    };

    /**
     * replace removes whatever fragment occupies layout_content. currentFragment is updated at
     * once, even though commit applies the transaction later.
     */
    private void loaderFragment(Fragment fragment, String fragTag) {
        FragmentTransaction fragTransaction = frgMgmt.beginTransaction();
        fragTransaction.replace(R.id.layout_content, fragment, fragTag);
        fragTransaction.show(fragment);
        fragTransaction.commit();
        currentFragment = fragment;
    }

    /**
     * The mode is recorded before the buttons are changed, so onClick and onBackKey see the new
     * mode even for values the switch ignores.
     */
    private void setNavigationBarVisibility(int mode) {
        currentMode = mode;
        LogUtil.i(TAG, "mode" + mode);
        switch (mode) {
            case SelectedMode.CommonLocalFile:
                btnCommonRight.setVisibility(View.GONE);
                btnCommontLeft.setVisibility(View.GONE);
                break;

            case SelectedMode.CommonDevFile:
                btnCommontLeft.setVisibility(View.GONE);
                btnCommonRight.setVisibility(View.VISIBLE);
                // The background drawable is cleared so the text label is what shows on the
                // button.
                btnCommonRight.setBackground(null);
                btnCommonRight.setText(R.string.download_list);
                break;
            case SelectedMode.EditDevFile:
                btnCommonRight.setVisibility(View.VISIBLE);
                btnCommontLeft.setVisibility(View.VISIBLE);
                btnCommonRight.setBackground(null);
                btnCommonRight.setText(R.string.file_cancel);
                btnCommontLeft.setBackground(null);
                btnCommontLeft.setText(R.string.file_select_all);
                break;

            case SelectedMode.EditLocalFile:
                btnCommonRight.setVisibility(View.VISIBLE);
                btnCommontLeft.setVisibility(View.VISIBLE);
                btnCommonRight.setBackground(null);
                btnCommonRight.setText(getString(R.string.cancel_all));
                btnCommontLeft.setBackground(null);
                btnCommontLeft.setText(getString(R.string.select_all));
                break;

            default:
                break;
        }
    }

    private void startDownloadPage() {
        pageManager.startLayer3Page(LLYTransferPage1.class, null);
    }

    /**
     * The timestamp starts at construction, so a back press within 1500 ms of creating the page
     * already counts as the second press.
     */
    private long lastTimeStamp = System.currentTimeMillis();

    @Override
    public boolean onBackKey() {
        // In either edit mode the back key only leaves edit mode and is consumed. It returns
        // before the exit timer is checked.
        if (SelectedMode.EditLocalFile == currentMode) {
            LogUtil.d(TAG, "click 取消");
            if (currentFragment instanceof LocalFileFragment) {
                ((LocalFileFragment) currentFragment).cancelEditMode();
                setNavigationBarVisibility(SelectedMode.CommonLocalFile);
                return true;
            }
        } else if (SelectedMode.EditDevFile == currentMode) {
            LogUtil.d(TAG, "click 取消");
            if (currentFragment instanceof DeviceFileFragment) {
                ((DeviceFileFragment) currentFragment).cancelEditMode();
                setNavigationBarVisibility(SelectedMode.CommonDevFile);
                return true;
            }
        }
        // Suppose the first press comes at t and shows the hint. A press at t+1000 has a
        // difference of 1000, which is not above 1500, so the app exits. A press at t+2000 shows
        // the hint again and restarts the window.
        if ((System.currentTimeMillis() - lastTimeStamp) > 1500) {
            showMessage(getString(R.string.next_exit));
            lastTimeStamp = System.currentTimeMillis();
        } else {
            IPCApplication.getInstance().exit();
        }
        // The back key is always consumed, so the activity's default back handling never runs from
        // this page.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
    }

    /**
     * This method does not change the bar mode itself. The bar changes only when a mode message
     * arrives through the handler.
     */
    private void loadDevFileFragment() {
        Fragment fragment = fragmentMapping.get("dev");
        if (fragment == null) {
            fragment = DeviceFileFragment.newInstance(handler, getActivity());
            fragmentMapping.put("dev", fragment);
        }
        // Skipping an already visible fragment avoids a redundant replace transaction.
        if (!fragment.isVisible()) {
            loaderFragment(fragment, "dev");
        }
    }

    private void loadLocalFileFragment(String s) {
        // The bar is reset to CommonLocalFile even when the local fragment is already visible.
        setNavigationBarVisibility(0);
        Fragment fragment = fragmentMapping.get("local");
        if (fragment == null) {
            fragment = LocalFileFragment.newInstance(handler);
            fragmentMapping.put("local", fragment);
        }
        if (!fragment.isVisible()) {
            loaderFragment(fragment, "local");
            // The device file name is passed on only when the fragment is newly shown. If it is
            // already visible, s is dropped.
            if (s != null)
                ((LocalFileFragment) fragment).setDevFileName(s);
        }

    }

}
