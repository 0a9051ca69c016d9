package com.meldelin.app.ivycamera.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.DecodedImages;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.layer2.UserInfoPage;
import com.meldelin.app.ivycamera.layer3.BindEmailPage;
import com.meldelin.app.ivycamera.layer3.BindEmailSuccessPage;
import com.meldelin.app.ivycamera.layer3.BindPhonePage;
import com.meldelin.app.ivycamera.layer3.BindedEmailPage;
import com.meldelin.app.ivycamera.layer3.BindedPhonePage;
import com.meldelin.app.ivycamera.layer3.ModifyBindEmailPage;
import com.meldelin.app.ivycamera.layer3.ModifyBindPhonePage;
import com.meldelin.app.ivycamera.layer3.SetNickPage;
import com.meldelin.app.ivycamera.layer3.UpdatePasswordPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.AccountApi;
import standin.CloudState;

/** Job 6: user info, user name, avatar, password, phone and email binding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodedImages.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {

	/** Logs in and opens UserInfoPage from the drawer's portrait, its profile and bindings loaded. */
	private static Activity userInfo(String name) {
		Activity home = AppHost.login(AppHost.start(), name, "abc123");
		Ui.click(home, R.id.user_portrait);
		Activity info = AppHost.next(home);
		assertEquals(UserInfoPage.class, AppHost.page(info).getClass());
		AppHost.settle(info);
		return info;
	}

	private static Activity open(Activity from, int row, Class<?> page) {
		Ui.click(from, row);
		Activity a = AppHost.next(from);
		assertEquals(page, AppHost.page(a).getClass());
		return a;
	}

	/** Delivers the result of the activity the page started for a result, as Android does. */
	private static void answer(Activity a, int requestCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
	}

	@Test
	public void profileAndBindingsAreShown() {
		CloudState.Account acc = AppHost.account("13500000001", "shown@mail.example", "carol", "abc123");
		byte[] head = {1, 2, 3, 4, 5};
		TestApp.cloud().on("GET", "/avatar/carol.png", r -> r.raw(head, "image/png"));
		acc.head = TestApp.cloud().url() + "/avatar/carol.png";
		Activity info = userInfo("carol");
		assertEquals(acc.id, Ui.text(info, R.id.account_mobile));
		assertEquals("carol", Ui.text(info, R.id.tv_nickname));
		assertEquals("13500000001", Ui.text(info, R.id.tv_phone_number));
		assertEquals("shown@mail.example", Ui.text(info, R.id.tv_email));
		AppHost.until(() -> Utils.getUserHead().length() == head.length, "avatar downloaded");
	}

	@Test
	public void userNameIsSet() {
		CloudState.Account acc = AppHost.account("13500000002", null, null, "abc123");
		Activity info = userInfo("13500000002");
		assertEquals(acc.id, Ui.text(info, R.id.account_mobile));
		Activity nick = open(info, R.id.Nickname, SetNickPage.class);
		Ui.type(nick, R.id.input_nickname, "dave42");
		Ui.click(nick, R.id.bt_ok);
		AppHost.until(nick::isFinishing, "page closed");
		assertEquals("dave42", acc.username);
		assertEquals("dave42", MySharedPreference.getInstance().getStringValue("user_name2"));
		answer(info, 100, null);
		assertEquals("dave42", Ui.text(info, R.id.tv_nickname));
	}

	@Test
	public void userNameRules() {
		AppHost.account(null, null, "taken1", "abc123");
		AppHost.account("13500000003", null, "erin1", "abc123");
		Activity nick = open(userInfo("erin1"), R.id.Nickname, SetNickPage.class);
		String[][] cases = {
				{"", Ui.string(R.string.nickname_empty)},
				{"erin1", Ui.string(R.string.input_nickname_repeat)},
				{"12345", Ui.string(R.string.input_illegal_pure_digit)},
				{"erin_2", Ui.string(R.string.input_illegal_normal)},
				{"taken1", "user name already registered"}};
		for (String[] c : cases) {
			Ui.type(nick, R.id.input_nickname, c[0]);
			Ui.click(nick, R.id.bt_ok);
			Ui.awaitToast(c[1]);
		}
		// Typing a 17th character cuts the name back to 16.
		EditText field = (EditText) nick.findViewById(R.id.input_nickname);
		field.setText("abcdefghijklmnop");
		field.setSelection(16);
		field.getText().insert(16, "q");
		assertEquals("abcdefghijklmnop", Ui.text(nick, R.id.input_nickname));
		// So does typing in the middle of a full name: the end is cut.
		field.setSelection(4);
		field.getText().insert(4, "x");
		assertEquals("abcdxefghijklmno", Ui.text(nick, R.id.input_nickname));
	}

	/** A photo of one colour, as the gallery or the camera leaves it. */
	private static void photo(File file, int colour) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** The avatar the cloud got is the photo (JPEG keeps its colour within a few steps). */
	private static void assertUploaded(CloudState.Account acc, int colour) throws Exception {
		AppHost.until(() -> acc.head != null, "head set on the cloud");
		byte[] uploaded = Ui.fetch(acc.head);
		Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		int shown = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Math.abs((shown >> shift & 0xff) - (colour >> shift & 0xff)) < 12);
		}
	}

	@Test
	public void avatarPickedCroppedUploadedAndShown() throws Exception {
		CloudState.Account acc = AppHost.account("13500000004", null, null, "abc123");
		File picked = new File(IPCApplication.HOME_DIR, "gallery.jpg");
		photo(picked, 0xff2e7d32);
		Bundle scanned = AppHost.app().getContentResolver().call(MediaStore.AUTHORITY, "scan_file", picked.getPath(), null);
		Activity info = userInfo("13500000004");
		Ui.click(info, R.id.userHead);
		Ui.dialog().findViewById(R.id.from_local).performClick();
		answer(info, 2, new Intent().setData((Uri) scanned.getParcelable(Intent.EXTRA_STREAM)));
		answer(info, 7, null);
		assertUploaded(acc, 0xff2e7d32);
		assertEquals(acc.head, MySharedPreference.getInstance().getStringValue("head"));
		assertArrayEquals(Files.readAllBytes(Utils.getUserHead().toPath()), Ui.fetch(acc.head));
		assertTrue(Utils.getUserHead().length() > 0);
	}

	@Test
	public void avatarTakenWithTheCameraIsUploaded() throws Exception {
		CloudState.Account acc = AppHost.account("13500000012", null, null, "abc123");
		Activity info = userInfo("13500000012");
		Ui.click(info, R.id.userHead);
		Ui.dialog().findViewById(R.id.from_camera).performClick();
		// The camera writes its photo where the page asked it to.
		photo(new File(IPCApplication.HOME_DIR, "photo.jpg"), 0xffc62828);
		answer(info, 8, null);
		answer(info, 7, null);
		assertUploaded(acc, 0xffc62828);
	}

	@Test
	public void passwordChangedThenOnlyTheNewOneLogsIn() {
		CloudState.Account acc = AppHost.account("13500000005", null, null, "abc123");
		Activity page = open(userInfo("13500000005"), R.id.rl_modify_pwd, UpdatePasswordPage.class);
		Ui.type(page, R.id.old_pwd, "abc123");
		Ui.type(page, R.id.first_pwd, "xyz789");
		Ui.type(page, R.id.second_pwd, "xyz789");
		Ui.click(page, R.id.bt_ok);
		AppHost.until(page::isFinishing, "page closed");
		assertEquals(Ui.hash("xyz789"), acc.pwd);

		Activity login = AppHost.start();
		Ui.type(login, R.id.login_name, "13500000005");
		Ui.type(login, R.id.login_pwd, "abc123");
		Ui.click(login, R.id.login_login);
		Ui.awaitToast("account or password is incorrect");
		AppHost.login(login, "13500000005", "xyz789");
	}

	@Test
	public void passwordChangeRules() {
		AppHost.account("13500000006", null, null, "abc123");
		Activity info = userInfo("13500000006");
		Activity page = open(info, R.id.rl_modify_pwd, UpdatePasswordPage.class);
		Ui.type(page, R.id.old_pwd, "abc123");
		Ui.type(page, R.id.first_pwd, "xyz789");
		Ui.type(page, R.id.second_pwd, "xyz788");
		Ui.click(page, R.id.bt_ok);
		Ui.awaitToast(Ui.string(R.string.input_not_same));
		Ui.type(page, R.id.second_pwd, "xyz789");
		Ui.type(page, R.id.old_pwd, "wrong1");
		Ui.click(page, R.id.bt_ok);
		Ui.awaitToast("old password is incorrect");

		// An account with neither phone nor email cannot change its password.
		AppHost.account(null, null, "frank1", "abc123");
		Activity other = userInfo("frank1");
		Ui.click(other, R.id.rl_modify_pwd);
		assertTrue(Ui.shows(Ui.dialog(), Ui.string(R.string.modify_passwd_tip)));
	}

	private static String smsCode(Activity page, int codeButton, String key) {
		Ui.click(page, codeButton);
		AppHost.until(() -> Ui.code(key) != null, "code " + key);
		return Ui.code(key);
	}

	@Test
	public void phoneBoundThenUserInfoShowsIt() {
		CloudState.Account acc = AppHost.account(null, null, "gina1", "abc123");
		Activity page = open(userInfo("gina1"), R.id.Bind_phone, BindPhonePage.class);
		Ui.type(page, R.id.phonenumber, "13500000007");
		Ui.type(page, R.id.bindEtVerify, smsCode(page, R.id.bindBtnMsmCode, "modifysecond:13500000007"));
		Ui.click(page, R.id.bindBtnCommit);
		Activity done = AppHost.next(page);
		assertEquals(BindEmailSuccessPage.class, AppHost.page(done).getClass());
		assertEquals(Ui.string(R.string.bind_phone_tip) + "13500000007", Ui.text(done, R.id.show_messages_tip));
		assertEquals("13500000007", acc.mobile);
		com.meldelin.app.ivycamera.AppHost.idle(5000);
		Activity info = AppHost.next(done);
		assertEquals(UserInfoPage.class, AppHost.page(info).getClass());
		AppHost.settle(info);
		assertEquals("13500000007", Ui.text(info, R.id.tv_phone_number));
	}

	@Test
	public void phoneChangedAfterTheOldOneIsVerified() {
		CloudState.Account acc = AppHost.account("13500000008", null, null, "abc123");
		Activity binded = open(userInfo("13500000008"), R.id.Bind_phone, BindedPhonePage.class);
		assertEquals("13500000008", Ui.text(binded, R.id.binded_phone_number));
		Activity verify = open(binded, R.id.modify_phone, ModifyBindPhonePage.class);
		Ui.type(verify, R.id.bindEtVerify, smsCode(verify, R.id.bindBtnMsmCode, "modifyfirst:13500000008"));
		Activity page = open(verify, R.id.bindBtnCommit, BindPhonePage.class);
		Ui.type(page, R.id.phonenumber, "13500000009");
		Ui.type(page, R.id.bindEtVerify, smsCode(page, R.id.bindBtnMsmCode, "modifysecond:13500000009"));
		Activity done = open(page, R.id.bindBtnCommit, BindEmailSuccessPage.class);
		assertEquals("13500000009", acc.mobile);
	}

	@Test
	public void bindingAPhoneBoundElsewhereIsRefused() {
		AppHost.account("13500000010", null, null, "abc123");
		AppHost.account(null, null, "hank1", "abc123");
		Activity page = open(userInfo("hank1"), R.id.Bind_phone, BindPhonePage.class);
		Ui.type(page, R.id.phonenumber, "13500000010");
		Ui.click(page, R.id.bindBtnMsmCode);
		AppHost.until(() -> Ui.dialog() != null && Ui.shows(Ui.dialog(), Ui.string(R.string.rebind_phone)), "rebind dialog");
		assertEquals("", Ui.text(page, R.id.phonenumber));
	}

	@Test
	public void emailBoundByTheMailedLink() {
		CloudState.Account acc = AppHost.account("13500000011", null, null, "abc123");
		Activity page = open(userInfo("13500000011"), R.id.Bind_email, BindEmailPage.class);
		Ui.type(page, R.id.phonenumber, "ivy@mail.example");
		Activity done = open(page, R.id.bindBtnCommit, BindEmailSuccessPage.class);
		assertEquals("ivy@mail.example", Ui.text(done, R.id.show_messages_tip2));
		assertTrue(AccountApi.followEmailLink(TestApp.cloud(), "modifyfirst", "ivy@mail.example"));
		assertEquals("ivy@mail.example", acc.email);
	}

	@Test
	public void emailChangedAfterTheOldOneIsVerified() {
		CloudState.Account acc = AppHost.account(null, "old@mail.example", null, "abc123");
		Activity binded = open(userInfo("old@mail.example"), R.id.Bind_email, BindedEmailPage.class);
		Activity verify = open(binded, R.id.modify_phone, ModifyBindEmailPage.class);
		Ui.type(verify, R.id.bindEtVerify, smsCode(verify, R.id.bindBtnMsmCode, "modifyfirst:old@mail.example"));
		Activity page = open(verify, R.id.bindBtnCommit, BindEmailPage.class);
		Ui.type(page, R.id.phonenumber, "new2@mail.example");
		open(page, R.id.bindBtnCommit, BindEmailSuccessPage.class);
		assertTrue(AccountApi.followEmailLink(TestApp.cloud(), "modifysecond", "new2@mail.example"));
		assertEquals("new2@mail.example", acc.email);
	}
}
