package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelin.app.ivycamera.layer2.ShareInvitePage;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void invitesAndAlarmsListedAndAnsweredOnShareInvitePage() {
		CloudState.Account host = AppHost.account("13800000021", null, null, "abc123");
		CloudState.Account me = AppHost.account("13800000022", null, null, "abc123");
		host.nickName = "Ann";
		DeviceApi.addCamera(TestApp.cloud(), host.id, "porchdev000000000000000000000021", "Porch", true);
		DeviceApi.addCamera(TestApp.cloud(), host.id, "sheddev0000000000000000000000021", "Shed", true);
		DeviceApi.addCamera(TestApp.cloud(), me.id, "halldev0000000000000000000000022", "Hall", true);
		DeviceApi.shareCamera(TestApp.cloud(), "porchdev000000000000000000000021", me.id, false).time -= 1000;
		DeviceApi.shareCamera(TestApp.cloud(), "sheddev0000000000000000000000021", me.id, false);
		DeviceApi.addAlarm(TestApp.cloud(), "halldev0000000000000000000000022", 1, "Motion", null, null);

		Activity home = AppHost.login(AppHost.start(), "13800000022", "abc123");
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lst_event)).getRefreshableView();
		AppHost.until(() -> rows(list).size() == 3);
		assertEquals(List.of("Shed unread", "Porch unread", "Hall unread"), rows(list));

		// Accept Porch, then give it up.
		Activity invite = openRow(home, list, 1);
		assertEquals(ShareInvitePage.class, AppHost.page(invite).getClass());
		invite.findViewById(R.id.tv_auth_msg_reject).performClick();
		DeviceState d = TestApp.cloud().state.devices;
		AppHost.until(() -> home.getString(R.string.delete_device_user)
				.equals(((TextView) invite.findViewById(R.id.tv_auth_msg_action)).getText().toString()));
		assertEquals("accept", d.share("porchdev000000000000000000000021", me.id).status);
		invite.findViewById(R.id.tv_auth_msg_action).performClick();
		assertEquals(home.getString(R.string.whether_delete_device_user, "Porch"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		AppHost.until(invite::isFinishing);
		assertEquals(null, d.share("porchdev000000000000000000000021", me.id));

		// Reject Shed.
		AppHost.back(home);
		AppHost.until(() -> rows(list).size() == 2);
		Activity shed = openRow(home, list, 0);
		shed.findViewById(R.id.tv_auth_msg_action).performClick();
		AppHost.until(() -> shed.findViewById(R.id.tv_auth_msg_action).getVisibility() == View.GONE);
		assertEquals("reject", d.share("sheddev0000000000000000000000021", me.id).status);
		shed.finish();
		AppHost.back(home);
		AppHost.until(() -> rows(list).get(0).equals("Shed read"));
		assertEquals(List.of("Shed read", "Hall unread"), rows(list));
	}

	private static Activity openRow(Activity home, ListView list, int i) {
		list.getAdapter().getView(i, null, list).findViewById(R.id.rl_push_event_item).performClick();
		return AppHost.open(home);
	}

	/** Each row's name and whether it shows as unread. */
	static List<String> rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, list);
			if (v.findViewById(R.id.tv_message) != null) {
				out.add(((TextView) v.findViewById(R.id.tv_message)).getText() + " "
						+ (v.findViewById(R.id.iv_dot).getVisibility() == View.VISIBLE ? "unread" : "read"));
			}
		}
		return out;
	}
}
