/*
 * Shows a paged list of InviteInfo records for one of two kinds, chosen by a radio group: the
 * shared button asks getOperateLogList with true, the bind button with false. Every request goes
 * through deviceManager, whose replies arrive in handler as code 1051. Pull-down reloads from the
 * current time; pull-up continues from lastTime, the create time of the last record received.
 * Depending on upOrDown, handler either replaces or appends to list and then notifies the adapter.
 * shareOrBind decides which kind the refresh gestures fetch.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.OperateLogAdapter;
import com.meldelin.app.ivycamera.common.IUIRefreshToken;
import com.meldelin.app.ivycamera.entity.device.GetOperateLogListResult;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class UseDeviceInfoPage extends NavigationPage implements
		IUIRefreshToken, RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView eventList;
	private boolean shareOrBind;//true代表共享用户，false代表绑定用户
	//接受数据变化的action
  	public static final String ACTION_RECEIVER_LOG_RECORD_CHAGNGE = "com.meldelin.app.ivycamera.layer3.loglistchangereceiver";
 	private RadioButton mRadioButtonShared, mRadioButtonBind;
 	private OperateLogAdapter adapter;
 	/**
 	 * Paging cursor for pull-up. It is taken from the last received record's create time and reset
 	 * to now when the tab changes.
 	 */
 	private Long lastTime;
 	private IDeviceManager deviceManager;
 	/**
 	 * true for pull-down, so the next reply replaces the list; false for pull-up, so the reply is
 	 * appended.
 	 */
 	private  boolean upOrDown = false;
 	/**
 	 * Shared with the adapter and changed in place, which is why notifyDataSetChanged is enough to
 	 * show new rows.
 	 */
 	private ArrayList<InviteInfo> list;

	//初始化UI控件
	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.use_info);
		mLayoutInflater.inflate(R.layout.use_device_info, mContentLayout);
		//单选按钮，用以区分显示分享用户或绑定用户
		RadioGroup group = (RadioGroup) findViewById(R.id.log_record_group);
		mRadioButtonShared = ((RadioButton) findViewById(R.id.user_share));
		mRadioButtonBind = ((RadioButton) findViewById(R.id.user_auth));

		group.setOnCheckedChangeListener(this);
		deviceManager = ManagerFactory.createDeviceManager(handler);
		
		eventList = findListViewById(R.id.lst_event);
		list = new ArrayList<InviteInfo>();
		adapter = new OperateLogAdapter(mContext, list);
		eventList.setAdapter(adapter);
		eventList.setOnRefreshListener(this);
		// Dismissed in handler when the 1051 reply arrives.
		showDialog(getString(R.string.refresh_data));
		//按选中的单选按钮加载分享用户或绑定用户列表
		if(mRadioButtonShared.isChecked()){
			deviceManager.getOperateLogList(
					new Date().getTime(), true);
		}else{
			deviceManager.getOperateLogList(
					new Date().getTime(), false);
		}
		
		shareOrBind = true; 

	}

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void onPullDownToRefresh(
	        PullToRefreshBase<ListView> refreshView) {
		upOrDown = true;
		if(shareOrBind){
			deviceManager.getOperateLogList(
					new Date().getTime(), true);
		}else{
			deviceManager.getOperateLogList(
					new Date().getTime(), false);
		}
	}

	@Override
	public void onPullUpToRefresh(
	        PullToRefreshBase<ListView> refreshView) {
		// Pull-up passes lastTime, so the server continues after the oldest record already shown.
		upOrDown = false;
		if(shareOrBind){
			deviceManager.getOperateLogList(
					lastTime, true);
		}else{
			deviceManager.getOperateLogList(
					lastTime, false);
		}
	}

	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	           if(1051 == msg.what){
	        	   dismissDialog();
	        	   // When responseMsgAndShowError rejects the message, only the refresh indicator
	        	   // is stopped and the list is left as it was.
	        	   if(!responseMsgAndShowError(msg, false)){
	        		   eventList.onRefreshComplete();
	        	   }
	        	   else{
	        	           if(msg.obj != null && msg.obj instanceof GetOperateLogListResult){
	        	        	   GetOperateLogListResult result = (GetOperateLogListResult) msg.obj;
	        	        	   if(result.getRecordList() != null){
	        	        		   if(upOrDown){
	        	        			   list.clear();
	        	        		   }
	        	        		   list.addAll(result.getRecordList());
	        	        		  // An empty page leaves lastTime unchanged and shows had_no_data,
	        	        		  // so another pull-up repeats the same cursor.
	        	        		  if(result.getRecordList().size() > 0){
		        	        		  lastTime = result.getRecordList()
					        				        		.get(result.getRecordList().size() - 1).getCreate_time();
	        	        		  }else{
	        	   				        	showMessage(getString(R.string.had_no_data), true);
	        	   				    }
	        	        	   }
	        	           }
	        	        	eventList.onRefreshComplete();
	        			   adapter.notifyDataSetChanged();
	        		   }
	           }
	        }
	};
	
	@Override
	public void refresh() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reset so that a pull-up right after switching tabs starts from the current time, not
		// from the other tab's last record.
		lastTime = new Date().getTime();
		if (checkedId == mRadioButtonShared.getId()) {
			showDialog(getString(R.string.refresh_data));
			// Clearing and notifying at once removes the previous tab's rows before the reply
			// arrives.
			list.clear();
			deviceManager.getOperateLogList(
					new Date().getTime(), true);
			adapter.notifyDataSetChanged();
			shareOrBind = true;
		} else if (checkedId == mRadioButtonBind.getId()) {
			showDialog(getString(R.string.refresh_data));
			list.clear();
			deviceManager.getOperateLogList(
					new Date().getTime(), false);
			adapter.notifyDataSetChanged();
			shareOrBind = false;
		}
		
	}
}
