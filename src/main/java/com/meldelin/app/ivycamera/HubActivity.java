/*
 * Acts as a pass-through entry that opens one page and finishes itself at once. A push_alarm
 * intent carries a device id, which is wrapped in a MessageInfo and sent to the home page with
 * alarm flags. Any other intent has its extras forwarded to a version page: the app version page
 * when app_update_tag is true, the firmware update page otherwise.
 */
package com.meldelin.app.ivycamera;

import android.os.Bundle;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage;
import com.meldelin.app.ivycamera.layer3.VersionPage;
import com.meldelin.app.ivycamera.util.BaseActivity;

public class HubActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");
		PageManager pageManager = new PageManager(this);
		if(!TextUtils.isEmpty(type) && "push_alarm".equals(type)){
			MessageInfo info = new MessageInfo();
			info.setDev_id(getIntent().getStringExtra("dev_id"));
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", info);
			bundle.putString("push_msg", "push_msg_alarm");
			bundle.putInt("index", 0);
			bundle.putString("type", "push_alarm");
			bundle.putBoolean("simple_channel", true);
			bundle.putInt("index", 0);
			bundle.putString("push_msg", "push_msg_alarm");
			pageManager.startLayer1Page(HomePage.class,bundle);
		}
		else{
			Bundle bund = getIntent().getExtras();
			bund.putBoolean("tab_Role", true);
			bund.putBoolean("app_update", true);
			
			if(bund.getBoolean("app_update_tag",false)){
				pageManager.startLayer3Page(VersionPage.class,bund);
			}
			else{
				pageManager.startLayer3Page(UpdateFirmwareVersionPage.class,bund);
			}
		}
		// Finishing right away keeps this activity out of the back stack once the target page is
		// started.
		finish();
	}
}
