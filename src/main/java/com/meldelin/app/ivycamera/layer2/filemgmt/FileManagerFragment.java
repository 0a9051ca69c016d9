/*
 * Serves as a base fragment for the file screens. It builds the page once and keeps it, holds the
 * grid, the empty view and the retry view, and switches which of them is visible. Subclasses add
 * their own navigation bar or menu views and hand in a Handler. Clicks on the local-file and
 * device-file buttons become TO_LOCAL_FILE and TO_DEV_FILE messages on that handler. Device and
 * database managers are created lazily and then reused, and broadcasts with the action strings ask
 * the host to hide or show its tab bar.
 */
package com.meldelin.app.ivycamera.layer2.filemgmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.common.BaseFragment;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ILocalDBManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshGridView;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFragment implements
        View.OnClickListener {

    public static final String HIDE_TABHOST_ACTION = "hide_tabhost";
    public static final String SHOW_TABHOST_ACTION = "show_tabhost";

    private static final String TAG = FileManagerFragment.class.getSimpleName();

    public static final int TO_LOCAL_FILE = 4368;
    public static final int TO_DEV_FILE = 4369;

    private IDeviceManager deviceManager;
    private ILocalDBManager localManager;

    private PullToRefreshGridView mCameraGridView;

    private ViewGroup mShowNoFile;
    private ViewGroup mShowRetry;

    private ViewGroup fileMenu;
    private ViewGroup fileNavBar;

    private Button mBtnLocalFile;
    private TextView btnDeviceFile;
    private ViewGroup mRlDevFile;
    private Handler fileHandler;

    private View cacheView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The inflated view is cached and returned on later calls. It is first detached from its
        // old parent, because a view with a parent cannot be added to a new container.
        if (null != cacheView) {
            LogUtil.d(TAG, "cacheView is not  null ");
            ViewParent parent = cacheView.getParent();

            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(cacheView);
            }

            return cacheView;
        }

        // Inflating against the container without attaching it gives the root proper layout
        // params, and the framework adds it to the container afterwards.
        cacheView = inflater.inflate(R.layout.fragment_device_file_manager,
                container, false);

        mCameraGridView = (PullToRefreshGridView) cacheView
                .findViewById(R.id.gridview_device_file_list);
        mShowNoFile = (ViewGroup) cacheView.findViewById(R.id.rl_show_no_file);
        mShowRetry = (ViewGroup) cacheView
                .findViewById(R.id.rl_show_no_respond);

        fileMenu = (ViewGroup) cacheView.findViewById(R.id.menu_file);

        fileNavBar = (ViewGroup) cacheView.findViewById(R.id.view_navigation);

        // fileNavBar must already be found before this call, because addNavigationBar adds nothing
        // while it is null. The bar is inflated with no root, so its size comes from the params
        // set in addNavigationBar.
        View navBar = inflater.inflate(R.layout.file_nav_bar, null);

        addNavigationBar(navBar);



        mBtnLocalFile = (Button) cacheView.findViewById(R.id.btn_local_file);
        mRlDevFile = (ViewGroup) cacheView.findViewById(R.id.rl_devfile_file);
        btnDeviceFile = (TextView) cacheView.findViewById(R.id.btn_device_file);

        mBtnLocalFile.setOnClickListener(this);
        mRlDevFile.setOnClickListener(this);

        return cacheView;
    }

    /**
     * Adds the view at full width and wrapped height. It returns null in every case.
     */
    protected ViewGroup addNavigationBar(View view) {
        if (fileNavBar != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fileNavBar.addView(view, params);
        }

        return null;
    }

    protected ViewGroup addMenu(View view) {
        if (fileMenu != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fileMenu.addView(view, params);
        }

        return null;
    }

    protected void sendHideTabhostBroadCast() {
        Intent intent = new Intent();
        intent.setAction(FileManagerFragment.HIDE_TABHOST_ACTION);
        getActivity().sendBroadcast(intent);
    }

    protected void sendShowTabhostBroadCast() {
        Intent intent = new Intent();
        intent.setAction(FileManagerFragment.SHOW_TABHOST_ACTION);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The handler is used only on the first call. Later calls return the same manager, whatever
     * handler they pass.
     */
    protected IDeviceManager getDeviceManager(Handler handler) {
        if (deviceManager == null) {

            deviceManager = ManagerFactory.createDeviceManager(handler);

        }

        return deviceManager;
    }

    protected ILocalDBManager getLocalDBManager() {
        if (localManager == null) {

            localManager = ManagerFactory.createLocalDBManager();

        }

        return localManager;
    }

    protected View getFragmentView() {
        if (null != cacheView) {
            return cacheView;
        }

        return null;
    }

    protected PullToRefreshGridView getPullToRefreshGridView() {
        return mCameraGridView;
    }

    /**
     * true shows the grid and false shows the empty view. The retry view is hidden in both cases.
     * onCreateView must have run, otherwise the view fields are null.
     */
    protected void showNoFiles(boolean isHaveFile) {
        if (isHaveFile) {
            mShowNoFile.setVisibility(View.GONE);
            mCameraGridView.setVisibility(View.VISIBLE);
            mShowRetry.setVisibility(View.GONE);
            LogUtil.d(TAG, "has file ");
        } else {
            mShowNoFile.setVisibility(View.VISIBLE);
            mCameraGridView.setVisibility(View.GONE);
            mShowRetry.setVisibility(View.GONE);
            LogUtil.d(TAG, " no file  show title ");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these two are ignored.
        switch (v.getId()) {
            case R.id.btn_local_file:
                clickLocalFile();
                break;
            case R.id.rl_devfile_file:
                clickDevFile();
                break;
        }

    }

    /**
     * Unlike clickDevFile, this method does not restyle the buttons. With no handler set it only
     * logs an error.
     */
    protected void clickLocalFile() {
        if (fileHandler == null) {
            LogUtil.e(TAG, "clickLocalFile");
        } else {


            fileHandler.sendEmptyMessage(TO_LOCAL_FILE);

        }
    }

    protected void clickDevFile() {
        if (fileHandler == null) {
            LogUtil.e(TAG, "clickDevFile");
        } else {
            setDevBtnFileStyle();
            fileHandler.sendEmptyMessage(TO_DEV_FILE);


        }
    }

    /**
     * A position past the end of the list leaves the label unchanged. The alias is cut to 3
     * characters under a Chinese locale and to 6 characters otherwise, so "LivingRoom" becomes
     * "Living".
     */
    protected void setDevfileText(int position, ArrayList<String> aliasList) {
        if (position < aliasList.size()) {
            String alias = aliasList.get(position);

            if (Utils.isChinese()) {
                if (alias.length() > 3) {
                    alias = alias.substring(0, 3);
                }
            } else {
                if (alias.length() > 6) {
                    alias = alias.substring(0, 6);
                }
            }

            btnDeviceFile.setText(alias);
        }
    }

    /**
     * Returns one name per device, in the same order as the device list.
     */
    protected ArrayList<String> getDeviceNameList(List<DeviceInfo> devList) {
        ArrayList<String> devNameList = new ArrayList<String>();

        for (int i = 0; i < devList.size(); i++) {

            String alias = devList.get(i).getAlias();

            if (alias == null) {
                // 别名为空时，取固定格式的设备ID显示
                String newAlias = devList.get(i).getDev_id();
                String camera = getActivity().getResources().getString(R.string.dev_alias);
                // The ID must be at least four characters long, or substring throws. For the ID
                // "A1B2C3D4", the last four characters "C3D4" are put into the dev_alias format
                // string.
                newAlias = String.format(camera, newAlias.substring(newAlias.length() - 4));

                devNameList.add(newAlias);
            } else {
                devNameList.add(devList.get(i).getAlias());
            }
        }

        return devNameList;
    }

    /**
     * The opposite of setDevBtnFileStyle: the local button gets its pressed background and light
     * text, and the device-file area is deselected.
     */
    protected void setLocalBtnFileStyle() {
        mBtnLocalFile.setBackgroundResource(R.drawable.button_shouji_bg_pre);
        mBtnLocalFile.setTextColor(Color.parseColor("#ffffff"));
        mRlDevFile.setSelected(false);
    }

    protected void setDevBtnFileStyle() {
        mBtnLocalFile.setBackgroundResource(R.drawable.button_shouji_bg);
        mBtnLocalFile.setTextColor(Color.parseColor("#16a6f9"));
        mRlDevFile.setSelected(true);
    }

    /**
     * Only the first handler that is not null is kept. Later calls are ignored.
     */
    protected void setHandler(Handler handler) {
        if (fileHandler == null) {
            fileHandler = handler;
        }

    }

    protected Handler getHandler() {
        return fileHandler;
    }

    /**
     * Shows only the retry view, hiding both the grid and the empty view.
     */
    protected void showRetryView() {
        mShowRetry.setVisibility(View.VISIBLE);
        mShowNoFile.setVisibility(View.GONE);
        mCameraGridView.setVisibility(View.GONE);
    }

    protected ViewGroup getReryView() {
        return mShowRetry;
    }
}
