package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the account side of the vendor's cloud (victoria: accounts, tokens, codes, bindings;
 * olivia: profile, user search; annie: push, feedback, app version) and for its avatar CDN
 * (uploadAvatar.do and the files it serves). Codes that should reach a phone or a mailbox are kept
 * in {@link CloudState#codes} as "<type>:<mobile or email>".
 */
public final class AccountApi {

	static final String USER_NOT_EXIST = "10020001";
	static final String PWD_NOT_MATCH = "10020002";
	static final String ACCOUNT_REGISTERED = "10020003";
	static final String MOBILE_REGISTERED = "10020004";
	static final String PARAM_MISSED = "10020005";
	static final String TOKEN_INVALID = "10020006";
	static final String PROFILE_EXISTS = "10020084";
	static final String EMAIL_NOT_ACTIVE = "10320102";
	static final String CODE_WRONG = "10320201";
	static final String ALREADY_BOUND = "10320601";
	static final String NOT_BOUND = "10320607";
	static final String UNBIND_REFUSED = "10320608";
	static final String LATEST_VERSION = "10520101";
	static final String UNKNOWN_SOFTWARE = "10520102";
	static final String NO_PROFILE = "10920802";

	/** software_id of this app in check.json, push_info.json and opinion.json. */
	static final String APP_SOFTWARE_ID = "18";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicInteger AVATARS = new AtomicInteger();

	private AccountApi() {
	}

	static void register(Cloud c) {
		CloudState s = c.state;
		c.on("GET", "/victoria/token.json", r -> login(s, r));
		c.on("DEL", "/victoria/token.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			s.tokens.remove(r.p("token"));
			return Cloud.ok();
		});
		c.on("GET", "/victoria/third_token.json", r -> {
			CloudState.Account a = byThird(s, r.p("third_name"), r.p("open_id"));
			return a == null ? fail(USER_NOT_EXIST, "user does not exist") : tokenReply(s, a);
		});
		c.on("POST", "/victoria/third_account.json", r -> {
			String name = r.p("third_name");
			String openId = r.p("open_id");
			if (empty(name) || empty(openId)) {
				return fail(PARAM_MISSED, "third_name and open_id are required");
			}
			if (byThird(s, name, openId) != null) {
				return fail(ACCOUNT_REGISTERED, "account already registered");
			}
			newAccount(s).third.put(name, openId);
			return Cloud.ok();
		});
		c.on("GET", "/victoria/mobile_code.json", r -> sendCode(s, r.p("type"), r.p("mobile"), false));
		c.on("GET", "/victoria/email_code.json", r -> sendCode(s, r.p("type"), r.p("email"), true));
		c.on("POST", "/victoria/register.json", r -> {
			String mobile = r.p("mobile");
			if (empty(mobile) || empty(r.p("pwd"))) {
				return fail(PARAM_MISSED, "mobile and pwd are required");
			}
			if (find(s, "mobile", mobile) != null) {
				return fail(MOBILE_REGISTERED, "mobile already registered");
			}
			if (!useCode(s, "registration", mobile, r.p("code"))) {
				return fail(CODE_WRONG, "verification code wrong");
			}
			CloudState.Account a = newAccount(s);
			a.mobile = mobile;
			a.pwd = r.p("pwd");
			return Cloud.ok();
		});
		c.on("GET", "/victoria/email_active_link.json", r -> emailLink(c, r));
		c.on("GET", "/penny/email_active.json", r -> {
			String type = r.p("type");
			String email = r.p("email");
			String sent = s.codes.get(type + ":" + email);
			if (sent == null || !sent.equals(link(c, type, email, r.p("code"), r.p("account_id")))) {
				return fail(CODE_WRONG, "link invalid or used");
			}
			return applyLink(s, type, email, r.p("account_id"));
		});
		c.on("POST", "/victoria/forgetpwd.json", r -> {
			boolean byEmail = r.p("email") != null;
			String name = byEmail ? r.p("email") : r.p("mobile");
			CloudState.Account a = find(s, byEmail ? "email" : "mobile", name);
			if (a == null) {
				return fail(USER_NOT_EXIST, "user does not exist");
			}
			if (empty(r.p("new_pwd"))) {
				return fail(PARAM_MISSED, "new_pwd is required");
			}
			if (!useCode(s, "forgetpwd", name, r.p("code"))) {
				return fail(CODE_WRONG, "verification code wrong");
			}
			a.pwd = r.p("new_pwd");
			return Cloud.ok();
		});
		c.on("PUT", "/victoria/updatepwd.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (a.pwd == null || !a.pwd.equals(r.p("pwd"))) {
				return fail(PWD_NOT_MATCH, "old password is incorrect");
			}
			a.pwd = r.p("new_pwd");
			return Cloud.ok();
		});
		c.on("GET", "/victoria/account_info.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			JsonArray list = new JsonArray();
			addBind(list, "mobile", a.mobile);
			addBind(list, "email", a.email);
			addBind(list, "username", a.username);
			for (Map.Entry<String, String> e : a.third.entrySet()) {
				addBind(list, e.getKey(), e.getValue());
			}
			JsonObject o = Cloud.ok();
			o.add("account_list", list);
			return o;
		});
		c.on("POST", "/victoria/account_bind.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			String mobile = r.p("mobile");
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (find(s, "mobile", mobile) != null) {
				return fail(ALREADY_BOUND, "mobile already bound");
			}
			if (!useCode(s, "modifysecond", mobile, r.p("code"))) {
				return fail(CODE_WRONG, "verification code wrong");
			}
			a.mobile = mobile;
			return Cloud.ok();
		});
		c.on("DEL", "/victoria/account_bind.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			String key = thirdKey(a, r.p("third_name"));
			if (key == null || !a.third.get(key).equals(r.p("open_id"))) {
				return fail(NOT_BOUND, "account not bound");
			}
			boolean passwordLogin = a.pwd != null && (a.mobile != null || a.email != null || a.username != null);
			if (!passwordLogin && a.third.size() == 1) {
				return fail(UNBIND_REFUSED, "the only way to log in cannot be unbound");
			}
			a.third.remove(key);
			return Cloud.ok();
		});
		c.on("GET", "/victoria/modify_first.json", r -> {
			boolean byEmail = r.p("email") != null;
			String name = byEmail ? r.p("email") : r.p("mobile");
			if (find(s, byEmail ? "email" : "mobile", name) == null) {
				return fail(USER_NOT_EXIST, "user does not exist");
			}
			// The code stays valid: update_account.json sends it again as first_code.
			if (r.p("code") == null || !r.p("code").equals(s.codes.get("modifyfirst:" + name))) {
				return fail(CODE_WRONG, "verification code wrong");
			}
			return Cloud.ok();
		});
		c.on("PUT", "/victoria/update_account.json", r -> {
			String old = r.p("account");
			String mobile = r.p("mobile");
			CloudState.Account a = find(s, "mobile", old);
			if (a == null) {
				return fail(USER_NOT_EXIST, "user does not exist");
			}
			if (find(s, "mobile", mobile) != null) {
				return fail(ALREADY_BOUND, "mobile already bound");
			}
			if (r.p("first_code") == null || !r.p("first_code").equals(s.codes.get("modifyfirst:" + old))
					|| !useCode(s, "modifysecond", mobile, r.p("code"))) {
				return fail(CODE_WRONG, "verification code wrong");
			}
			s.codes.remove("modifyfirst:" + old);
			a.mobile = mobile;
			return Cloud.ok();
		});
		c.on("POST", "/victoria/bind_third_account.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			String name = r.p("third_name");
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if ("username".equals(name)) {
				String username = r.p("username");
				if (empty(username)) {
					return fail(PARAM_MISSED, "username is required");
				}
				CloudState.Account other = find(s, "username", username);
				if (other != null && other != a) {
					return fail(ACCOUNT_REGISTERED, "user name already registered");
				}
				a.username = username;
				return Cloud.ok();
			}
			String openId = r.p("open_id");
			if (empty(name) || empty(openId)) {
				return fail(PARAM_MISSED, "third_name and open_id are required");
			}
			if (byThird(s, name, openId) != null) {
				return fail(ALREADY_BOUND, "third account already bound");
			}
			String key = thirdKey(a, name);
			a.third.remove(key);
			a.third.put(name, openId);
			return Cloud.ok();
		});
		c.on("GET", "/olivia/profile.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (a.nickName == null && a.head == null) {
				return fail(NO_PROFILE, "no profile");
			}
			JsonObject o = Cloud.ok();
			o.addProperty("nick_name", a.nickName);
			o.addProperty("head", a.head);
			o.addProperty("gender", a.gender);
			return o;
		});
		c.on("POST", "/olivia/profile.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			// A profile exists once it was added or one of its fields was set.
			if (a.nickName != null || a.head != null) {
				return fail(PROFILE_EXISTS, "profile already added");
			}
			String nick = nick(r);
			a.nickName = nick == null ? "" : nick;
			return Cloud.ok();
		});
		c.on("PUT", "/olivia/profile.json", r -> {
			CloudState.Account a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (nick(r) != null) {
				a.nickName = nick(r);
			}
			if (r.p("gender") != null) {
				a.gender = Integer.parseInt(r.p("gender"));
			}
			if (r.p("head") != null) {
				a.head = r.p("head");
			}
			return Cloud.ok();
		});
		c.on("GET", "/olivia/find_user.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			String account = r.p("account");
			JsonArray list = new JsonArray();
			for (CloudState.Account a : s.accounts.values()) {
				if (a.active && account != null
						&& (account.equals(a.mobile) || account.equals(a.email) || account.equals(a.username))) {
					list.add(userEntry(a));
				}
			}
			JsonObject o = Cloud.ok();
			o.add("registered_user_list", list);
			return o;
		});
		c.on("POST", "/olivia/registered_user.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			boolean byEmail = r.body != null && r.body.has("email");
			JsonElement asked = r.body == null ? null : r.body.get(byEmail ? "email" : "mobile");
			if (asked == null || !asked.isJsonArray()) {
				return fail(PARAM_MISSED, "mobile or email list is required");
			}
			JsonArray list = new JsonArray();
			for (CloudState.Account a : s.accounts.values()) {
				String value = byEmail ? a.email : a.mobile;
				if (a.active && value != null && asked.getAsJsonArray().contains(new JsonPrimitive(value))) {
					list.add(userEntry(a));
				}
			}
			JsonObject o = Cloud.ok();
			o.add("registered_user_list", list);
			return o;
		});
		c.on("POST", "/annie/push_info.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (empty(r.p("client_id"))) {
				return fail(PARAM_MISSED, "client_id is required");
			}
			s.push.put(r.p("token"), r.p("client_id"));
			return Cloud.ok();
		});
		c.on("DEL", "/annie/push_info.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			s.push.remove(r.p("token"));
			return Cloud.ok();
		});
		c.on("POST", "/annie/opinion.json", r -> {
			if (s.byToken(r.p("token")) == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (empty(r.p("content"))) {
				return fail(PARAM_MISSED, "content is required");
			}
			s.feedback.add(r.p("content"));
			return Cloud.ok();
		});
		c.on("GET", "/annie/check.json", r -> checkApp(c, r));
		c.on("POST", "/uploadAvatar.do", r -> uploadAvatar(c, r));
	}

	// ---- seeding (tests and the run) ----

	/** Adds an active account; any of mobile, email, username may be null. pwdHash as the app sends it. */
	public static CloudState.Account addAccount(Cloud c, String mobile, String email, String username, String pwdHash) {
		synchronized (c.state) {
			CloudState.Account a = newAccount(c.state);
			a.mobile = mobile;
			a.email = email;
			a.username = username;
			a.pwd = pwdHash;
			return a;
		}
	}

	/** Issues a login token for the account, as a login does. */
	public static String issueToken(Cloud c, CloudState.Account a) {
		synchronized (c.state) {
			return newToken(c.state, a);
		}
	}

	/**
	 * Follows the activation link last mailed to email for type (registration, modifyfirst,
	 * modifysecond), like a click in the mail. False when no link is pending.
	 */
	public static boolean followEmailLink(Cloud c, String type, String email) {
		synchronized (c.state) {
			String link = c.state.codes.get(type + ":" + email);
			if (link == null) {
				return false;
			}
			int i = link.indexOf("&account_id=");
			String accountId = i < 0 ? null : link.substring(i + "&account_id=".length());
			return "0".equals(applyLink(c.state, type, email, accountId).get("result_code").getAsString());
		}
	}

	// ---- handlers ----

	private static JsonObject login(CloudState s, Cloud.Req r) {
		String field = r.p("email") != null ? "email" : r.p("mobile") != null ? "mobile" : "username";
		CloudState.Account a = find(s, field, r.p(field));
		if (a == null) {
			return fail(USER_NOT_EXIST, "user does not exist");
		}
		if (a.pwd == null || !a.pwd.equals(r.p("pwd"))) {
			return fail(PWD_NOT_MATCH, "account or password is incorrect");
		}
		if (!a.active) {
			return fail(EMAIL_NOT_ACTIVE, "email not activated");
		}
		return tokenReply(s, a);
	}

	private static String newToken(CloudState s, CloudState.Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, a.id);
		return token;
	}

	private static JsonObject tokenReply(CloudState s, CloudState.Account a) {
		JsonObject o = Cloud.ok();
		o.addProperty("token", newToken(s, a));
		o.addProperty("account_id", a.id);
		return o;
	}

	/** SMS (mobile_code.json) or email (email_code.json) code for a registration, reset or change. */
	private static JsonObject sendCode(CloudState s, String type, String to, boolean email) {
		if (empty(to) || type == null) {
			return fail(PARAM_MISSED, "account and type are required");
		}
		CloudState.Account owner = find(s, email ? "email" : "mobile", to);
		switch (type) {
		case "registration":
			if (owner != null) {
				return fail(email ? ACCOUNT_REGISTERED : MOBILE_REGISTERED, "already registered");
			}
			break;
		case "forgetpwd":
		case "modifyfirst":
			if (owner == null) {
				return fail(USER_NOT_EXIST, "user does not exist");
			}
			break;
		case "modifysecond":
			if (owner != null) {
				return fail(ALREADY_BOUND, "already bound");
			}
			break;
		default:
			return fail(PARAM_MISSED, "unknown type");
		}
		s.codes.put(type + ":" + to, String.format("%06d", RANDOM.nextInt(1000000)));
		return Cloud.ok();
	}

	/** email_active_link.json: registration (with pwd) or binding/changing the email of a token's account. */
	private static JsonObject emailLink(Cloud c, Cloud.Req r) {
		CloudState s = c.state;
		String type = r.p("type");
		String email = r.p("email");
		if (empty(email) || type == null) {
			return fail(PARAM_MISSED, "email and type are required");
		}
		CloudState.Account owner = find(s, "email", email);
		CloudState.Account a;
		if ("registration".equals(type)) {
			if (empty(r.p("pwd"))) {
				return fail(PARAM_MISSED, "pwd is required");
			}
			if (owner != null && owner.active) {
				return fail(ACCOUNT_REGISTERED, "email already registered");
			}
			a = owner != null ? owner : newAccount(s);
			a.email = email;
			a.pwd = r.p("pwd");
			a.active = false;
		} else if ("modifyfirst".equals(type) || "modifysecond".equals(type)) {
			a = s.byToken(r.p("token"));
			if (a == null) {
				return fail(TOKEN_INVALID, "token invalid");
			}
			if (owner != null) {
				return fail(ALREADY_BOUND, "email already bound");
			}
		} else {
			return fail(PARAM_MISSED, "unknown type");
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		s.codes.put(type + ":" + email, link(c, type, email, code, a.id));
		return Cloud.ok();
	}

	private static String link(Cloud c, String type, String email, String code, String accountId) {
		return c.url() + "/penny/email_active.json?type=" + enc(type) + "&email=" + enc(email)
				+ "&code=" + enc(code) + "&account_id=" + enc(accountId);
	}

	/** What following an activation link does: activates the account, or binds the email to it. */
	private static JsonObject applyLink(CloudState s, String type, String email, String accountId) {
		CloudState.Account a = accountId == null ? null : s.accounts.get(accountId);
		if (a == null) {
			return fail(USER_NOT_EXIST, "user does not exist");
		}
		CloudState.Account owner = find(s, "email", email);
		if (owner != null && owner != a) {
			return fail(ALREADY_BOUND, "email already bound");
		}
		if ("registration".equals(type)) {
			a.active = true;
		} else {
			a.email = email;
		}
		s.codes.remove(type + ":" + email);
		return Cloud.ok();
	}

	/** annie/check.json for this app: a newer version when state.appVersion is above svn_version. */
	public static JsonObject checkApp(Cloud c, Cloud.Req r) {
		if (!APP_SOFTWARE_ID.equals(r.p("software_id"))) {
			return fail(UNKNOWN_SOFTWARE, "unknown software_id");
		}
		int have = Integer.parseInt(r.p("svn_version"));
		int latest = c.state.appVersion;
		if (latest <= have) {
			return fail(LATEST_VERSION, "already the latest version");
		}
		JsonObject data = new JsonObject();
		data.addProperty("software_id", Long.parseLong(APP_SOFTWARE_ID));
		data.addProperty("svn_version", latest);
		data.addProperty("version_name", String.valueOf(latest));
		data.addProperty("display_version", String.valueOf(latest));
		data.addProperty("note", "Version " + latest);
		data.addProperty("download_url", c.url() + "/annie/IVYCamera-" + latest + ".apk");
		JsonObject o = Cloud.ok();
		o.add("data", data);
		return o;
	}

	/** uploadAvatar.do?access_token=: multipart part "avatar"; the file is then served at the URL returned. */
	private static JsonObject uploadAvatar(Cloud c, Cloud.Req r) {
		CloudState.Account a = c.state.byToken(r.p("access_token"));
		if (a == null) {
			return fail(TOKEN_INVALID, "token invalid");
		}
		byte[] image = avatarPart(r);
		if (image == null) {
			return fail(PARAM_MISSED, "avatar part missing");
		}
		String path = "/avatar/" + a.id + "-" + AVATARS.incrementAndGet() + ".jpg";
		String type = image.length > 1 && (image[0] & 0xff) == 0x89 && image[1] == 'P' ? "image/png" : "image/jpeg";
		c.on("GET", path, get -> get.raw(image, type));
		JsonObject data = new JsonObject();
		data.addProperty("file_path", c.url() + path);
		JsonObject o = Cloud.ok();
		o.add("data", data);
		return o;
	}

	/** The bytes of the form-data part named "avatar", or null. */
	private static byte[] avatarPart(Cloud.Req r) {
		String type = r.contentType == null ? "" : r.contentType;
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] delim = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.bytes;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			if (headEnd < 0) {
				return null;
			}
			String head = new String(body, at, headEnd - at, StandardCharsets.ISO_8859_1);
			int next = indexOf(body, delim, headEnd);
			if (next < 0) {
				return null;
			}
			if (head.contains("name=\"avatar\"")) {
				int end = next - 2; // the CRLF before the next delimiter
				byte[] out = new byte[Math.max(0, end - headEnd - 4)];
				System.arraycopy(body, headEnd + 4, out, 0, out.length);
				return out;
			}
			at = next;
		}
		return null;
	}

	// ---- lookups and small helpers ----

	private static CloudState.Account find(CloudState s, String field, String value) {
		if (value == null) {
			return null;
		}
		for (CloudState.Account a : s.accounts.values()) {
			String v = "mobile".equals(field) ? a.mobile : "email".equals(field) ? a.email : a.username;
			if (value.equals(v)) {
				return a;
			}
		}
		return null;
	}

	private static CloudState.Account byThird(CloudState s, String name, String openId) {
		for (CloudState.Account a : s.accounts.values()) {
			String key = thirdKey(a, name);
			if (key != null && a.third.get(key).equals(openId)) {
				return a;
			}
		}
		return null;
	}

	/** The key under which the account holds the third account name ("QQ", "WeChat", "Weibo_sina"), or null. */
	private static String thirdKey(CloudState.Account a, String name) {
		return name != null && a.third.containsKey(name) ? name : null;
	}

	private static CloudState.Account newAccount(CloudState s) {
		int n = 10001 + s.accounts.size();
		while (s.accounts.containsKey(String.valueOf(n))) {
			n++;
		}
		CloudState.Account a = new CloudState.Account();
		a.id = String.valueOf(n);
		s.accounts.put(a.id, a);
		return a;
	}

	/** Checks a code sent for type to the mobile or email, and uses it up. */
	private static boolean useCode(CloudState s, String type, String to, String code) {
		if (code == null || !code.equals(s.codes.get(type + ":" + to))) {
			return false;
		}
		s.codes.remove(type + ":" + to);
		return true;
	}

	private static JsonObject userEntry(CloudState.Account a) {
		JsonObject u = new JsonObject();
		u.addProperty("profile_id", a.id);
		u.addProperty("nick_name", displayName(a));
		u.addProperty("mobile", a.mobile);
		u.addProperty("photoUrl", a.head);
		u.addProperty("gender", a.gender);
		return u;
	}

	/** The name others see: nick name, else user name, mobile or email. */
	public static String displayName(CloudState.Account a) {
		return !empty(a.nickName) ? a.nickName : a.username != null ? a.username : a.mobile != null ? a.mobile : a.email;
	}

	private static void addBind(JsonArray list, String type, String account) {
		if (account != null) {
			JsonObject o = new JsonObject();
			o.addProperty("third_name", type);
			o.addProperty("login_account", account);
			list.add(o);
		}
	}

	private static String nick(Cloud.Req r) {
		return r.p("nick_name") != null ? r.p("nick_name") : r.p("nickname");
	}

	private static JsonObject fail(String code, String msg) {
		return Cloud.result(code, msg);
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	private static String enc(String v) {
		return URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
