package com.meldelin.app.ivycamera;

import static com.meldelin.app.ivycamera.AppHost.open;
import static com.meldelin.app.ivycamera.AppHost.settle;
import static com.meldelin.app.ivycamera.CameraFlow.text;
import static com.meldelin.app.ivycamera.CameraFlow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.CloudState;
import standin.DeviceApi;
import standin.DeviceState;

/** Job 4: a camera's users listed and revoked, a user found and invited, phone contacts marked. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private CloudState.Account ann;
	private CloudState.Account bob;
	private DeviceState.Camera cam;

	private static String s(int id) {
		return AppHost.app().getString(id);
	}

	/** The owner's camera, seen by Ann and Carl; Bob has an account but no share. */
	private Activity userList() {
		CloudState.Account owner = AppHost.signIn(CameraFlow.account("Owner"));
		ann = CameraFlow.account("Ann");
		bob = CameraFlow.account("Bob");
		cam = CameraFlow.addCamera(owner, "Door", true);
		DeviceApi.shareCamera(CameraFlow.cloud(), cam.id, ann.id, true);
		DeviceApi.shareCamera(CameraFlow.cloud(), cam.id, CameraFlow.account("Carl").id, true);
		return open(CameraFlow.openSettings(), R.id.camera_auth_list);
	}

	/** The row of a list whose texts include the given one. */
	private static View row(ListView list, String withText) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(withText)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(withText + " not in " + AppHost.texts(list));
	}

	private static Activity search(Activity auth, String account) {
		((EditText) auth.findViewById(R.id.et_search_key)).setText(account);
		auth.findViewById(R.id.img_search).performClick();
		return settle(auth);
	}

	@Test
	public void usersAreListedAndOneIsRevoked() {
		Activity list = userList();
		ListView users = (ListView) list.findViewById(R.id.lst_auth_user_list);
		List<String> texts = AppHost.texts(users);
		assertTrue(texts.toString(), texts.contains(AppHost.app().getString(R.string.authority_user_list_info, "Ann"))
				&& texts.contains(AppHost.app().getString(R.string.authority_user_list_info, "Carl")));
		assertFalse(texts.contains(AppHost.app().getString(R.string.authority_user_list_info, "Owner")));

		row(users, AppHost.app().getString(R.string.authority_user_list_info, "Ann")).findViewById(R.id.tv_recover_user_author).performClick();
		CameraFlow.confirm();
		settle(list);
		assertEquals(s(R.string.operator_success), toast());
		assertFalse(CameraFlow.cloud().state.devices.canSee(cam, ann.id));
		texts = AppHost.texts(users);
		assertFalse(texts.contains(AppHost.app().getString(R.string.authority_user_list_info, "Ann")));
		assertTrue(texts.contains(AppHost.app().getString(R.string.authority_user_list_info, "Carl")));
	}

	@Test
	public void aUserFoundByAccountIsInvitedAndListed() {
		Activity list = userList();
		Activity auth = search(open(list, R.id.tv_right_title), bob.mobile);
		assertEquals("Bob(" + bob.mobile + ")", text(auth, R.id.tv_name));
		assertEquals(s(R.string.common_add), text(auth, R.id.btn_connect));

		auth.findViewById(R.id.btn_connect).performClick();
		settle(auth);
		assertEquals(s(R.string.authority_success_wait_response), toast());
		assertEquals(s(R.string.be_authorising), text(auth, R.id.btn_connect));
		assertEquals("accredit", CameraFlow.cloud().state.devices.share(cam.id, bob.id).status);
		settle(list);
		assertTrue(AppHost.texts(list.findViewById(R.id.lst_auth_user_list))
				.contains(AppHost.app().getString(R.string.authority_user_list_info, "Bob")));
	}

	@Test
	public void searchTellsAnUnknownAccountYourselfAndAUserWhoHasTheCamera() {
		Activity auth = open(userList(), R.id.tv_right_title);
		search(auth, "13999999999");
		assertEquals(s(R.string.user_not_register), toast());
		assertEquals(View.GONE, auth.findViewById(R.id.rl_add_auth).getVisibility());

		search(auth, MySharedPreference.getInstance().getUserName());
		assertEquals(s(R.string.not_effective_authority), text(auth, R.id.btn_connect));
		assertFalse(auth.findViewById(R.id.btn_connect).isClickable());

		search(auth, ann.mobile);
		assertEquals(s(R.string.had_been_authorised), text(auth, R.id.btn_connect));
		assertFalse(auth.findViewById(R.id.btn_connect).isClickable());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void phoneContactsAreMarkedRegisteredOrNotAndInvited() {
		PhoneBook.ENTRIES.clear();
		Activity auth = open(userList(), R.id.tv_right_title);
		PhoneBook.ENTRIES.add(new String[] {"Ann", ann.mobile});
		PhoneBook.ENTRIES.add(new String[] {"Bob", bob.mobile.substring(0, 3) + " " + bob.mobile.substring(3)});
		PhoneBook.ENTRIES.add(new String[] {"Dan", "+8613900000009"});

		Activity contacts = open(auth, R.id.camera_auth_list);
		ListView rows = (ListView) contacts.findViewById(R.id.lv_contacts);
		AppHost.until(() -> rows.getChildCount() == 3, "contacts");
		// Ann sees the camera, Bob has an account, Dan has none.
		assertTrue(AppHost.texts(row(rows, "Ann")).contains(s(R.string.had_been_authorised)));
		assertTrue(AppHost.texts(row(rows, "Bob")).contains(s(R.string.common_add)));
		assertTrue(AppHost.texts(row(rows, "Dan")).contains(s(R.string.common_invite)));

		row(rows, "Bob").findViewById(R.id.btn_connect).performClick();
		settle(contacts);
		assertEquals("accredit", CameraFlow.cloud().state.devices.share(cam.id, bob.id).status);
		assertTrue(AppHost.texts(row(rows, "Bob")).contains(s(R.string.be_authorising)));

		row(rows, "Dan").findViewById(R.id.btn_connect).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals("smsto:13900000009", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").contains("Your friend " + MySharedPreference.getInstance().getStringValue("nickname") + " Invite experience"));
	}
}
