/*
 * Shows one list that merges sharing-invite entries with device push messages. refreshList sends
 * two requests through the device manager. Each reply reaches the page's Handler, which rebuilds
 * its own half (mListDataUser or mListDataDevice) and then joins both halves into mListData, the
 * list the adapter reads, so the replies can arrive in either order. A delayed handler message
 * ends the pull-to-refresh animation after ten seconds at the latest. Tapping a row opens an
 * invite page or a device message page, depending on the row's kind.
 */
package com.meldelin.app.ivycamera.layer1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelin.app.ivycamera.DrawerNavigationPage;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.PageManager;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.MessageAdapter;
import com.meldelin.app.ivycamera.common.IUIRefreshToken;
import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.device.GetInviteEventListResult;
import com.meldelin.app.ivycamera.entity.device.GetMessageListResult;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;
import com.meldelin.app.ivycamera.layer2.DeviceMessagePage;
import com.meldelin.app.ivycamera.layer2.ShareInvitePage;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page is its own click, long-click, item-click and pull-to-refresh listener, and it is also
 * passed twice into the adapter.
 */
public class EventPage extends DrawerNavigationPage implements IUIRefreshToken, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,View.OnLongClickListener{

    private static final String TAG = EventPage.class.getSimpleName();

    /**
     * Handler code for ending the refresh animation, handled in the same switch as the result
     * codes 1017 and 1063.
     */
    public static final int LISTVIEW_FRESH_COMPLETE = 100;
	private PullToRefreshListView mListView;
	/**
	 * Action that the receiver registered in initContent filters on.
	 */
	public static final String ACTION_RECEIVER_EVENT_LIST_CHAGNGE = "com.meldelin.app.ivycamera.layer1.eventlistchangereceiver";
    private IDeviceManager mDeviceManager;
    private IAccountManager mAccountManager;

    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never replaced; user
     * entries always come before device entries.
     */
    private ArrayList<MessageInfo> mListData;
    /**
     * Each half keeps the last successful result of its own request, so one reply can rebuild the
     * combined list without waiting for the other.
     */
    private ArrayList<MessageInfo> mListDataUser;
    private ArrayList<MessageInfo> mListDataDevice;

	private MessageAdapter mAdapter;
	private ViewGroup mNoMessageHint;
	/**
	 * Reset to false on every resume.
	 */
	public boolean isClickPlayBtnFlag;
	private BroadcastReceiver receiver;

    public EventPage(){}

    public EventPage(Activity context) {
        super(context);
        init(context);
    }

    /**
     * Both managers are built with this handler, so every request result arrives here, on the
     * thread that created the page.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	
        	// invite event list result
        	if (1017 == msg.what) {
        		dismissDialog();
	            // On a failed response the list is left as it was and only the no-message hint is
	            // shown.
	            if (responseMsgAndShowError(msg,false)) {
	            	mNoMessageHint.setVisibility(View.GONE);
	            	if (msg.obj instanceof GetInviteEventListResult) {
		            	GetInviteEventListResult result = (GetInviteEventListResult) msg.obj;
		            	if (result.isOK()) {
							List<InviteInfo> inviteList = result.getInviteList();
							mListData.clear();
							mListDataUser.clear();
							// A null or empty invite list leaves the user half empty, so the
							// combined list then holds only device messages.
							if (inviteList != null && inviteList.size() > 0) {
								for (InviteInfo inviteInfo : inviteList) {
									MessageInfo messageInfo = new MessageInfo();
									messageInfo.setCreate_time(inviteInfo.getCreate_time());
									messageInfo.setIcon(inviteInfo.getHost_head());
									messageInfo.setStatus(inviteInfo.getStatus());
									messageInfo.setUserMessage(true);
									messageInfo.setAlias(inviteInfo.getDevice_info().getAlias());
									messageInfo.setDev_id(inviteInfo.getDevice_info().getDev_id());
									// The shown text falls back from host name to mobile to email;
									// for example, an empty host name with mobile "123" gives
									// "123".
									if (TextUtils.isEmpty(inviteInfo.getHost_name())) {
										if (TextUtils.isEmpty(inviteInfo.getMobile())) {
											messageInfo.setMessage(inviteInfo.getEmail());
										} else {
											messageInfo.setMessage(inviteInfo.getMobile());
										}
									} else {
										messageInfo.setMessage(inviteInfo.getHost_name());
									}
									// Only the status "accredit" marks a row unread; any other
									// status, null included, counts as read.
									if ("accredit".equals(inviteInfo.getStatus())) {
										messageInfo.setRead(false);
									} else {
										messageInfo.setRead(true);
									}
									messageInfo.setInvite_id(inviteInfo.getInvite_id());
									mListDataUser.add(messageInfo);
								}
							}
							
							// The device half comes from the last device reply, which may be empty
							// if that reply has not arrived yet.
							mListData.addAll(mListDataUser);
							mListData.addAll(mListDataDevice);
		            		if (mListData.isEmpty()) {
		            			mListView.setVisibility(View.GONE);
		            			mNoMessageHint.setVisibility(View.VISIBLE);
		            		} else {
		            			mListView.setVisibility(View.VISIBLE);
		            			mNoMessageHint.setVisibility(View.GONE);
		            		}
                            mAdapter.notifyDataSetChanged();
		            	}
	            	}
                } else {
                	mNoMessageHint.setVisibility(View.VISIBLE);
                }
        		
			}
        	
        	// device message list result
        	else if (1063 == msg.what) {
        		dismissDialog();
        		if (responseMsgAndShowError(msg,false)) {
        			mNoMessageHint.setVisibility(View.GONE);
					if (msg.obj instanceof GetMessageListResult) {
						GetMessageListResult result = (GetMessageListResult) msg.obj;
						if (result.isOK()) {
							mListData.clear();
							mListDataDevice.clear();
							// Every element of the result list is cast to MessageInfo, so any
							// other element type throws here.
							for (int i = 0; i < result.getmMsgList().size(); i++) {
								mListDataDevice.add((MessageInfo) result.getmMsgList().get(i));
							}
							mListData.addAll(mListDataUser);
							mListData.addAll(mListDataDevice);
							if (mListData.isEmpty()) {
								mListView.setVisibility(View.GONE);
								mNoMessageHint.setVisibility(View.VISIBLE);
							} else {
								mListView.setVisibility(View.VISIBLE);
								mNoMessageHint.setVisibility(View.GONE);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					// Only a successful device reply stops the animation early; the invite reply
					// relies on this or on the ten-second fallback.
					mListView.onRefreshComplete();
				} else {
					mNoMessageHint.setVisibility(View.VISIBLE);
				}
        	} else if(LISTVIEW_FRESH_COMPLETE == msg.what){
                // Fallback posted by refreshList.
                mListView.onRefreshComplete();
        	}
        };
    };

    @Override
    public void refresh() {
    }

    @Override
    public boolean onBackKey() {
    	return false;
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
		// Both requests are sent together; each reply updates the list on its own when it arrives.
		mDeviceManager.getInviteEventList(0, 10, null, false);
        String token = MySharedPreference.getInstance().getStringValue("user_login_token");
        mDeviceManager.getMessageList(token);
        // stop the pull-to-refresh indicator after 10 seconds at the latest
        handler.removeMessages(LISTVIEW_FRESH_COMPLETE);
        handler.sendEmptyMessageDelayed(LISTVIEW_FRESH_COMPLETE, 10 * 1000);
	}

    @Override
    public void initContent() {
        super.initContent();

        AnalyticsUtil.getInstance().logEvent(getContext(), AnalyticsEvent.TAG_MODULE_EVENT);

        mListData = new ArrayList<MessageInfo>();
        mListDataUser = new ArrayList<MessageInfo>();
        mListDataDevice = new ArrayList<MessageInfo>();

        mDeviceManager = ManagerFactory.createDeviceManager(handler);
		mAccountManager = ManagerFactory.createAccountManager(handler);
		receiver = new EventListChangeReceiver();
		IntentFilter filter = new IntentFilter(ACTION_RECEIVER_EVENT_LIST_CHAGNGE);
        // Unregistered in onDestroy; the activity keeps a reference to the receiver until then.
        getActivity().registerReceiver(receiver, filter);

		getMiddleView().setText(R.string.message);
		getMiddleButton().setVisibility(View.GONE);
		btnCommonRight.setVisibility(View.GONE);
		btnCommontLeft.setVisibility(View.GONE);
		ViewGroup contentView = setContentView(R.layout.page_event_list);
		mListView = (PullToRefreshListView) findViewById(R.id.lst_event);
		mNoMessageHint = (ViewGroup) contentView.findViewById(R.id.ll_root_no_message);
		mNoMessageHint.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		// The minimum height is 80 percent of the screen height, for example 1536 pixels on a
		// 1920-pixel screen.
		mListView.setMinimumHeight(Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.8F));
		// Because the adapter shares mListData, the handler's clear-and-refill followed by
		// notifyDataSetChanged is enough to update the rows.
		mAdapter = new MessageAdapter(mListData,this,getContext(),this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		pageManager = new PageManager(getActivity());
    }

	@Override
	public boolean onLongClick(View v) {
		return false;
	}


    @Override
    public void onResume() {
    	// Each time the page is shown again, both lists are fetched again.
    	refreshList();
    	isClickPlayBtnFlag = false;
        super.onResume();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
        case R.id.rl_push_event_item:
        	// Relies on the clicked row's tag being its MessageInfo.
        	MessageInfo pushMessage = (MessageInfo) view.getTag();
        	if (pushMessage.isUserMessage()) {
                Bundle b = new Bundle();
                b.putSerializable("data", pushMessage);
                pageManager.startLayer2Page(ShareInvitePage.class, b);
        		
			} else {
				String token = MySharedPreference.getInstance().getStringValue("user_login_token");
		        // Device rows are flagged as read through the account manager before their detail
		        // page opens; invite rows are not flagged.
		        mAccountManager.flagPushReaded(token, pushMessage.getDev_id(), true);
                Bundle b = new Bundle();
                b.putSerializable("data", pushMessage);
                pageManager.startLayer2Page(DeviceMessagePage.class, b);
			}
            break;

        // Tapping the empty hint shows a progress dialog, which the handler dismisses when either
        // reply arrives; the case then falls through to the default break.
        case R.id.ll_root_no_message:
        	showDialog(getString(R.string.refresh_data));
        	refreshList();
        default:
            break;
        }
    }

    @Override
	public void onDestroy() {
		// receiver is set in initContent, so this guard covers a page destroyed before its content
		// was built.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

    /**
     * Instances are created and registered in initContent for the list-change action.
     */
    class EventListChangeReceiver extends BroadcastReceiver {

    	@Override
        public void onReceive(Context context, Intent intent) {
    		ACTION_RECEIVER_EVENT_LIST_CHAGNGE.equals(intent.getAction());
    	}
    }
}
