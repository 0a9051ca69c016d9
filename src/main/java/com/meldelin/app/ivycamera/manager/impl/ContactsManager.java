package com.meldelin.app.ivycamera.manager.impl;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.BaseCallback;
import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo;
import com.meldelin.app.ivycamera.manager.BroadcastManager;
import com.meldelin.app.ivycamera.manager.IContactsManager;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.util.List;

/**
 * Singleton that matches phone contacts against registered accounts and re-uploads the list
 * whenever the contacts database changes.
 */
public final class ContactsManager extends BroadcastManager implements IContactsManager {

    private static final String TAG = ContactsManager.class.getSimpleName();

    private static ContactsManager instance;
    private ContactsLogic mLogic;
    private List<ContactsInfo> registerContactList;

    public static BroadcastManager getInstance() {
        return getInstance_2();
    }

    private ContactsManager() {
        super();
    }

    /**
     * Returns the same instance every time, but re-runs init whenever the token has changed. It is
     * synchronized so that concurrent callers cannot create two instances.
     */
    public synchronized static ContactsManager getInstance_2() {
        if (instance == null) {
            instance = new ContactsManager();

        }

        if (instance.isTokenChange()) {
            instance.init();
        }
        return instance;
    }

    private void init() {
        mToken = getToken();

        mLogic = new ContactsLogic(mContext, mToken);

        // Registration is posted to the UI thread, so the new Handler binds to the main looper and
        // onChange is delivered there.
        ThreadUtil.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                ContentResolver resolver = mContext.getContentResolver();
                resolver.registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                        new PhoneObserver(new Handler()));
            }
        });
    }

    /**
     * Drops the user's own number from the list. Each remaining contact is marked INVITE, or ADD
     * with the matching account when its mobile is registered. The first call fetches the
     * registered list synchronously if it is not cached.
     */
    public List<PhoneContactsInfo> getPhoneContactList(String name, String headId) {
        if (null == registerContactList) {
            registerContactList = mLogic.uploadPhoneList();
        }

        List<PhoneContactsInfo> contactList = mLogic.getLocalContactList(name);

        String localPhone = MySharedPreference.getInstance().getStringValue("phone");
        for (int index = 0; index < contactList.size(); index++) {
            PhoneContactsInfo contact = contactList.get(index);
            if (contact.getMobile().equals(localPhone)) {
                contactList.remove(index);
                // Stepping back after the remove means the element that shifted into this slot is
                // still checked.
                index--;
                continue;
            }

            contact.setOp(PhoneContactsInfo.OpType.INVITE);
            if (null != registerContactList) {
                // There is no break, so if several accounts share a number, the last match sets
                // the account and profile.
                for (int j = 0; j < registerContactList.size(); j++) {
                    ContactsInfo family = registerContactList.get(j);
                    if (contact.getMobile().equals(family.getMobile())) {
                        contact.setOp(PhoneContactsInfo.OpType.ADD);
                        contact.setFamilyAccount(family);
                        contact.setProfileId(family.getProfileId());
                    }
                }
            }
        }

        return contactList;
    }

    @Override
    public List<PhoneContactsInfo> getLocalContactList(String name) {
        return mLogic.getLocalContactList(name);
    }

    private void uploadPhoneList(final BaseCallback callback) {
        mLogic.uploadPhoneList(new BaseCallback() {
            public void onResult(Object obj) {
                // Only a List result replaces the cache. Errors and other results keep the
                // previously cached registered contacts.
                if (null != obj && obj instanceof List) {
                    registerContactList = (List<ContactsInfo>) obj;
                }

                if (callback != null) {
                    callback.onResult(obj);
                }
            }

            public void onError(Object obj) {
                if (callback != null) {
                    callback.onError(obj);
                }
            }
        });
    }

    /**
     * 手机联系人数据库数据变化监听者
     */
    private final class PhoneObserver extends ContentObserver {
        public PhoneObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "local contact chanage " + selfChange);

            // With a null callback the refresh only updates the cached list, and nobody is
            // notified.
            uploadPhoneList(null);
        }
    }

    /**
     * 修改类型
     */
    public interface OptionType {
        int SET_FAMILY_HEAD= 1;

        int SET_FAMILY_NAME = 2;

        int SET_FAMILY_LOCATION = 3;
    }
}
