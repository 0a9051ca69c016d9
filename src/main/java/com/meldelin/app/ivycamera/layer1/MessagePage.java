/*
 * Shows the invitations for device authorization as a pull-to-refresh list, loaded ten at a time
 * through a device manager. That manager reports results through the handler field: messages with
 * what 1017 carry invite-list pages, and those with what 1019 carry results of accepting an
 * invite. The list field is shared with the adapter, so each change is followed by
 * notifyDataSetChanged. initContent must run before any refresh, pull or click, because it creates
 * the views, the adapter and the device manager.
 */
package com.meldelin.app.ivycamera.layer1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelin.app.ivycamera.DrawerNavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.AuthInviteListAdapter;
import com.meldelin.app.ivycamera.common.IUIRefreshToken;
import com.meldelin.app.ivycamera.entity.device.AuthResponseAction;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;
import com.meldelin.app.ivycamera.entity.device.GetInviteEventListResult;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;
import com.meldelin.app.ivycamera.entity.device.ResponseAuthorityAcceptResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**授权列表
  */

public class MessagePage  extends DrawerNavigationPage implements IUIRefreshToken, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Retry view shown in place of the list when the first page fails or is empty; tapping it
     * calls refresh.
     */
    private View layoutNoData;
    private PullToRefreshListView eventList;
    private IDeviceManager deviceManager;
    private AuthInviteListAdapter adapter;
    private ArrayList<InviteInfo> list;
    /**
     * Local message code that only stops the refresh indicator and redraws the list.
     */
    protected static final int HANDLER_END_LOADING = 997;
    /**
     * Highest page merged so far; reset to 1 by refresh and advanced only when a response reports
     * a page number above 1.
     */
    private int currentPage = 1;
    /**
     * True when the last page received held exactly ten items, the page size used for every
     * request.
     */
    private boolean isEnalbeLoadNextPage = true;

    public MessagePage() {
    }

    public MessagePage(Activity context) {
        super(context);
        init(context);
    }


    @Override
    public boolean onBackKey() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after currentPage, passing true where the first load and refresh pass
        // false. Whether or not a request is made, the indicator is stopped one second later by
        // the HANDLER_END_LOADING message.
        if (isEnalbeLoadNextPage) {
            deviceManager.getInviteEventList(currentPage + 1, 10, null, true);
        } else {
            updateListNoData(eventList);
        }
        Message msg = new Message();
        msg.what = HANDLER_END_LOADING;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 显示无数据重试布局或列表
     */
    private void showFefreshData(boolean isNeedRetry) {
        if (isNeedRetry) {
            ViewGroup.LayoutParams layout = layoutNoData.getLayoutParams();
            // The retry view is sized to three quarters of the screen height; on a 1920-pixel
            // screen that is 1440.
            layout.height = Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.75f);
            layoutNoData.setLayoutParams(layout);
            layoutNoData.setVisibility(View.VISIBLE);
            layoutNoData.setOnClickListener(this);
            eventList.setVisibility(View.GONE);
        } else {
            layoutNoData.setVisibility(View.GONE);
            eventList.setVisibility(View.VISIBLE);
        }
        // Sent on every call, so the refresh indicator stops whichever view is shown.
        handler.sendEmptyMessage(HANDLER_END_LOADING);
    }

    @Override
    public void init(Activity context) {
        super.init(context);
    }

    @Override
    public void refresh() {
        // Going back to page 1 makes the next list response take the first-page branch, which
        // clears the old items.
        currentPage = 1;
        reloadList(false);
    }

    private void reloadList(boolean useCache) {
        deviceManager.getInviteEventList(currentPage, 10,
                null, useCache);
    }

    @Override
    public void initContent() {
        super.initContent();
        btnCommonRight.setVisibility(View.GONE);
        getMiddleButton().setVisibility(View.GONE);
        getMiddleView().setText(R.string.authorization);
        setContentView(R.layout.page_invite_list);
        setBackgroundColor(Color.rgb(33, 37, 34));


        layoutNoData = findViewById(R.id.layout_no_data);
        eventList = findListViewById(R.id.lst_invite_msg);
        eventList.setMinimumHeight(Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT *
                0.8f));
        eventList.setOnRefreshListener(this);
        list = new ArrayList<>();
        adapter = new AuthInviteListAdapter(getActivity(), list, this);
        eventList.setAdapter(adapter);
        // The handler is a field initializer, so it already exists when it is passed here.
        deviceManager = ManagerFactory.createDeviceManager(handler);
        btnCommontLeft.setVisibility(View.GONE);
        reloadList(false);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_auth_msg_action == v.getId()) {
            Object tag = v.getTag();
            if (tag instanceof InviteInfo) {
                InviteInfo info = (InviteInfo) tag;
                // Only invites whose display status is STATUS_ACCREDIT can be accepted; clicks on
                // any other status do nothing.
                if (AuthorityStatus.STATUS_ACCREDIT == info.getDisplayStatus()) {
                    showDialog(getString(R.string.refresh_data));
                    deviceManager.responseAuthority(info.getInvite_id(), AuthResponseAction.RESPONSE_ACCEPT);
                }
            }
        } else if (R.id.layout_no_data == v.getId()) {
            refresh();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void clickTitleLayout() {
        super.clickTitleLayout();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (HANDLER_END_LOADING == what) {
                eventList.onRefreshComplete();
                adapter.notifyDataSetChanged();
            } else if (1017 == what) {
                eventList.onRefreshComplete();
                eventList.setMode(PullToRefreshBase.Mode.DISABLED);
                eventList.setMode(PullToRefreshBase.Mode.BOTH);
                // A false result is treated as a failed request. The retry view then appears only
                // if nothing is listed yet, so items already loaded stay visible.
                boolean responseMsgAndShowError = responseMsgAndShowError(msg, false);
                if (!responseMsgAndShowError) {
                    if (list.isEmpty()) {
                        showFefreshData(true);
                    }
                } else {
                    Object object = msg.obj;
                    if (object instanceof GetInviteEventListResult) {
                        GetInviteEventListResult result = (GetInviteEventListResult) object;
                        // Responses for later pages advance currentPage and append. A first-page
                        // response (or one without page info) clears the list and shows the retry
                        // view when it holds no items.
                        if (null != result.getPageInfo() && result.getPageInfo()
                                .getPageNum() > 1) {
                            currentPage++;
                        } else {
                            showFefreshData(null == result.getInviteList() || result
                                    .getInviteList().isEmpty());
                            if (!list.isEmpty()) {
                                list.clear();
                            }
                        }
                        if (null != result.getInviteList()) {
                            List<InviteInfo> list1 = result.getInviteList();
                            // A full page of ten allows another pull-up request; for example, a
                            // page of seven stops further loading.
                            isEnalbeLoadNextPage = 10 ==
                                    list1.size();
                            // 按创建时间倒序排列
                            Collections.sort(list1, new Comparator<InviteInfo>() {
                                @Override
                                public int compare(InviteInfo o1, InviteInfo o2) {
                                    // Each page is sorted newest first on its own before being
                                    // appended, so ordering holds within a page but not across
                                    // pages.
                                    return o2.getCreate_time().compareTo(o1.getCreate_time());
                                }
                            });
                            list.addAll(list1);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    dismissDialog();
                }
            } else if (1019 == what) {
                boolean responseMsgAndShowError = responseMsgAndShowError(msg, true);
                if (responseMsgAndShowError) {
                    boolean isNeedCloseDialog = true;
                    Object obj = msg.obj;
                    if (obj instanceof ResponseAuthorityAcceptResult) {
                        ResponseAuthorityAcceptResult result = (ResponseAuthorityAcceptResult)
                                obj;
                        showMessage(result.isOK() ? getString(R.string.update_success) :
                                getString(R.string.update_fail));
                        if (result.isOK()) {
                            dismissDialog();
                            // Cleared so the refresh dialog opened on the next lines is not
                            // dismissed straight away.
                            isNeedCloseDialog = false;
                            showDialog(getString(R.string.refresh_data));
                            refresh();
                            // Broadcasts an intent with this action after a successful accept so
                            // that receivers registered for it, such as a device list, can reload.
                            getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
                        }
                    }
                    // Reached after an error result from accepting or an unrecognized payload,
                    // closing the dialog opened in onClick.
                    if (isNeedCloseDialog) {
                        dismissDialog();
                    }
                }
            }
        }
    };


}
