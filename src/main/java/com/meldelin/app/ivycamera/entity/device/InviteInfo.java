/*
 * Extends the stored invite record with display data: the device it concerns, a Date built from
 * create_time and a parsed AuthorityStatus. The copy constructor copies the invite's fields and
 * attaches a DeviceInfo built from the local DeviceModel found by dev id through DaoFactory.
 * getStatus2Text turns the status string into a localized sentence naming the guest and the
 * device. Status and displayStatus, and create_time and displayTime, are kept in step by their
 * setters, and the display values are cached on first read.
 */
package com.meldelin.app.ivycamera.entity.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.InviteModel;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.creative.library.util.LogUtil;

import java.io.Serializable;
import java.util.Date;

@SuppressLint("StringFormatMatches")
public class InviteInfo extends InviteModel implements Serializable {
	private static final String TAG = InviteInfo.class.getSimpleName();
	private static final long serialVersionUID = 3042477390885459511L;

	private DeviceInfo dev_info;

	private Date displayTime;

	private AuthorityStatus displayStatus;

	public InviteInfo() {
	}

	/**
	 * setStatus runs after setDisplayStatus, so the stored status ends up as the invite's raw
	 * string rather than the parsed value's text.
	 */
	public InviteInfo(InviteModel invite) {
		setCreate_time(invite.getCreate_time());
		setDev_id(invite.getDev_id());
		fillDevice(invite);
		setDisplayStatus(AuthorityStatus.parseType(invite.getStatus()));
		setGuest_head(invite.getGuest_head());
		setGuest_name(invite.getGuest_name());
		setHost_head(invite.getHost_head());
		setHost_name(invite.getHost_name());
		setInvite_id(invite.getInvite_id());
		setStatus(invite.getStatus());

		// Falls back to the attached device's id when the invite carries none.
		if (TextUtils.isEmpty(getDev_id()) && getDevice_info() != null) {
			setDev_id(getDevice_info().getDev_id());
		}
	}

	/**
	 * Attaches a DeviceInfo built from the locally stored device with the invite's dev id; an
	 * empty id, a missing record or a failing DeviceInfo constructor each log a warning and leave
	 * dev_info unchanged.
	 */
	private void fillDevice(InviteModel invite) {
		if (TextUtils.isEmpty(invite.getDev_id())) {
			LogUtil.w(TAG, "fillDevice warning, InviteModel dev id is null.");
			return;
		}

		DeviceModel device = DaoFactory.createDeviceInfoDao().load(invite.getDev_id());

		if (device == null) {
			LogUtil.w(TAG, "fillDevice warning, Not found local DeviceModel is null.");
			return;
		}

		try {
			DeviceInfo info = new DeviceInfo(device);
			setDevice_info(info);
		} catch (Exception e) {
			LogUtil.w(TAG, "Load device info error.", e);
		}
	}

	@SuppressLint("StringFormatMatches")
	public String getStatus2Text() {
		String result = "";

		// Returns an empty string when status is null or, after the chain below, when it matches
		// none of the known values.
		if (getStatus() == null) {
			return result;
		}

		// Each name falls back to the mobile number when empty and is wrapped in double quotes.
		String guest = new StringBuilder("\"")
				.append(TextUtils.isEmpty(getGuest_name()) ? getGuest_mobile() : getGuest_name()).append("\"")
				.toString();

		String host = new StringBuilder("\"")
				.append(TextUtils.isEmpty(getHost_name()) ? getHost_mobile() : getHost_name()).append("\"").toString();
		String dev_name = "";
		// The device name prefers the alias, then ActivityUtil.getDeviceName for the dev id, and
		// is the quoted unknown string when no device is attached.
		if (getDevice_info() != null) {
			dev_name = new StringBuilder("\"")
					.append(TextUtils.isEmpty(getDevice_info().getAlias()) ? ActivityUtil.getDeviceName(getDevice_info()
							.getDev_id()) : getDevice_info().getAlias()).append("\"").toString();
		} else {
			dev_name = "\"" + Utils.getString(R.string.unkown) + "\"";
		}

		// Each known status picks one format string; for example, status accept with guest "A" and
		// device "B" formats accept_share with the quoted guest first and the quoted device
		// second.
		if ("accredit".equals(getStatus())) {
			result = Utils.getString(R.string.share_device, dev_name, guest);
		} else if ("accept".equals(getStatus())) {
			result = Utils.getString(R.string.accept_share, guest, dev_name);
		} else if ("reject".equals(getStatus())) {
			result = Utils.getString(R.string.reject_share, guest);
		} else if ("recover".equals(getStatus())) {
			result = Utils.getString(R.string.recovery_device, guest, dev_name);
		} else if ("owner_bind".equals(getStatus())) {
			result = Utils.getString(R.string.owner_bind, dev_name);
		} else if ("owner_remove".equals(getStatus())) {
			result = Utils.getString(R.string.owner_remove, dev_name);
		} else if ("user_remove".equals(getStatus())) {
			result = Utils.getString(R.string.user_remove, guest, dev_name);
		} else if ("owner_remove_user".equals(getStatus())) {
			// owner_remove_user shares the recovery_device text and argument order with recover.
			result = Utils.getString(R.string.recovery_device, guest, dev_name);
		}

		return result;
	}

	public AuthorityStatus getDisplayStatus() {
		// Parses status on first read and caches it; a later setStatus does not refresh the cached
		// value.
		if (displayStatus == null && getStatus() != null) {
			displayStatus = AuthorityStatus.parseType(getStatus());
		}
		return displayStatus;
	}

	public void setDisplayStatus(AuthorityStatus displayStatus) {
		// A non-null value also rewrites status with its text form; null clears only the cached
		// value.
		if (displayStatus != null) {
			setStatus(displayStatus.toString());
		}

		this.displayStatus = displayStatus;
	}

	public DeviceInfo getDevice_info() {
		return dev_info;
	}

	public void setDevice_info(DeviceInfo dev_info) {
		this.dev_info = dev_info;
	}

	public Date getDisplayTime() {

		// Built lazily from create_time, which Date reads as milliseconds since the epoch.
		if (this.displayTime == null) {
			this.displayTime = new Date(getCreate_time());
		}

		return displayTime;
	}

	public void setDisplayTime(Date displayTime) {

		// A non-null date writes its milliseconds back to create_time; null keeps create_time, so
		// the next get rebuilds the Date from it.
		if (displayTime != null) {
			setCreate_time(displayTime.getTime());
		}

		this.displayTime = displayTime;
	}
}
