/*
 * Shows one device's message history as a pull-to-refresh list, with a title drop-down that
 * switches between all, alarm, SD and call messages. The page reads a MessageInfo from its intent
 * bundle, and every load or delete goes through an IAccountManager that was built with the page's
 * Handler. That Handler receives each result as a Message, appends or removes rows in the shared
 * mListData, and then calls notifyDataSetChanged on the adapter. mCurrentTime is the paging cursor
 * and currentSelectedPosition is the current filter; onResume, onItemClick and both refresh
 * callbacks must keep these two values consistent with each other.
 */
package com.meldelin.app.ivycamera.layer2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.EventListAdapter;
import com.meldelin.app.ivycamera.common.CustomPopupWindow;
import com.meldelin.app.ivycamera.entity.DeviceCallLog;
import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.contact.GetPushListResult;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.entity.device.GetCallLogList;
import com.meldelin.app.ivycamera.layer3.PushDetailsPage;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click, long-click, item-click and refresh listener for its own list, popup and
 * adapter rows, so onClick tells its sources apart by view id.
 */
public class DeviceMessagePage extends NavigationPage implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnLongClickListener {

    /**
     * Created with the page's handler, so each request made through it reports back as a Message
     * handled below, not as a return value.
     */
    private IAccountManager mAccountManager;

    /**
     * The right title view doubles as the "delete all" button, and its visibility is the page's
     * edit-mode flag: back handling checks it to decide whether to leave edit mode or close the
     * page.
     */
    protected TextView mAddBtn;
    
    /**
     * Paging cursor sent with every list request; reset to now on a fresh load and moved to the
     * last loaded item's time minus one after each result.
     */
    private Long mCurrentTime;

    /**
     * Message code used only to stop the pull-to-refresh spinner, either as a timeout or when
     * there is nothing more to page.
     */
    public static final int LISTVIEW_FRESH_COMPLETE = 100;

    private PullToRefreshListView mListView;

    private MessageInfo mMessageInfo;

    private EventListAdapter mAdapter;

    /**
     * The same list object is handed to the adapter and put into the details bundle, so it must be
     * changed in place (clear/addAll), never reassigned.
     */
    private ArrayList<EventInfo> mListData;

    /**
     * Built lazily by refreshArrayList the first time the title drop-down opens; stays null until
     * then.
     */
    private String[] titleArray;

    private CustomPopupWindow titleWindow;

    /**
     * Holds a request type rather than the popup row: onItemClick stores row+1 for rows above 1,
     * so rows 0..3 map to 0, 1, 3, 4.
     */
    private int currentSelectedPosition = 0;

    private ImageButton mMiddleButton;

    /**
     * Record id of the call-log entry chosen for single delete; call-log rows are identified by
     * record id, not alarm id.
     */
    private String mRecord;

    private RelativeLayout mRootView;

    private CustomDialog mDelDialog;

    /**
     * Alarm type of the row being deleted; 7 routes the single delete to deleteCallLog.
     */
    private int mEventType;

    /**
     * -1 means "delete all" to the result handler, 0 marks a call-log single delete, and any other
     * value is the alarm id to drop from the list.
     */
    private long mDelId = 0;
   
    /**
     * Set when a row opens the details page so a second tap can't open it twice; cleared again in
     * onResume.
     */
    public boolean isClickPlayBtnFlag;

    private String devAlias;

    @Override
    public void onResume() {
        // Each resume starts the list from scratch at the current time, so returning from the
        // details page reloads the list instead of showing stale rows.
        super.onResume();
        showDialog(getString(R.string.refresh_data));
        isClickPlayBtnFlag = false;
        // Turns the stored request type back into a titleArray index: stored 3 becomes index 2
        // (SD) and stored 4 becomes index 3 (call).
        int position = currentSelectedPosition;
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentTime = new Date().getTime();
        // Filter 0 asks for all events without a type argument; titleArray is only read in the
        // else branch, which is reached only after the popup has built it.
        if(currentSelectedPosition == 0){
            mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime);
        }else{
            if(position>1) {
                position--;
            }
            if(titleArray[position].equals(getString(R.string.call_message))){
                mAccountManager.getCallLogList(mMessageInfo.getDev_id(), null, 7, mCurrentTime, false);
            }else{
                mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime, currentSelectedPosition);
            }
        }
        if(titleArray!=null&&titleArray.length>0){
            setTitle(titleArray[position]);
        }        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_middle_title:
            case R.id.btn_middle: {
                // The popup is created once and re-initialised on each open, with the current
                // selection so the chosen row is highlighted.
                if (titleWindow == null) {
                    titleWindow = new CustomPopupWindow();
                }
                if(titleArray==null){
                    refreshArrayList();
                }
                titleWindow.init(getActivity(), titleArray, this,
                        currentSelectedPosition);
                // The dismiss listener puts the window alpha back to 1, undoing the 0.5 dimming
                // applied right after showAsDropDown below.
                titleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getActivity().getWindow()
                                .getAttributes();
                        params.alpha = 1f;
                        getActivity().getWindow().setAttributes(params);
                    }
                });
                titleWindow.showAsDropDown(getTvMiddleTitle(),
                        -Utils.dip2Px(getContext(), 33),
                        Utils.dip2Px(getContext(), 11));
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.5f;
                getActivity().getWindow().setAttributes(params);
                break;
            }
            case R.id.tv_right_title:
                // -1 tells both the dialog callback and the result handler that the whole list is
                // being deleted.
                mDelId = -1;
                mDelDialog.show(-1, getString(R.string.alarm),
                        getString(R.string.ensure_all_delete));
                break;
            case R.id.img_event_del:{
                EventInfo model = (EventInfo)v.getTag();
                // Call-log rows (type 7) are deleted by record id, so mDelId is set to 0 and
                // mRecord holds the key; other rows are deleted by alarm id.
                if(7 == model.getAlarm_type()){
                    mDelId = 0;
                    mRecord = model.getRecord_id();
                }else{
                    mDelId = model.getAlarm_id();
                }
                mEventType = model.getAlarm_type();
                mDelDialog.show(2, getString(R.string.alarm),
                        getString(R.string.ensure_delete_this_record));
                break;
            }
            case R.id.rl_push_event_item:{
                EventInfo info = (EventInfo)v.getTag();
                //==== 只允许点击一次 ====
                if(info.getAlarm_type().intValue() == 1 && !isClickPlayBtnFlag){
                    isClickPlayBtnFlag = true;
                    Bundle bundle = new Bundle();
                    info.setDevName(devAlias);
                    bundle.putSerializable("event_info", info);
                    bundle.putSerializable("event_list", mListData);
                    pageManager.startLayer3Page(
                            PushDetailsPage.class, bundle);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The order fixes the meaning of popup rows 0..3, which onItemClick and onResume convert to
     * and from request types.
     */
    private void refreshArrayList() {
        titleArray = new String[4];
        titleArray[0] = getString(R.string.all_message);
        titleArray[1] = getString(R.string.alarm_message);
        titleArray[2] = getString(R.string.sd_message);
        titleArray[3] = getString(R.string.call_message);
    }

    @Override
    public void initContent() {
        super.initContent();
        setContentView(R.layout.page_event_list);
        setTitle(getString(R.string.message));
        mMiddleButton = getMiddleImageButton();
        mMiddleButton.setVisibility(View.VISIBLE);
        mMiddleButton.setOnClickListener(this);
        getTvMiddleTitle().setClickable(true);
        getTvMiddleTitle().setOnClickListener(this);
        // Must run before the adapter is built, because the adapter gets the same manager.
        mAccountManager = ManagerFactory.createAccountManager(handler);
        // The caller must put a MessageInfo under "data"; its device id is used for every request
        // on this page.
        mMessageInfo = (MessageInfo) getIntentBundle().getSerializable("data");
        devAlias = mMessageInfo.getAlias();
        mListData = new ArrayList<EventInfo>();
        mListView = findListViewById(R.id.lst_event);
        mListView.setMinimumHeight(Math
                .round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.8f));
        mListView.setOnRefreshListener(this);
        mAdapter = new EventListAdapter(mListData, getActivity(), this,
                mAccountManager, this);
        mListView.setAdapter(mAdapter);
        //===编辑按钮====
        mAddBtn = getRightTitleView();
        mAddBtn.setText("");
        mAddBtn.setHeight(Utils.dip2Px(getContext(), 30));
        mAddBtn.setOnClickListener(this);
        // Hidden until a long press puts the list into edit mode.
        mAddBtn.setVisibility(View.GONE);
        
        mDelDialog = new CustomDialog(getContext());
        mRootView = (RelativeLayout) findViewById(R.id.ll_root);

        // The dialog id says which delete was asked for: -1 from the title button (delete all), 2
        // from a row's delete icon (single).
        mDelDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener()
        {

                        @Override
                        public void onCustomClick(int id, boolean ok) {
                            if (ok) {
                                if(id==-1){
                                    String token = MySharedPreference.getInstance().getStringValue(
                                            "user_login_token");
                                    showDialog(getString(R.string.submitting));
                                    // Filter 0 deletes all events; for other filters the stored
                                    // value minus one is the titleArray index, and the call filter
                                    // (stored 4, index 3) clears the call log instead.
                                    if(currentSelectedPosition > 0){
                                        if(titleArray[currentSelectedPosition-1].equals(titleArray[3] = getString(R.string.call_message))){
                                            mAccountManager.deleteCallLog(token, mMessageInfo.getDev_id(), 7, null);
                                        }else{
                                            mAccountManager.deletePushEvent(token, mMessageInfo.getDev_id(), currentSelectedPosition);
                                        }
                                    }else{
                                        mAccountManager.deletePushEvent(token, mMessageInfo.getDev_id(), currentSelectedPosition);
                                    }
                                }else{
                                    String token = MySharedPreference.getInstance().getStringValue(
                                            "user_login_token");
                                    showDialog(getString(R.string.submitting));
                                    // Single call-log delete sends the chosen record id; the
                                    // result comes back on the 3050 branch, which filters by
                                    // mRecord.
                                    if(7 == mEventType){
                                        mAccountManager.deleteCallLog(token, mMessageInfo.getDev_id(), 7, new String[]{mRecord});
                                    }else{
                                        mAccountManager.deletePushEvent(token, mDelId, mDelId);
                                    }
                                }
                            }
                        }
        });
        
    }

    @Override
    protected void clickBackBtn() {
        // Back first leaves edit mode when the delete-all button is showing, and only closes the
        // page when it is hidden.
        if(mAddBtn.getVisibility() == View.GONE){
            super.clickBackBtn();
        }else{
            mAddBtn.setVisibility(View.GONE);
            mAdapter.setIsEdit(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackKey() {
        // Returning true means the back key was used to leave edit mode; false means the page did
        // nothing with it.
        boolean isExecuted = false;
        if(mAddBtn.getVisibility() == View.GONE){
            isExecuted = false;
        }else{
            mAddBtn.setVisibility(View.GONE);
            mAdapter.setIsEdit(false);
            mAdapter.notifyDataSetChanged();
            isExecuted = true;
        }
        return isExecuted;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching filter clears the list and restarts paging from now, so rows of two filters
        // are never mixed.
        showDialog(getString(R.string.refresh_data));
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        currentSelectedPosition = position;
        mCurrentTime = new Date().getTime();
        if(currentSelectedPosition == 0){
            mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime);
        }else{
            // Example: row 2 (SD) is stored as 3 and row 3 (call) as 4, while the title and the
            // call check still use the row index.
            if(currentSelectedPosition>1) {
                currentSelectedPosition++;
            }
            if(titleArray[position].equals(getString(R.string.call_message))){
                mAccountManager.getCallLogList(mMessageInfo.getDev_id(), null, 7, mCurrentTime, false);
            }else{
                mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime, currentSelectedPosition);
            }
        }
        setTitle(titleArray[position]);
        // Item clicks only come from the popup's list, so titleWindow has been created by the time
        // this runs.
        titleWindow.dismiss();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pending timeout is removed first so only one exists, then the spinner is stopped after
        // 10 s if no result has arrived by then.
        handler.removeMessages(LISTVIEW_FRESH_COMPLETE);
        handler.sendEmptyMessageDelayed(LISTVIEW_FRESH_COMPLETE, 10000L);
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentTime = new Date().getTime();
        if(currentSelectedPosition == 0){
            mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime);
        }else{
            // Here the stored type minus one gives the titleArray index, e.g. stored 4 → index 3
            // (call).
            if(titleArray[currentSelectedPosition-1].equals(getString(R.string.call_message))){
                mAccountManager.getCallLogList(mMessageInfo.getDev_id(), null, 7, mCurrentTime, false);
            }else{
                mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime, currentSelectedPosition);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps the current rows and cursor, so the result is appended after the rows
        // already loaded.
        if(currentSelectedPosition == 0){
            mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime);
        }else{
            if(titleArray[currentSelectedPosition-1].equals(getString(R.string.call_message))){
                // With 10 or fewer call-log rows no further page is requested; a completion
                // message is sent right away so the spinner still stops.
                if(mListData.size()>10){
                    mAccountManager.getCallLogList(mMessageInfo.getDev_id(), null, 7, mCurrentTime, false);
                }else{
                    handler.sendEmptyMessage(LISTVIEW_FRESH_COMPLETE);
                }
            }else{
                mAccountManager.getEventInfo(null, mMessageInfo.getDev_id(), mCurrentTime, currentSelectedPosition);
            }            
        }
    }

    /**
     * All manager results arrive here on the main thread, so list and adapter changes don't need
     * extra synchronisation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Event-list result: rows are appended, because every fresh load already cleared the
            // list before sending its request.
            if (3046 == msg.what) {
                dismissDialog();
                if (responseMsgAndShowError(msg,true)) {
                    if (msg.obj instanceof GetPushListResult) {
                        GetPushListResult mPushListResult = (GetPushListResult) msg.obj;
                        if (mPushListResult.getEventList() != null) {
                            mListData.addAll(mPushListResult.getEventList());
                        }
                        // Moves the cursor to just below the last row, e.g. a last create_time of
                        // 1700 gives 1699 for the next pull-up request.
                        if (mListData.size() > 0) {                        
                            mCurrentTime = mListData.get(mListData.size()-1).getCreate_time() - 1;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Called on success and on error so the spinner never stays visible.
                    mListView.onRefreshComplete();
                }else{
                    mListView.onRefreshComplete();
                }
            } else if (LISTVIEW_FRESH_COMPLETE == msg.what) {
                mListView.onRefreshComplete();
            }else if (3049 == msg.what) {
                dismissDialog();
                if (responseMsgAndShowError(msg,false)) {
                    ResponseResult mDelResult = (ResponseResult) msg.obj;
                    if (mDelResult != null && mDelResult.isOK()) {
                        if(mDelId != -1){
                            ArrayList<EventInfo> listdata = new ArrayList<EventInfo>();
                            for(EventInfo info : mListData){
                                if(info.getAlarm_id() != mDelId){
                                    listdata.add(info);
                                }
                            }
                            mListData.clear();
                            mListData.addAll(listdata);
                            mAdapter.notifyDataSetChanged();
                            showMessage(getString(R.string.delete_success));
                        }else{
                            mListData.clear();
                            mAdapter.notifyDataSetChanged();
                            showMessage(getString(R.string.delete_success));
                            // onBackKey is used here to leave edit mode after the list has been
                            // emptied.
                            onBackKey();
                        }
                    }
                }
            }else if (3063 == msg.what) {
                dismissDialog();
                if (responseMsgAndShowError(msg,true)) {
                    if (msg.obj instanceof GetCallLogList) {
                        GetCallLogList mPushListResult = (GetCallLogList) msg.obj;
                        if (mPushListResult.isOK()) {
                            // Call log results are appended to the list, like the push list
                            // branch; fresh loads clear the list before requesting.
                            List<DeviceCallLog> calllogList = mPushListResult.getCallList();
                            // Each call-log entry is turned into an EventInfo so the same adapter
                            // can show it; the title is the caller's alias, or a name built from
                            // the caller id, followed by the call text and the success or failure
                            // text.
                            if(calllogList!=null&&calllogList.size()>0){
                                EventInfo info;
                                for(DeviceCallLog calllog : calllogList){
                                    String callresult;
                                    info = new EventInfo();
                                    info.setRecord_id(calllog.getRecord_id());
                                    info.setAlarm_type(calllog.getType());
                                    info.setCreate_time(calllog.getTime());
                                    String name;
                                    if(TextUtils.isEmpty(calllog.getAlias())){
                                        name = ActivityUtil.getDeviceName(calllog.getCaller());
                                    }else{
                                        name = calllog.getAlias();
                                    }
                                    // Call-log rows have no image or upload, so these fields are
                                    // cleared.
                                    info.setUpload_status(false);
                                    info.setImage_url(null);
                                    if(calllog.isStatus()){
                                        callresult = getString(R.string.device_call_result_success);
                                    }else{
                                        callresult = getString(R.string.device_call_result_fail);
                                    }   
                                    info.setTitle(name + getString(R.string.device_call_msg) + callresult);
                                    info.setDevName(calllog.getAlias());
                                    info.setDev_id(calllog.getCaller());
                                    mListData.add(info);
                                }
                            }
                        }                        
                        // Same cursor rule as for events, so pull-up for calls continues below the
                        // last loaded entry.
                        if (mListData.size() > 0) {                        
                            mCurrentTime = mListData.get(mListData.size()-1).getCreate_time() - 1;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    mListView.onRefreshComplete();
                }else{
                    mListView.onRefreshComplete();
                }
            }else if (3050 == msg.what) {
                dismissDialog();
                if (responseMsgAndShowError(msg,false)) {
                    ResponseResult mDelResult = (ResponseResult) msg.obj;
                    if (mDelResult != null && mDelResult.isOK()) {
                        if(mDelId != -1){
                            ArrayList<EventInfo> listdata = new ArrayList<EventInfo>();
                            for(EventInfo info : mListData){
                                if(info.getRecord_id() != mRecord){
                                    listdata.add(info);
                                }
                            }
                            mListData.clear();
                            mListData.addAll(listdata);
                            mAdapter.notifyDataSetChanged();
                            showMessage(getString(R.string.delete_success));
                        }else{
                            mListData.clear();
                            mAdapter.notifyDataSetChanged();
                            showMessage(getString(R.string.delete_success));
                            onBackKey();
                        }
                    }
                }
            }
        }
    };

    /**
     * A long press toggles edit mode: it turns the right title into a white "delete all" button
     * and tells the adapter to draw its edit state, and a second long press leaves edit mode.
     * Returning true stops a normal click from following.
     */
    @Override
    public boolean onLongClick(View v) {
        if(!mAdapter.isEdit()){
            mAddBtn.setText(getString(R.string.all_delete));
            mAddBtn.setTextColor(Color.argb(255, 255, 255, 255));
            mAddBtn.setVisibility(View.VISIBLE);
            mAdapter.setIsEdit(true);
            mAdapter.notifyDataSetChanged();            
        }else{
            cancleEditState();
        }
        return true;
    }

    /**
     * Leaves edit mode the same way the back handlers do; it is public so it can be called from
     * outside this class.
     */
    public void cancleEditState(){
        mAdapter.setIsEdit(false);
        mAdapter.notifyDataSetChanged();
        mAddBtn.setVisibility(View.GONE);
    }
    
}
