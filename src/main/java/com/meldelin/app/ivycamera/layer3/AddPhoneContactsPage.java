/*
 * Lists the phone's contacts so the user can grant authority over the current device to one of
 * them, or invite one by SMS. initContent reads the caller's authorization list and filter values,
 * builds the list and search box, and starts GetContactsTask on a worker thread. The task marks
 * each contact against authList and posts the result to updateListHandler, which fills both the
 * shown list and its unfiltered copy. Tapping add sends a grant request and records the contact in
 * authList as pendingAuth until responseMessage handles the reply, and authList goes back to the
 * caller under "authList" when the page is left.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.PhoneContactsAdapter;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo.OpType;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityGiveResult;
import com.meldelin.app.ivycamera.entity.device.UserAuthorityResult;
import com.meldelin.app.ivycamera.manager.impl.ContactsManager;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AddPhoneContactsPage extends BaseDevicePage {

	public static final String CONTACT_TYPE = "CONTACT_TYPE";
	public static final String FAMILY_ID = "FAMILY_ID_LIST";
	public static final String LIKE_NAME = "LIKE_NAME";
	public static final String REQUEST_PARAM_AUTH_USER = "AUTH_USER";
	private BaseAdapter adapter;
	/**
	 * Unfiltered copy of the loaded contacts; the search box's watcher rebuilds contactsList from
	 * it on every change.
	 */
	private List<PhoneContactsInfo> contactsListCatch;
	protected String likeName;
	protected String familyId;
	protected int contactType;
	public static final String[] PHONES_PROJECTION = new String[] {  
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
		ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
	};
	/**
	 * Users who already hold or await authority, copied from the caller's bundle and returned on
	 * exit; contacts are matched to it by profile id.
	 */
	private ArrayList<UserAuthorityResult> authList;
	/** Entry added to authList for the grant that is still waiting for the server's answer. */
	private UserAuthorityResult pendingAuth;
	/**
	 * The list the adapter shows; it keeps the same object for the page's life, so it is cleared
	 * and refilled rather than replaced.
	 */
	private List<PhoneContactsInfo> contactsList;

	/**
	 * 返回当前的权限分享列表
	 */
	@Override
	protected void clickBackBtn() {
		onBackKey();
		super.clickBackBtn();
	}
	
	@Override
	public boolean onBackKey() {
		// 返回传递的授权列表数据
	    Intent intent = new Intent();
	    // Result code 1 carries authList back, and AuthPage reads the "authList" extra in
	    // onActivityResult.
	    intent.putExtra("authList", this.authList);
	    this.setResult(1, intent);
	    this.finish();
		return super.onBackKey();
	}
	
	@Override
	public void initContent(){
		super.initContent();
		//获取到传递过来的授权分享用户列表数据
		this.authList = new ArrayList<UserAuthorityResult>();
		Bundle bundle = this.getIntentBundle();
		if(bundle != null){
			Serializable serializable = bundle.getSerializable(REQUEST_PARAM_AUTH_USER);
			// Only an ArrayList is accepted, and its elements are assumed to be
			// UserAuthorityResult; a missing or different value leaves authList empty.
			if(serializable instanceof ArrayList<?>){
				this.authList.addAll((List<? extends UserAuthorityResult>) serializable);
			}
		}
		
		if (bundle != null) {
			likeName = bundle.getString(LIKE_NAME);
			familyId = bundle.getString(FAMILY_ID);
			contactType = bundle.getInt(CONTACT_TYPE);
		}
		
		setTitle(getString(R.string.authority));
		View content = mLayoutInflater.inflate(R.layout.page_add_phone_contacts,
				null);
		mContentLayout.addView(content);
		ListView lvContacts = (ListView) content.findViewById(R.id.lv_contacts);
		EditText etContacts = (EditText) content.findViewById(R.id.et_contacts);
		etContacts.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Names match case-insensitively and numbers by plain substring, so typing "an"
				// keeps "Dana" and "ANNE"; empty text matches every contact and restores the full
				// list.
				contactsList.clear();
				for (PhoneContactsInfo contact : contactsListCatch) {
					if (contact.getName().toLowerCase().contains(s.toString().toLowerCase()) || contact.getMobile().contains(s.toString())) {
						contactsList.add(contact);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		contactsList = new ArrayList<PhoneContactsInfo>(100);
		contactsListCatch = new ArrayList<PhoneContactsInfo>(100);
		// The adapter holds contactsList itself, so mutating the list and calling
		// notifyDataSetChanged is enough to redraw it.
		adapter = new PhoneContactsAdapter(mContext, contactsList, new PhoneContactsAdapter.PhoneContactsAdapterListener() {
			@Override
			public void invite(PhoneContactsInfo contact) {
				sendSMSInvite(contact);
			}
			
			@Override
			public void add(PhoneContactsInfo contact) {
				// The request goes out first; its answer arrives later in responseMessage, while
				// the local entry below is recorded at once.
				addUserGrant(contact);

				boolean isAuthListHas = false;
				for (UserAuthorityResult m: authList) {
					if (m.getProfileId().equals(contact.getProfileId())) {
						isAuthListHas = true;
					}
				}
				//在authList里面没有记录
				if (!isAuthListHas) {
					UserAuthorityResult mode = new UserAuthorityResult();
					mode.setProfileId(contact.getProfileId());
					// Status is blanked only for a contact already marked ADDING; otherwise the
					// new entry keeps its default status.
					if (contact.getOp().equals(OpType.ADDING)) {
						mode.setStatus("");
					}
					authList.add(mode);
					// Only an entry created here becomes pending; a contact already in authList
					// leaves pendingAuth unchanged.
					pendingAuth = mode;
				}
			}
		});
		lvContacts.setAdapter(adapter);

		showDialog(getString(R.string.tip_reading_contacts));
		ThreadUtil.getInstance().execute(new GetContactsTask(likeName));
	}

	private void sendSMSInvite(PhoneContactsInfo contact) {
		String nickname = MySharedPreference.getInstance().getStringValue("nickname");
		String shortUrl = "  http://app.example/SX01/down.html";
		// The resource text passes through MessageFormat with the nickname as {0} and the link as
		// {1}, so a single quote in those strings acts as a quote marker rather than a literal.
		String bodyFormat = new StringBuilder()
			.append(getString(R.string.your_friend))
			.append("{0}")
			.append(getString(R.string.invite_experience))
			.append("\n{1}").toString();
		String body = MessageFormat.format(bodyFormat, nickname, shortUrl);
		// The smsto URI addresses the contact's mobile, and the message text travels in the
		// "sms_body" extra.
		Uri uri = Uri.parse("smsto:" + contact.getMobile());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", body);
        this.getActivity().startActivity(intent);
	}
	
	@Override
	protected boolean responseMessage(Message msg) {
		// A reply that passes the base check is shown here; a 1009 reply that fails it falls to
		// the else branch, which takes back the pending entry.
		if (super.responseMessage(msg)) {
			if (1009 == msg.what) {
				Object obj = msg.obj;
				if (obj instanceof DeviceAuthorityGiveResult) {
					DeviceAuthorityGiveResult result = (DeviceAuthorityGiveResult) obj;
					if (result.isOK()) {
						showMessage(getString(
								R.string.authority_success_wait_response), true);
					} else {
						showMessage(getString(R.string.authority_fail));
					}
					pendingAuth = null;
					if (result.isOK()) {
						Intent data = new Intent();
						// Result code 2 tells the caller a grant was accepted; AuthPage turns it
						// into its own result -1.
						this.setResult(2, data);
						Intent intent = new Intent();
						intent.setAction(AuthUserListPage.ACTION_RECEIVER_AUTH_USER_REFRESH);
						getActivity().sendBroadcast(intent);
						
						// The reply's account is matched by mobile and only the first matching
						// contact is marked ADDING.
						String phone = result.getUserAccount();
						for (PhoneContactsInfo contact : contactsList) {
							if (phone.equals(contact.getMobile())) {
								contact.setOp(OpType.ADDING);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					dismissDialog();
				}
			}
		} else if (1009 == msg.what && pendingAuth != null) {
			// A failed grant takes back the entry that add() put in authList.
			authList.remove(pendingAuth);
			pendingAuth = null;
		}
		return true;
	}
	
	private void addUserGrant(PhoneContactsInfo contact) {
		showDialog(getString(R.string.tip_adding_contact));
		getDeviceManager().deviceAuthorityMgmt(deviceInfo.getDev_id(), AuthAction.ACTION_GIVE, contact.getMobile());
	}
	
	/**
	 * Runs on a ThreadUtil worker, reading authList, which the UI thread can also change.
	 */
	class GetContactsTask implements Runnable  {
		private String likeName;
		public GetContactsTask(String likeName) {
			this.likeName = likeName;
		}

		@Override
		public void run() {
			List<PhoneContactsInfo> contacts = ContactsManager.getInstance_2().getPhoneContactList(likeName, familyId);	
			String myPhone = MySharedPreference.getInstance().getStringValue("phone");
			// With an empty authList the whole loop is skipped, so removing the user's own number
			// is left to updateListHandler.
			if (contacts != null && (!contacts.isEmpty()) && (!authList.isEmpty())) {
				for (int i = 0; i < contacts.size(); i++) {
					PhoneContactsInfo c = contacts.get(i);
					if (c.getMobile().equals(myPhone)) {
						// Stepping i back keeps the index on the element that shifted into slot i
						// after the removal.
						contacts.remove(i);
						i--;
					} else {
						for (UserAuthorityResult m : authList) {
							if (m.getProfileId().equals(c.getProfileId())) {
								// "accept" marks HAVE_ADD; any other status, including the blank
								// set by add(), marks ADDING.
								if ("accept".equals(m.getStatus())) {
									c.setOp(OpType.HAVE_ADD);
								} else {
									c.setOp(OpType.ADDING);
								}
							}
						}
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = HANDLER_GET_LIST;
			msg.obj = contacts;
			// The list is handed to the main thread, because the adapter's list may only be
			// changed there.
			updateListHandler.sendMessage(msg);
		}
		
	}
	
	private final int HANDLER_GET_LIST = 1;
	private Handler updateListHandler = new Handler() {
		@SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
			if (HANDLER_GET_LIST == msg.what) {
				dismissDialog();
				List<PhoneContactsInfo> result = (List<PhoneContactsInfo>) msg.obj;
				// Both lists are cleared together so a reload replaces the contacts instead of
				// appending duplicates.
				if (!contactsList.isEmpty()) {
					contactsList.clear();
					contactsListCatch.clear();
				}
				if (result != null && (!result.isEmpty())) {
					
					// This second check compares against the stored user name rather than the
					// "phone" value the task used.
					String myPhone = MySharedPreference.getInstance().getUserName();
					for (int i = 0; i < result.size(); i++) {
						if (myPhone.equals(result.get(i).getMobile())) {
							result.remove(i);
							i--;
						}
					}
					// Both lists hold the same contact objects, so an op change made through
					// contactsList also shows once the filter is cleared.
					contactsList.addAll(result);
					contactsListCatch.addAll(result);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
}
