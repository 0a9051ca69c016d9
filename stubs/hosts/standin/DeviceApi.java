package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import standin.CloudState.Account;
import standin.DeviceState.Alarm;
import standin.DeviceState.Call;
import standin.DeviceState.CamFile;
import standin.DeviceState.Camera;
import standin.DeviceState.Firmware;
import standin.DeviceState.Right;
import standin.DeviceState.Share;

/**
 * Cloud stand-in endpoints of the camera area: device list and settings, sharing and invites,
 * alarm events and call logs, relay channels, record tasks, card storage and files, firmware
 * version and upgrade. Answers are computed from {@link DeviceState}; a small seeding API for
 * tests and the run is at the end.
 */
public final class DeviceApi {

	// Result codes (10020xxx follow MessageConstants4Contacts' ServiceError numbering).
	static final String NO_USER = "10020001";
	static final String NO_PARAM = "10020005";
	static final String BAD_TOKEN = "10020006";
	static final String NO_RIGHT = "10020017";
	static final String AUTH_FAIL = "10020025";
	static final String NO_DEVICE = "10020026";
	static final String NO_TASK = "10020027";
	static final String OFFLINE = "10020029";
	static final String HAS_OWNER = "10020031";
	static final String BAD_TASK = "10020033";
	static final String BAD_PATH = "10020034";
	static final String CHANNEL_BUSY = "30220139";
	static final String CHANNEL_FULL = "30220145";
	static final String DELETE_FAIL = "30220149";
	static final String FILE_IN_USE = "30220150";
	static final String MUST_UPGRADE = "10520201";

	/** Rows a page of alarm events, call logs and rights records (DownLoadPushTask expects 10). */
	private static final int PAGE = 10;

	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private DeviceApi() {
	}

	private static void on(Cloud c, String method, String path, Cloud.Handler h) {
		c.on(method, path, req -> {
			try {
				return h.handle(req);
			} catch (Fail f) {
				return Cloud.result(f.code, f.getMessage());
			}
		});
	}

	static void register(Cloud c) {
		final DeviceState d = c.state.devices;

		on(c, "GET", "/olivia/dev_list.json", r -> {
			Account a = user(c, r);
			String type = r.p("dev_type");
			JsonArray list = new JsonArray();
			for (Camera cam : d.cameras.values()) {
				if (d.canSee(cam, a.id) && (type == null || type.equals(cam.type))) {
					list.add(device(d, cam, a.id));
				}
			}
			return with(Cloud.ok(), "device", list);
		});
		on(c, "GET", "/olivia/functions.json", r -> {
			Camera cam = access(c, r);
			JsonObject o = Cloud.ok();
			o.addProperty("resolution_width", cam.width);
			o.addProperty("resolution_height", cam.height);
			o.addProperty("frame_rate", cam.frameRate);
			o.addProperty("alarm_sensitivity", cam.alarmSensitivity);
			o.addProperty("duplex_speak", cam.duplexSpeak);
			o.addProperty("hardware_acceleration", cam.hardwareAcceleration);
			return o;
		});
		on(c, "GET", "/annie/version_matching.json", r -> {
			Account a = user(c, r);
			long softId = longP(r, "dev_soft_id");
			String version = r.p("dev_version");
			Integer min = d.minSvn.get(softId);
			for (Camera cam : d.cameras.values()) {
				if (d.canSee(cam, a.id) && cam.softwareId == softId && cam.version.equals(version)
						&& min != null && cam.svn < min) {
					return Cloud.result(MUST_UPGRADE, "device firmware too old for this app");
				}
			}
			return Cloud.ok();
		});
		on(c, "PUT", "/olivia/timezone.json", r -> {
			Camera cam = online(access(c, r));
			cam.timezone = str(r, "area");
			cam.clockSetAt = longP(r, "current_time_millis");
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/bind_way.json", r -> {
			user(c, r);
			return with(Cloud.ok(), "bind_way", camera(c, r).bindWay);
		});

		// Owner: the camera binds itself (it forwards the app's TCP dev_owner ADD here); the app unbinds.
		on(c, "POST", "/olivia/dev_owner.json", r -> bind(c, str(r, "dev_id"), r.p("mobile") != null ? r.p("mobile") : r.p("email")));
		on(c, "DEL", "/olivia/dev_owner.json", r -> {
			Camera cam = owned(c, r);
			for (Share s : new ArrayList<Share>(d.shares)) {
				if (s.devId.equals(cam.id)) {
					d.log("owner_remove_user", cam, s.guest, s.inviteId);
					d.dropAccess(cam, s.guest);
				}
			}
			d.log("owner_remove", cam, null, 0);
			d.dropAccess(cam, cam.owner);
			cam.owner = null;
			cam.tasks.clear();
			return Cloud.ok();
		});
		on(c, "PUT", "/olivia/dev_name.json", r -> {
			owned(c, r).alias = str(r, "name");
			return Cloud.ok();
		});

		// Settings kept by the cloud.
		on(c, "GET", "/olivia/alarm_period.json", r -> {
			Camera cam = access(c, r);
			JsonObject o = Cloud.ok();
			o.addProperty("alarm_state", cam.alarmState);
			o.addProperty("alarm_start", cam.alarmStart);
			o.addProperty("alarm_end", cam.alarmEnd);
			return o;
		});
		on(c, "PUT", "/olivia/alarm_period.json", r -> {
			Camera cam = owned(c, r);
			int state = range(r, "alarm_state", 0, 1);
			int start = range(r, "alarm_start", 0, 1439);
			int end = range(r, "alarm_end", 0, 1439);
			cam.alarmState = state;
			cam.alarmStart = start;
			cam.alarmEnd = end;
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/push_switch.json", r -> {
			Account a = user(c, r);
			Camera cam = access(c, r);
			return with(Cloud.ok(), "state", !Boolean.FALSE.equals(cam.push.get(a.id)));
		});
		on(c, "PUT", "/olivia/push_switch.json", r -> {
			Account a = user(c, r);
			access(c, r).push.put(a.id, Boolean.parseBoolean(str(r, "state")));
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/sensibility.json", r -> with(Cloud.ok(), "value", access(c, r).sensibility));
		on(c, "PUT", "/olivia/sensibility.json", r -> {
			Camera cam = owned(c, r);
			cam.sensibility = range(r, "value", 1, 4);
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/bell.json", r -> with(Cloud.ok(), "bell_no", access(c, r).bell));
		on(c, "PUT", "/olivia/bell.json", r -> {
			Camera cam = owned(c, r);
			cam.bell = range(r, "bell_no", 1, 5);
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/video_record_args.json", r -> {
			Camera cam = access(c, r);
			JsonObject o = with(Cloud.ok(), "time", cam.recordTime);
			return with(o, "enable", cam.recordEnable);
		});
		on(c, "PUT", "/olivia/video_record_args.json", r -> {
			Camera cam = owned(c, r);
			int time = intP(r, "time");
			if (time != 2 && time != 5 && time != 10) {
				throw new Fail(NO_PARAM, "time must be 2, 5 or 10");
			}
			cam.recordEnable = range(r, "enable", 0, 1);
			cam.recordTime = time;
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/auto_clear_storage.json", r -> {
			Camera cam = access(c, r);
			JsonObject o = with(Cloud.ok(), "state", cam.clearState);
			return with(o, "duration", cam.clearDays);
		});
		on(c, "PUT", "/olivia/auto_clear_storage.json", r -> {
			Camera cam = owned(c, r);
			int state = range(r, "state", 0, 1);
			cam.clearDays = range(r, "duration", 1, 365);
			cam.clearState = state;
			return Cloud.ok();
		});

		// Card: storage, format, files, recordings.
		on(c, "GET", "/olivia/storage.json", r -> {
			Camera cam = online(access(c, r));
			if (cam.formatPolls > 0) {
				cam.formatPolls--;
				throw new Fail(OFFLINE, "device is formatting its card");
			}
			long used = 0;
			for (CamFile f : cam.files) {
				used += f.data.length;
			}
			JsonObject o = with(Cloud.ok(), "total", cam.sdTotal);
			with(o, "used", used);
			return with(o, "free", cam.sdTotal - used);
		});
		on(c, "DEL", "/olivia/storage.json", r -> {
			Camera cam = online(owned(c, r));
			range(r, "ipc_format", 1, 1);
			cam.files.clear();
			cam.formatPolls = 1;
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/file.json", r -> {
			Camera cam = online(access(c, r));
			String dir = str(r, "path");
			dir = dir.endsWith("/") ? dir : dir + "/";
			int[] range = limit(r);
			List<JsonObject> entries = new ArrayList<JsonObject>();
			List<String> dirs = new ArrayList<String>();
			for (CamFile f : cam.files) {
				if (!f.path.startsWith(dir)) {
					continue;
				}
				String rest = f.path.substring(dir.length());
				int slash = rest.indexOf('/');
				if (slash < 0) {
					entries.add(fileEntry(rest, f.path, f.data.length, false, f.time));
				} else if (!dirs.contains(rest.substring(0, slash))) {
					dirs.add(rest.substring(0, slash));
					entries.add(fileEntry(rest.substring(0, slash), dir + rest.substring(0, slash), 0, true, f.time));
				}
			}
			entries.sort(Comparator.comparingLong((JsonObject e) -> e.get("mtime").getAsLong()).reversed());
			JsonArray list = new JsonArray();
			for (int i = range[0]; i <= range[1] && i < entries.size(); i++) {
				JsonObject e = entries.get(i);
				e.addProperty("fs_id", i);
				list.add(e);
			}
			JsonObject o = with(Cloud.ok(), "list", list);
			with(o, "total", entries.size());
			return with(o, "return_range", range[0] + "-" + (range[0] + list.size() - 1));
		});
		on(c, "DEL", "/olivia/file.json", r -> {
			Camera cam = online(owned(c, r));
			List<String> paths = new ArrayList<String>();
			for (JsonElement e : array(r, "path_list")) {
				JsonElement p = e.getAsJsonObject().get("path");
				if (p == null) {
					throw new Fail(BAD_PATH, "path missing");
				}
				if (cam.busy.contains(p.getAsString())) {
					return Cloud.result(FILE_IN_USE, "file in use");
				}
				paths.add(p.getAsString());
			}
			int removed = 0;
			for (Iterator<CamFile> it = cam.files.iterator(); it.hasNext();) {
				if (paths.contains(it.next().path)) {
					it.remove();
					removed++;
				}
			}
			return removed == paths.size() ? Cloud.ok() : Cloud.result(DELETE_FAIL, "file not found");
		});
		on(c, "GET", "/olivia/video_list.json", r -> {
			Camera cam = online(access(c, r));
			List<CamFile> day = recordings(cam, str(r, "date") + "-");
			int[] range = limit(r);
			JsonArray list = new JsonArray();
			for (int i = range[0]; i <= range[1] && i < day.size(); i++) {
				JsonObject e = new JsonObject();
				e.addProperty("video_path", day.get(i).path);
				e.addProperty("size", day.get(i).data.length);
				e.addProperty("fs_id", i);
				list.add(e);
			}
			return with(with(Cloud.ok(), "list", list), "total", String.valueOf(day.size()));
		});
		on(c, "GET", "/olivia/video_file_statistics.json", r -> {
			Camera cam = access(c, r);
			String month = str(r, "date") + "-";
			TreeSet<Integer> days = new TreeSet<Integer>();
			for (CamFile f : recordings(cam, month)) {
				String name = f.path.substring(f.path.lastIndexOf('/') + 1 + month.length());
				days.add(Integer.parseInt(name.substring(0, 2)) - 1);
			}
			JsonArray list = new JsonArray();
			for (int day : days) {
				list.add(with(new JsonObject(), "day", day));
			}
			return with(Cloud.ok(), "list", list);
		});
		on(c, "GET", "/olivia/wifi_info.json", r -> {
			Camera cam = online(access(c, r));
			JsonObject o = with(Cloud.ok(), "ssid", cam.ssid);
			with(o, "bit_rate", cam.bitRate);
			with(o, "wifi_rssi", cam.rssi);
			return with(o, "dev_mac", cam.mac);
		});

		// Relay channel before live view, playback or a file transfer.
		on(c, "PUT", "/olivia/p2p_channel.json", r -> {
			String type = r.p("type");
			JsonObject o;
			try {
				Camera cam = online(access(c, r));
				if (!"p2p_tunnel".equals(type) && !"p2p_av_stream".equals(type)) {
					throw new Fail(NO_PARAM, "unknown channel type");
				}
				if (cam.busyReplies > 0) {
					cam.busyReplies--;
					throw new Fail(CHANNEL_BUSY, "relay resource busy");
				}
				String phone = r.p("mac") != null ? r.p("mac") : r.p("token");
				int others = cam.viewers.size() - (cam.viewers.contains(phone) ? 1 : 0);
				if (others >= cam.maxViewers) {
					throw new Fail(CHANNEL_FULL, "exceed maximum viewers");
				}
				cam.viewers.add(phone);
				o = with(Cloud.ok(), "online_num", others);
				with(o, "max_num", cam.maxViewers);
				with(o, "p2pChannel", "p2p_tunnel".equals(type) ? "TYPE_TUNNEL" : "TYPE_AV_STREAM");
			} catch (Fail f) {
				o = Cloud.result(f.code, f.getMessage());
			}
			return with(o, "type", type);
		});

		// Sharing.
		on(c, "POST", "/olivia/invite.json", r -> {
			Camera cam = owned(c, r);
			Account guest = account(c.state, r.p("mobile") != null ? r.p("mobile") : r.p("email"));
			if (guest == null) {
				throw new Fail(NO_USER, "user not found");
			}
			Share s = d.share(cam.id, guest.id);
			if (guest.id.equals(cam.owner) || (s != null && "accept".equals(s.status))) {
				throw new Fail(AUTH_FAIL, "already has the device");
			}
			if (s == null) {
				s = new Share();
				s.inviteId = d.newId();
				s.devId = cam.id;
				s.guest = guest.id;
				d.shares.add(s);
			}
			s.status = "accredit";
			s.time = System.currentTimeMillis();
			d.log("accredit", cam, guest.id, s.inviteId);
			return with(Cloud.ok(), "invite_id", s.inviteId);
		});
		on(c, "GET", "/olivia/invite.json", r -> {
			Account a = user(c, r);
			if (!"guest".equals(r.p("identity"))) {
				throw new Fail(NO_PARAM, "identity must be guest");
			}
			List<Share> mine = new ArrayList<Share>();
			for (Share s : d.shares) {
				if (s.guest.equals(a.id)) {
					mine.add(s);
				}
			}
			mine.sort(Comparator.comparingLong((Share s) -> s.time).reversed());
			JsonArray list = new JsonArray();
			for (Share s : mine) {
				Camera cam = d.cameras.get(s.devId);
				list.add(rightJson(c.state, cam, s.status, cam.owner, s.guest, s.inviteId, s.time));
			}
			return with(Cloud.ok(), "invite_list", list);
		});
		on(c, "PUT", "/olivia/invite.json", r -> {
			Account a = user(c, r);
			long id = longP(r, "invite_id");
			String status = str(r, "status");
			if (!"accept".equals(status) && !"reject".equals(status)) {
				throw new Fail(NO_PARAM, "status must be accept or reject");
			}
			for (Share s : d.shares) {
				if (s.inviteId == id && s.guest.equals(a.id)) {
					s.status = status;
					d.log(status, d.cameras.get(s.devId), a.id, id);
					return Cloud.ok();
				}
			}
			throw new Fail(NO_RIGHT, "no such invite");
		});
		on(c, "GET", "/olivia/dev_user.json", r -> {
			Camera cam = access(c, r);
			JsonArray list = new JsonArray();
			list.add(userJson(c.state.accounts.get(cam.owner), "accept", "1"));
			for (Share s : d.shares) {
				if (s.devId.equals(cam.id)) {
					list.add(userJson(c.state.accounts.get(s.guest), s.status, "2"));
				}
			}
			return with(Cloud.ok(), "user_list", list);
		});
		on(c, "DEL", "/olivia/dev_user.json", r -> {
			Account a = user(c, r);
			Camera cam = camera(c, r);
			String guest = r.p("profile_id");
			if (guest != null) {
				cam = owned(c, r);
			} else if (a.id.equals(cam.owner)) {
				throw new Fail(NO_RIGHT, "the owner unbinds instead");
			}
			Share s = d.share(cam.id, guest != null ? guest : a.id);
			if (s == null) {
				throw new Fail(guest != null ? NO_USER : NO_RIGHT, "not shared");
			}
			d.log(guest != null ? "recover" : "user_remove", cam, s.guest, s.inviteId);
			d.dropAccess(cam, s.guest);
			return Cloud.ok();
		});
		on(c, "POST", "/olivia/rights_record.json", r -> {
			Account a = user(c, r);
			long before = longP(r, "start_time");
			List<String> types = new ArrayList<String>();
			for (JsonElement e : array(r, "rights_type")) {
				types.add(e.getAsString());
			}
			JsonArray list = new JsonArray();
			for (int i = d.rights.size() - 1; i >= 0 && list.size() < PAGE; i--) {
				Right g = d.rights.get(i);
				if (g.time < before && types.contains(g.type) && (a.id.equals(g.host) || a.id.equals(g.guest))) {
					list.add(rightJson(c.state, d.cameras.get(g.devId), g.type, g.host, g.guest, g.inviteId, g.time));
				}
			}
			return with(Cloud.ok(), "record_list", list);
		});

		// Alarm events and messages.
		on(c, "GET", "/olivia/ipc_alarm.json", r -> {
			Account a = user(c, r);
			String dev = r.p("dev_id");
			long end = r.p("end_time") == null ? Long.MAX_VALUE : longP(r, "end_time");
			List<Alarm> found = new ArrayList<Alarm>();
			for (Alarm al : d.alarms) {
				if (al.account.equals(a.id) && al.time <= end && (dev == null || dev.equals(al.devId))
						&& typeMatches(al.type, r.p("type"))) {
					found.add(al);
				}
			}
			found.sort(Comparator.comparingLong((Alarm al) -> al.time).thenComparingLong(al -> al.id).reversed());
			JsonArray list = new JsonArray();
			for (int i = 0; i < found.size() && i < PAGE; i++) {
				list.add(alarmJson(found.get(i)));
			}
			return with(Cloud.ok(), "alarm_list", list);
		});
		on(c, "DEL", "/olivia/ipc_alarm.json", r -> {
			Account a = user(c, r);
			List<Long> ids = new ArrayList<Long>();
			for (JsonElement e : array(r, "alarm_ids")) {
				ids.add(e.getAsLong());
			}
			d.alarms.removeIf(al -> al.account.equals(a.id) && ids.contains(al.id));
			return Cloud.ok();
		});
		on(c, "PUT", "/olivia/ipc_alarm.json", r -> {
			Account a = user(c, r);
			boolean read = Boolean.parseBoolean(str(r, "read"));
			String dev = r.p("dev_id");
			List<Long> ids = new ArrayList<Long>();
			if (dev == null) {
				for (JsonElement e : array(r, "alarm_ids")) {
					ids.add(e.getAsLong());
				}
			}
			for (Alarm al : d.alarms) {
				if (al.account.equals(a.id) && (dev != null ? dev.equals(al.devId) : ids.contains(al.id))) {
					al.read = read;
				}
			}
			return Cloud.ok();
		});
		on(c, "DEL", "/olivia/user_ipc_alarm.json", r -> {
			Account a = user(c, r);
			String dev = r.p("dev_id");
			String type = r.p("alarm_type");
			d.alarms.removeIf(al -> al.account.equals(a.id) && (dev == null || dev.equals(al.devId)) && typeMatches(al.type, type));
			return Cloud.ok();
		});
		on(c, "GET", "/olivia/is_new_alarm.json", r -> {
			Account a = user(c, r);
			JsonArray list = new JsonArray();
			for (Camera cam : d.cameras.values()) {
				if (!d.canSee(cam, a.id)) {
					continue;
				}
				Alarm last = null;
				boolean unread = false;
				for (Alarm al : d.alarms) {
					if (al.account.equals(a.id) && al.devId.equals(cam.id)) {
						unread |= !al.read;
						last = last == null || al.time >= last.time ? al : last;
					}
				}
				Call call = null;
				for (Call cl : d.calls) {
					if (cl.devId.equals(cam.id) && (call == null || cl.time >= call.time)) {
						call = cl;
					}
				}
				if (last == null && call == null) {
					continue;
				}
				boolean callLast = last == null || (call != null && call.time > last.time);
				JsonObject o = with(new JsonObject(), "dev_id", cam.id);
				with(o, "alias", cam.alias);
				with(o, "icon", callLast ? null : last.imageUrl);
				with(o, "message", callLast ? "call" : last.title);
				with(o, "detail", callLast ? "call" : last.title);
				with(o, "alarm_type", callLast ? call.type : last.type);
				with(o, "last_alarm_create_time", callLast ? call.time : last.time);
				with(o, "read", !unread);
				list.add(o);
			}
			return with(Cloud.ok(), "status_list", list);
		});

		// Calls from a camera.
		on(c, "POST", "/olivia/call_result.json", r -> {
			Account a = user(c, r);
			Camera cam = access(c, r);
			cam.callAnswered = Boolean.parseBoolean(str(r, "call_result"));
			cam.callAnsweredBy = a.id;
			return Cloud.ok();
		});
		on(c, "POST", "/olivia/call_record.json", r -> {
			Account a = user(c, r);
			Camera cam = see(c, a, str(r, "caller"));
			Call cl = new Call();
			cl.id = String.valueOf(d.newId());
			cl.devId = cam.id;
			cl.receiver = r.p("call_receiver") != null ? r.p("call_receiver") : a.id;
			cl.type = intP(r, "type");
			cl.time = r.p("time") != null ? longP(r, "time") : System.currentTimeMillis();
			cl.status = Boolean.parseBoolean(r.p("status"));
			d.calls.add(cl);
			return with(Cloud.ok(), "record_id", cl.id);
		});
		on(c, "GET", "/olivia/call_record.json", r -> {
			Camera cam = access(c, r);
			int type = intP(r, "type");
			long before = r.p("time") == null ? Long.MAX_VALUE : longP(r, "time");
			List<Call> found = new ArrayList<Call>();
			for (Call cl : d.calls) {
				if (cl.devId.equals(cam.id) && cl.type == type && cl.time <= before) {
					found.add(cl);
				}
			}
			found.sort(Comparator.comparingLong((Call cl) -> cl.time).thenComparingLong(cl -> Long.parseLong(cl.id)).reversed());
			JsonArray list = new JsonArray();
			for (int i = 0; i < found.size() && i < PAGE; i++) {
				Call cl = found.get(i);
				JsonObject o = with(new JsonObject(), "record_id", cl.id);
				with(o, "alias", cam.alias);
				with(o, "caller", cl.devId);
				with(o, "time", cl.time);
				with(o, "type", cl.type);
				with(o, "call_receiver", cl.receiver);
				with(o, "status", cl.status);
				list.add(o);
			}
			return with(with(Cloud.ok(), "trace_id", cam.id + "-" + before), "call_list", list);
		});
		on(c, "DEL", "/olivia/call_record.json", r -> {
			Camera cam = access(c, r);
			int type = intP(r, "type");
			List<String> ids = new ArrayList<String>();
			for (JsonElement e : array(r, "record_ids")) {
				ids.add(e.getAsString());
			}
			d.calls.removeIf(cl -> cl.devId.equals(cam.id) && cl.type == type && (ids.isEmpty() || ids.contains(cl.id)));
			return Cloud.ok();
		});

		// Record tasks.
		on(c, "GET", "/olivia/task.json", r -> {
			Camera cam = access(c, r);
			JsonArray list = new JsonArray();
			for (JsonObject t : cam.tasks.values()) {
				list.add(t.deepCopy());
			}
			return with(Cloud.ok(), "task_list", list);
		});
		on(c, "POST", "/olivia/task.json", r -> {
			Camera cam = owned(c, r);
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			cam.tasks.put(id, task(r, cam, id));
			return with(Cloud.ok(), "task_id", id);
		});
		on(c, "PUT", "/olivia/task.json", r -> {
			Camera cam = owned(c, r);
			String id = str(r, "task_id");
			if (!cam.tasks.containsKey(id)) {
				throw new Fail(NO_TASK, "task not found");
			}
			cam.tasks.put(id, task(r, cam, id));
			return Cloud.ok();
		});
		on(c, "DEL", "/olivia/task.json", r -> {
			Camera cam = owned(c, r);
			if (cam.tasks.remove(str(r, "task_id")) == null) {
				throw new Fail(NO_TASK, "task not found");
			}
			return Cloud.ok();
		});

		// Firmware.
		on(c, "GET", "/olivia/dev_version.json", r -> {
			Camera cam = access(c, r);
			JsonObject o = with(Cloud.ok(), "version", cam.version);
			with(o, "platform", cam.platform);
			with(o, "software_id", cam.softwareId);
			return with(o, "svn_version", cam.svn);
		});
		on(c, "PUT", "/olivia/dev_update.json", r -> {
			Camera cam = online(owned(c, r));
			String url = str(r, "url");
			int svn = intP(r, "svn_version");
			Firmware fw = d.firmware.get(cam.softwareId);
			boolean good = fw != null && fw.url.equals(url) && fw.svn == svn && fw.md5.equals(r.p("md5"));
			cam.upgradeTarget = good ? fw : null;
			cam.upgradeState = DeviceState.UPGRADE_STARTED;
			return Cloud.ok();
		});
		// Version check: the app's own software_id goes to AccountApi; a camera's is answered from
		// the firmware catalogue (the app formats software_id with digit grouping, e.g. "1,001").
		on(c, "GET", "/annie/check.json", r -> {
			long softId = longP(r, "software_id");
			if (String.valueOf(softId).equals(AccountApi.APP_SOFTWARE_ID)) {
				return AccountApi.checkApp(c, r);
			}
			Firmware fw = d.firmware.get(softId);
			if (fw == null || !fw.platform.equals(r.p("platform")) || fw.svn <= intP(r, "svn_version")) {
				return Cloud.result(AccountApi.LATEST_VERSION, "already the latest version");
			}
			JsonObject data = with(new JsonObject(), "software_id", fw.softwareId);
			with(data, "svn_version", fw.svn);
			with(data, "version_name", fw.version);
			with(data, "display_version", fw.version);
			with(data, "note", fw.note);
			with(data, "download_url", fw.url);
			with(data, "md5", fw.md5);
			return with(Cloud.ok(), "data", data);
		});
		on(c, "GET", "/olivia/update_progress.json", r -> {
			Camera cam = access(c, r);
			if (cam.upgradeState == DeviceState.UPGRADE_STARTED) {
				cam.upgradeState = cam.upgradeTarget == null ? 4 : 3;
			} else if (cam.upgradeState == 3) {
				// Triggered: the camera flashes the package and comes back with the new firmware.
				cam.upgradeState = 5;
				cam.svn = cam.upgradeTarget.svn;
				cam.version = cam.upgradeTarget.version;
				cam.platform = cam.upgradeTarget.platform;
			} else if (cam.upgradeState == 5) {
				cam.upgradeState = 1;
			}
			return with(Cloud.ok(), "progress", cam.upgradeState);
		});
	}

	// ---- request helpers -------------------------------------------------------------------

	private static Account user(Cloud c, Cloud.Req r) {
		Account a = c.state.byToken(r.p("token"));
		if (a == null) {
			throw new Fail(BAD_TOKEN, "token expired");
		}
		return a;
	}

	private static Camera camera(Cloud c, Cloud.Req r) {
		Camera cam = c.state.devices.cameras.get(str(r, "dev_id"));
		if (cam == null) {
			throw new Fail(NO_DEVICE, "device not found");
		}
		return cam;
	}

	private static Camera see(Cloud c, Account a, String devId) {
		Camera cam = c.state.devices.cameras.get(devId);
		if (cam == null) {
			throw new Fail(NO_DEVICE, "device not found");
		}
		if (!c.state.devices.canSee(cam, a.id)) {
			throw new Fail(NO_RIGHT, "no right on the device");
		}
		return cam;
	}

	/** The dev_id camera, which the token's account owns or has an accepted share of. */
	private static Camera access(Cloud c, Cloud.Req r) {
		return see(c, user(c, r), str(r, "dev_id"));
	}

	private static Camera owned(Cloud c, Cloud.Req r) {
		Account a = user(c, r);
		Camera cam = camera(c, r);
		if (!a.id.equals(cam.owner)) {
			throw new Fail(NO_RIGHT, "only the owner may do this");
		}
		return cam;
	}

	private static Camera online(Camera cam) {
		if (!cam.online) {
			throw new Fail(OFFLINE, "device not online");
		}
		return cam;
	}

	private static String str(Cloud.Req r, String name) {
		String v = r.p(name);
		if (v == null || v.isEmpty()) {
			throw new Fail(NO_PARAM, name + " missing");
		}
		return v;
	}

	private static long longP(Cloud.Req r, String name) {
		try {
			return Long.parseLong(str(r, name).replace(",", ""));
		} catch (NumberFormatException e) {
			throw new Fail(NO_PARAM, name + " is not a number");
		}
	}

	private static int intP(Cloud.Req r, String name) {
		return (int) longP(r, name);
	}

	private static int range(Cloud.Req r, String name, int min, int max) {
		int v = intP(r, name);
		if (v < min || v > max) {
			throw new Fail(NO_PARAM, name + " out of range");
		}
		return v;
	}

	private static JsonArray array(Cloud.Req r, String name) {
		JsonElement e = r.body == null ? null : r.body.get(name);
		if (e == null || !e.isJsonArray()) {
			throw new Fail(NO_PARAM, name + " missing");
		}
		return e.getAsJsonArray();
	}

	/** limit "from-to" (both included). */
	private static int[] limit(Cloud.Req r) {
		String[] p = str(r, "limit").split("-");
		try {
			int[] v = {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
			if (v[0] < 0 || v[1] < v[0]) {
				throw new NumberFormatException();
			}
			return v;
		} catch (RuntimeException e) {
			throw new Fail(BAD_PATH, "bad limit");
		}
	}

	/** Alarm filter of ipc_alarm.json: 1 = alarms (every type but SD card 3 and call 7), other values exact. */
	private static boolean typeMatches(int type, String filter) {
		if (filter == null || filter.isEmpty()) {
			return true;
		}
		int f = Integer.parseInt(filter);
		return f == 1 ? type != 3 && type != 7 : type == f;
	}

	private static Account account(CloudState s, String name) {
		for (Account a : s.accounts.values()) {
			if (name != null && (name.equals(a.mobile) || name.equals(a.email) || name.equals(a.username)
					|| name.equals("USERID_" + a.id))) {
				return a;
			}
		}
		return null;
	}

	/** Recordings under /ipc-video whose name starts with prefix (e.g. "2015-03-08-"), oldest first. */
	private static List<CamFile> recordings(Camera cam, String prefix) {
		List<CamFile> l = new ArrayList<CamFile>();
		for (CamFile f : cam.files) {
			if (f.path.startsWith("/ipc-video/" + prefix)) {
				l.add(f);
			}
		}
		l.sort(Comparator.comparing((CamFile f) -> f.path));
		return l;
	}

	private static JsonObject task(Cloud.Req r, Camera cam, String id) {
		String tag = str(r, "tag");
		JsonElement e = r.body == null ? null : r.body.get("task_content");
		if (e == null || !e.isJsonObject()) {
			throw new Fail(NO_PARAM, "task_content missing");
		}
		JsonObject in = e.getAsJsonObject();
		try {
			long time = in.get("time").getAsLong();
			int len = in.get("len").getAsInt();
			String type = in.get("type").getAsString();
			boolean active = in.get("active").getAsBoolean();
			JsonArray week = in.get("week").getAsJsonArray();
			if (len < 10 || len >= 86400 || week.size() != 7 || time < 0
					|| !("loop".equals(type) || "once".equals(type))) {
				throw new IllegalArgumentException();
			}
			JsonObject content = with(new JsonObject(), "type", type);
			with(content, "task_id", id);
			with(content, "tag", tag);
			with(content, "time", time);
			with(content, "len", len);
			with(content, "active", active);
			JsonArray days = new JsonArray();
			for (JsonElement w : week) {
				days.add(w.getAsBoolean());
			}
			content.add("week", days);
			JsonObject t = with(new JsonObject(), "task_id", id);
			with(t, "dev_id", cam.id);
			with(t, "tag", tag);
			t.add("task_content", content);
			return t;
		} catch (RuntimeException bad) {
			throw new Fail(BAD_TASK, "task content invalid");
		}
	}

	// ---- JSON ------------------------------------------------------------------------------

	private static JsonObject with(JsonObject o, String key, Object v) {
		if (v instanceof JsonElement) {
			o.add(key, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(key, (Number) v);
		} else if (v instanceof Boolean) {
			o.addProperty(key, (Boolean) v);
		} else if (v != null) {
			o.addProperty(key, v.toString());
		}
		return o;
	}

	private static JsonObject device(DeviceState d, Camera cam, String account) {
		int guests = 0;
		for (Share s : d.shares) {
			if (s.devId.equals(cam.id) && "accept".equals(s.status)) {
				guests++;
			}
		}
		JsonObject o = with(new JsonObject(), "dev_id", cam.id);
		with(o, "alias", cam.alias);
		with(o, "uid", cam.uid);
		with(o, "mac", cam.mac);
		with(o, "dev_type", cam.type);
		with(o, "is_online", cam.online);
		with(o, "role_level", account.equals(cam.owner) ? 1 : 2);
		with(o, "share_num", account.equals(cam.owner) ? guests : 0);
		with(o, "soft_version", cam.version);
		return with(o, "software_ver_id", String.valueOf(cam.softwareId));
	}

	private static JsonObject fileEntry(String name, String path, long size, boolean dir, long time) {
		JsonObject o = with(new JsonObject(), "filename", name);
		with(o, "path", path);
		with(o, "size", size);
		with(o, "isdir", dir ? 1 : 0);
		with(o, "category", dir ? "dir" : "file");
		with(o, "ctime", time);
		return with(o, "mtime", time);
	}

	private static JsonObject userJson(Account a, String status, String role) {
		JsonObject o = with(new JsonObject(), "profile_id", a.id);
		with(o, "user_name", a.nickName != null ? a.nickName : a.username);
		with(o, "mobile", a.mobile);
		with(o, "email", a.email);
		with(o, "user_logo", a.head);
		with(o, "status", status);
		return with(o, "role_level", role);
	}

	/** An invite or rights-log entry (InviteInfo's fields); mobile/email are the host's. */
	private static JsonObject rightJson(CloudState s, Camera cam, String status, String hostId, String guestId, long inviteId, long time) {
		Account host = hostId == null ? null : s.accounts.get(hostId);
		Account guest = guestId == null ? null : s.accounts.get(guestId);
		JsonObject o = with(new JsonObject(), "invite_id", inviteId);
		with(o, "create_time", time);
		with(o, "dev_id", cam.id);
		with(o, "dev_type", cam.type);
		with(o, "status", status);
		if (host != null) {
			with(o, "host_name", host.nickName);
			with(o, "host_head", host.head);
			with(o, "host_mobile", host.mobile);
			with(o, "mobile", host.mobile);
			with(o, "email", host.email);
		}
		if (guest != null) {
			with(o, "guest_name", guest.nickName);
			with(o, "guest_head", guest.head);
			with(o, "guest_mobile", guest.mobile);
		}
		JsonObject dev = with(new JsonObject(), "dev_id", cam.id);
		with(dev, "alias", cam.alias);
		with(dev, "dev_type", cam.type);
		return with(o, "dev_info", dev);
	}

	private static JsonObject alarmJson(Alarm al) {
		JsonObject o = with(new JsonObject(), "alarm_id", al.id);
		with(o, "dev_id", al.devId);
		with(o, "title", al.title);
		with(o, "image_url", al.imageUrl);
		with(o, "video_url", al.videoUrl);
		with(o, "read", al.read);
		with(o, "alarm_type", al.type);
		with(o, "upload_status", al.videoUrl != null);
		with(o, "create_time", al.time);
		return with(o, "record_id", al.recordId);
	}

	// ---- binding (the camera's part) and seeding ---------------------------------------------

	/**
	 * Binds a camera to the account named by mobile, email, user name or "USERID_<account id>" (what
	 * third-party and user-name logins send), as the camera does when
	 * the app's TCP dev_owner ADD reaches it (also POST /olivia/dev_owner.json {dev_id, mobile|email}).
	 * Replies "0", or 10020031 with "owner" when another account owns it.
	 */
	public static JsonObject bind(Cloud c, String devId, String accountName) {
		DeviceState d = c.state.devices;
		Camera cam = d.cameras.get(devId);
		Account a = account(c.state, accountName);
		if (cam == null) {
			return Cloud.result(NO_DEVICE, "device not found");
		}
		if (a == null) {
			return Cloud.result(NO_USER, "user not found");
		}
		if (cam.owner != null && !cam.owner.equals(a.id)) {
			Account o = c.state.accounts.get(cam.owner);
			return with(Cloud.result(HAS_OWNER, "device already has an owner"), "owner",
					o.mobile != null ? o.mobile : o.email != null ? o.email : o.username);
		}
		if (cam.owner == null) {
			d.dropAccess(cam, a.id);
			cam.owner = a.id;
			d.log("owner_bind", cam, null, 0);
		}
		return Cloud.ok();
	}

	/** Registers a camera with the cloud; ownerAccountId null leaves it unbound (to be bound by the camera). */
	public static Camera addCamera(Cloud c, String ownerAccountId, String devId, String alias, boolean online) {
		synchronized (c.state) {
			Camera cam = new Camera();
			cam.id = devId;
			cam.alias = alias;
			cam.online = online;
			cam.owner = ownerAccountId;
			cam.uid = devId.substring(0, Math.min(20, devId.length())).toUpperCase();
			int h = devId.hashCode();
			cam.mac = String.format("02:00:%02X:%02X:%02X:%02X", (h >> 24) & 255, (h >> 16) & 255, (h >> 8) & 255, h & 255);
			c.state.devices.cameras.put(devId, cam);
			return cam;
		}
	}

	/** Shares a camera with an account: a pending invite, or an accepted share. */
	public static Share shareCamera(Cloud c, String devId, String guestAccountId, boolean accepted) {
		synchronized (c.state) {
			DeviceState d = c.state.devices;
			Share s = new Share();
			s.inviteId = d.newId();
			s.devId = devId;
			s.guest = guestAccountId;
			s.status = accepted ? "accept" : "accredit";
			s.time = System.currentTimeMillis();
			d.shares.add(s);
			return s;
		}
	}

	/**
	 * An alarm event of a camera (type 1 motion, 2 cover, 3 SD card, 4 RIP), one copy for each
	 * account that sees the camera. The video (mp4) and picture, when given, are served by the
	 * cloud at the event's video_url / image_url.
	 */
	public static List<Alarm> addAlarm(Cloud c, String devId, int type, String title, byte[] video, byte[] image) {
		synchronized (c.state) {
			DeviceState d = c.state.devices;
			long media = d.newId();
			String videoUrl = video == null ? null : serve(c, "/media/" + media + ".mp4", video, "video/mp4");
			String imageUrl = image == null ? null : serve(c, "/media/" + media + ".jpg", image, "image/jpeg");
			List<Alarm> made = new ArrayList<Alarm>();
			for (String account : d.users(d.cameras.get(devId))) {
				Alarm al = new Alarm();
				al.id = d.newId();
				al.devId = devId;
				al.account = account;
				al.type = type;
				al.title = title;
				al.videoUrl = videoUrl;
				al.imageUrl = imageUrl;
				al.recordId = String.valueOf(media);
				al.time = System.currentTimeMillis();
				d.alarms.add(al);
				made.add(al);
			}
			return made;
		}
	}

	private static String serve(Cloud c, String path, byte[] data, String type) {
		c.on("GET", path, req -> req.raw(data, type));
		return c.url() + path;
	}

	/** A file on a camera's card, e.g. "/ipc-video/2015-03-08-14-25-30-60.mp4" (a recording of 60 s). */
	public static CamFile addFile(Cloud c, String devId, String path, byte[] data) {
		synchronized (c.state) {
			CamFile f = new CamFile();
			f.path = path;
			f.data = data;
			f.time = System.currentTimeMillis();
			c.state.devices.cameras.get(devId).files.add(f);
			return f;
		}
	}

	/** Puts a firmware package in the catalogue as the newest one of its software_id. */
	public static Firmware addFirmware(Cloud c, long softwareId, String platform, int svn, String version, String url, String md5, String note) {
		synchronized (c.state) {
			Firmware f = new Firmware();
			f.softwareId = softwareId;
			f.platform = platform;
			f.svn = svn;
			f.version = version;
			f.url = url;
			f.md5 = md5;
			f.note = note;
			c.state.devices.firmware.put(softwareId, f);
			return f;
		}
	}
}
