/*
 * Shows phone contacts as rows with a name and either an action button or a status label, chosen
 * by each contact's OpType. ADD and INVITE rows show the button and forward taps to the add or
 * invite method of the listener given at construction, while ADDING and HAVE_ADD rows show a fixed
 * status label in place of the button. The inflater and context come from the BaseCustomAdapter
 * superclass.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo.OpType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PhoneContactsAdapter extends BaseCustomAdapter {

	public interface PhoneContactsAdapterListener {
		void add(PhoneContactsInfo contact);

		void invite(PhoneContactsInfo contact);
	}

	/**
	 * May be null; button taps are then ignored.
	 */
	private PhoneContactsAdapterListener listener;

	private List<PhoneContactsInfo> mContactsList;

	public PhoneContactsAdapter(Context context,
			List<PhoneContactsInfo> contactsList,
			PhoneContactsAdapterListener listener) {
		super(context);
		// Held by reference, so changes to a contact's OpType show after the list is refreshed.
		this.mContactsList = contactsList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.list_item_phone_contacts, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btnAdd = (Button) convertView
					.findViewById(R.id.btn_connect);
			holder.tvHaveAdd = (TextView) convertView
					.findViewById(R.id.tv_have_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PhoneContactsInfo phone = mContactsList.get(position);

		holder.tvName.setText(phone.getName());

		// 读取头像图片
		Bitmap contactPhoto = null;
		// photoid 大于0 表示联系人有头像 如果没有读到头像则给他一个默认的
		if (phone.getPhotoId() > 0) {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, phone.getPhotoId());
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(mContext.getContentResolver(),
							uri);
			try {
				contactPhoto = BitmapFactory.decodeStream(input);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		if (contactPhoto == null) {
			contactPhoto = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.home_detail_default_pic);
		}

		// OpType values are compared by ordinal, which gives the same result as comparing the enum
		// constants directly.
		if (phone.getOp().ordinal() == OpType.ADD.ordinal()) {// 添加
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.tvHaveAdd.setVisibility(View.GONE);
			holder.btnAdd.setText(R.string.common_add);
			holder.btnAdd.setBackgroundResource(R.drawable.selector_btn_invite);
			// The click handler reads the contact from the button's tag at tap time, so a recycled
			// button always reports the contact it was last bound to.
			holder.btnAdd.setTag(phone);
			// A new listener replaces the previous one on every bind of an ADD row.
			holder.btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.add((PhoneContactsInfo) v.getTag());
					}
				}
			});
		} else if (phone.getOp().ordinal() == OpType.INVITE.ordinal()) {// 邀请
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.tvHaveAdd.setVisibility(View.GONE);
			holder.btnAdd.setText(R.string.common_invite);
			// INVITE uses the same button as ADD with a different label and background, so both
			// are reset on each bind to undo the other state on recycled rows.
			holder.btnAdd.setBackgroundResource(R.drawable.selector_add_contacts);
			holder.btnAdd.setTag(phone);
			holder.btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.invite((PhoneContactsInfo) v.getTag());
					}
				}
			});
		} else if (phone.getOp().ordinal() == OpType.ADDING.ordinal()) {
			// ADDING and HAVE_ADD hide the button and show the label with their own status string
			// and background.
			holder.tvHaveAdd.setText(Utils.getString(R.string.be_authorising));
			holder.tvHaveAdd
					.setBackgroundResource(R.drawable.selector_btn_invite);
			holder.btnAdd.setVisibility(View.GONE);
			holder.tvHaveAdd.setVisibility(View.VISIBLE);
		} else if (phone.getOp().ordinal() == OpType.HAVE_ADD.ordinal()) {// 已添加
			holder.tvHaveAdd.setText(Utils.getString(R.string.had_been_authorised));
			holder.tvHaveAdd
					.setBackgroundResource(R.drawable.selector_add_contacts_green);
			holder.btnAdd.setVisibility(View.GONE);
			holder.tvHaveAdd.setVisibility(View.VISIBLE);
		} else {
			holder.btnAdd.setVisibility(View.GONE);
			holder.tvHaveAdd.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		Button btnAdd;
		TextView tvHaveAdd;
	}
}
