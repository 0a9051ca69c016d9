package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The cloud stand-in's in-memory state. Handlers read and change it under the Cloud's lock. */
public final class CloudState {

	/** An account. Keyed in {@link #accounts} by account id. */
	public static final class Account {
		public String id;
		public String mobile;
		public String email;
		public String username;
		public String pwd;
		public boolean active = true;
		public String nickName;
		public String head;
		public int gender;
		/** third_name -> open_id of bound third-party accounts. */
		public final Map<String, String> third = new LinkedHashMap<String, String>();
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** token -> account id. */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** "<type>:<mobile or email>" -> the code last sent (SMS or email). Tests and the run read it. */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Feedback texts received. */
	public final List<String> feedback = new ArrayList<String>();
	/** Push registrations: token -> client_id. */
	public final Map<String, String> push = new LinkedHashMap<String, String>();
	/** The newest app version code the cloud offers (svn_version above it means none newer). */
	public int appVersion = 0;
	/** Cameras and everything about them (DeviceApi). */
	public final DeviceState devices = new DeviceState();

	/** The account a token belongs to, or null. */
	public Account byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}
}
