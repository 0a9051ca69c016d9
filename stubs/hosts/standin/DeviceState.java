package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cloud stand-in's camera state: cameras (owner, settings, firmware, card files, relay
 * viewers, record tasks), shares, alarm events, call logs, the rights log and the firmware
 * catalogue. DeviceApi reads and changes it under the Cloud's lock.
 */
public final class DeviceState {

	/** Upgrade states a camera reports through update_progress.json (0 none, 1 done, 3 package verified, 4 download failed, 5 triggered). */
	public static final int UPGRADE_STARTED = -1;

	public static final class Camera {
		public String id;
		/** TUTK UID the app connects to over P2P. */
		public String uid;
		public String alias;
		public String mac;
		/** Owner's account id; null while the camera is unbound. */
		public String owner;
		public String type = "camera";
		public boolean online;
		/** 0: the coded smart-link sender; other values: the no-code sender. */
		public int bindWay;

		public long softwareId = 101;
		public String platform = "standin";
		public String version = "1.0.0";
		public int svn = 100;
		/** Target of a started upgrade; null when the package the app sent does not match the catalogue. */
		public Firmware upgradeTarget;
		public int upgradeState;

		public int alarmState = 1;
		public int alarmStart = 0;
		public int alarmEnd = 1439;
		public int sensibility = 2;
		public int bell = 1;
		public int recordTime = 5;
		public int recordEnable = 1;
		public int clearState = 0;
		public int clearDays = 7;
		public String timezone;
		public long clockSetAt;
		/** account id -> push switch (absent: on). */
		public final Map<String, Boolean> push = new HashMap<String, Boolean>();

		public int width = 1280;
		public int height = 720;
		public int frameRate = 20;
		public int alarmSensitivity = 1;
		public int duplexSpeak = 0;
		public int hardwareAcceleration = 0;

		public String ssid = "standin-wifi";
		public String bitRate = "72Mbps";
		public int rssi = 100;

		/** SD card size in bytes (0: no card). */
		public long sdTotal = 8L << 30;
		/** Storage polls still answered "device not online" after a format (the camera reboots). */
		public int formatPolls;
		public final List<CamFile> files = new ArrayList<CamFile>();
		/** Paths in use on the camera (played or sent); they cannot be deleted. */
		public final Set<String> busy = new HashSet<String>();

		/** Phones holding a relay channel (MAC, or token when none is sent). */
		public final Set<String> viewers = new LinkedHashSet<String>();
		public int maxViewers = 4;
		/** Channel requests still answered "resource busy" (30220139). */
		public int busyReplies;

		/** task id -> task as task.json lists it. */
		public final Map<String, JsonObject> tasks = new LinkedHashMap<String, JsonObject>();

		/** The last call answer the app reported and who answered. */
		public Boolean callAnswered;
		public String callAnsweredBy;
	}

	/** A file on a camera's card, at an absolute path such as /ipc-video/2015-03-08-14-25-30-60.mp4. */
	public static final class CamFile {
		public String path;
		public byte[] data;
		public long time;
	}

	/** A camera shared with a guest; status "accredit" (invited), "accept" or "reject". */
	public static final class Share {
		public long inviteId;
		public String devId;
		public String guest;
		public String status;
		public long time;
	}

	/** An alarm event as one user sees it (each user with access gets a copy). */
	public static final class Alarm {
		public long id;
		public String devId;
		public String account;
		public int type;
		public String title;
		public String imageUrl;
		public String videoUrl;
		public String recordId;
		public long time;
		public boolean read;
	}

	/** A call from a camera, as the answering app logged it. */
	public static final class Call {
		public String id;
		public String devId;
		public String receiver;
		public int type;
		public long time;
		public boolean status;
	}

	/** A rights-log entry: accredit, accept, reject, recover, user_remove, owner_remove_user, owner_bind, owner_remove. */
	public static final class Right {
		public String type;
		public String devId;
		public String host;
		public String guest;
		public long inviteId;
		public long time;
	}

	/** A firmware package of the catalogue. */
	public static final class Firmware {
		public long softwareId;
		public String platform;
		public int svn;
		public String version;
		public String url;
		public String md5;
		public String note;
	}

	public final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	public final List<Share> shares = new ArrayList<Share>();
	public final List<Alarm> alarms = new ArrayList<Alarm>();
	public final List<Call> calls = new ArrayList<Call>();
	public final List<Right> rights = new ArrayList<Right>();
	/** Newest firmware per software_id (annie/check.json offers it when its svn is above the caller's). */
	public final Map<Long, Firmware> firmware = new HashMap<Long, Firmware>();
	/** Lowest firmware svn per software_id the app still plays with (version_matching.json). */
	public final Map<Long, Integer> minSvn = new HashMap<Long, Integer>();
	private long nextId = 1000;

	long newId() {
		return ++nextId;
	}

	/** The share of a camera with a guest, whatever its status, or null. */
	public Share share(String devId, String guest) {
		for (Share s : shares) {
			if (s.devId.equals(devId) && s.guest.equals(guest)) {
				return s;
			}
		}
		return null;
	}

	/** Whether an account owns the camera or has accepted a share of it. */
	public boolean canSee(Camera cam, String account) {
		if (account.equals(cam.owner)) {
			return true;
		}
		Share s = share(cam.id, account);
		return s != null && "accept".equals(s.status);
	}

	/** Accounts that see the camera: the owner first, then accepted guests. */
	public List<String> users(Camera cam) {
		List<String> l = new ArrayList<String>();
		if (cam.owner != null) {
			l.add(cam.owner);
		}
		for (Share s : shares) {
			if (s.devId.equals(cam.id) && "accept".equals(s.status)) {
				l.add(s.guest);
			}
		}
		return l;
	}

	void log(String type, Camera cam, String guest, long inviteId) {
		Right r = new Right();
		r.type = type;
		r.devId = cam.id;
		r.host = cam.owner;
		r.guest = guest;
		r.inviteId = inviteId;
		r.time = System.currentTimeMillis();
		rights.add(r);
	}

	/** Takes an account's access to a camera away with its alarm copies and push setting. */
	void dropAccess(Camera cam, String account) {
		Share s = share(cam.id, account);
		if (s != null) {
			shares.remove(s);
		}
		alarms.removeIf(a -> a.devId.equals(cam.id) && a.account.equals(account));
		cam.push.remove(account);
	}
}
