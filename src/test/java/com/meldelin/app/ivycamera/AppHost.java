package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meldelin.app.ivycamera.entity.AccountInfo;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.util.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.AccountApi;
import standin.CloudState;

/** Does the host's part for tests and the run: starts what the app asks Android to start. */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run what is due within the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's threads work for the given real time. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the app as its launcher icon does and follows it to the first MainActivity. */
	public static Activity launch() {
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		created.add(launcher);
		idle(2100);
		return follow(launcher.get());
	}

	/** Creates the activity that the app started last (from the given one or from the application). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = from != null ? shadowOf(from).getNextStartedActivity() : null;
		if (next == null) {
			next = shadowOf(app()).getNextStartedActivity();
		}
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
			created.add(c);
			idle(0);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Activities created by launch() and follow(), for start() to end. */
	private static final List<ActivityController<?>> created = new ArrayList<ActivityController<?>>();

	/**
	 * The app started anew after its first launch with no one signed in (LoginPage). Activities
	 * an earlier start of this test left are destroyed first, so they no longer answer the cloud.
	 */
	public static Activity start() {
		for (ActivityController<?> c : created) {
			if (c.get().getApplication() == app() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		created.clear();
		MySharedPreference.getInstance().setIsFirst(false);
		MySharedPreference.getInstance().setStringValue("user_login_token", "");
		return launch();
	}

	/** What a password login leaves stored on the phone: the app starts signed in with this account. */
	public static CloudState.Account signIn(CloudState.Account a) {
		MySharedPreference p = MySharedPreference.getInstance();
		p.setIsFirst(false);
		p.setStringValue("user_login_token", AccountApi.issueToken(TestApp.cloud(), a));
		p.setStringValue("account_id", a.id);
		p.setStringValue("user_name", a.mobile);
		p.setStringValue("user_name2", a.mobile);
		p.setStringValue("account", a.mobile);
		p.setIntValue("login_way", AccountInfo.LOGIN_WAY_PHONE);
		return a;
	}

	/** An account on the cloud stand-in (each test its own: the cloud lives as long as the JVM). */
	public static CloudState.Account account(String mobile, String email, String username, String pwd) {
		return AccountApi.addAccount(TestApp.cloud(), mobile, email, username, DigestUtils.encryptPassword(pwd, "cloud"));
	}

	/** Types name and password on LoginPage and logs in; returns the HomePage activity. */
	public static Activity login(Activity loginPage, String name, String pwd) {
		((EditText) loginPage.findViewById(R.id.login_name)).setText(name);
		((EditText) loginPage.findViewById(R.id.login_pwd)).setText(pwd);
		loginPage.findViewById(R.id.login_login).performClick();
		Activity home = next(loginPage);
		assertEquals(HomePage.class, page(home).getClass());
		return home;
	}

	/** Waits until the activity (or the app) started another one, and creates it as Android would. */
	public static Activity next(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null || shadowOf(app()).peekNextStartedActivity() != null,
				"a started activity");
		return follow(from);
	}

	/** Opens the activity that from started, pausing and stopping from as Android does. */
	public static Activity open(Activity from) {
		Instrumentation in = instrumentation();
		in.callActivityOnPause(from);
		Activity next = next(from);
		in.callActivityOnStop(from);
		return next;
	}

	/** Clicks a view, lets the cloud answer, opens the page the click started and lets it load. */
	public static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		settle(from);
		return settle(open(from));
	}

	/** Comes back to an activity after the one on top of it finished. */
	public static void back(Activity to) {
		Instrumentation in = instrumentation();
		in.callActivityOnRestart(to);
		in.callActivityOnStart(to);
		in.callActivityOnResume(to);
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** Runs the main looper (letting the app's threads work) until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier cond) {
		until(cond, 10000, "the condition");
	}

	public static void until(BooleanSupplier cond, long ms) {
		until(cond, ms, "the condition");
	}

	public static void until(BooleanSupplier cond, String what) {
		until(cond, 10000, what);
	}

	public static void until(BooleanSupplier cond, long ms, String what) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(50);
			sleep(20);
		}
	}

	/** Runs the main looper and lets the app's threads work for the given real time. */
	public static void pass(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(20)) {
			idle(50);
		}
	}

	/** Lets the cloud's replies arrive and be handled (Volley delivers them on the main looper): until no request is open. */
	public static Activity settle(Activity a) {
		for (int i = 0; i < 10 || (pendingRequests() > 0 && i < 400); i++) {
			idle(50);
			sleep(20);
		}
		return a;
	}

	private static int pendingRequests() {
		try {
			Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
			f.setAccessible(true);
			Object set = f.get(HttpUtils.getInstance().getVolleyRequestQueue());
			synchronized (set) {
				return ((Set<?>) set).size();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Services created so far: as on Android, a started service stays (until it stops itself). */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static Application servicesOf;
	private static int startId;

	/** Runs the services that the app started, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		if (servicesOf != app()) {
			services.clear();
			servicesOf = app();
		}
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				String name = resolveService(i);
				ServiceController<? extends Service> c = services.get(name);
				if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
					services.put(name, c);
				}
				c.withIntent(i).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static String resolveService(Intent i) {
		if (i.getComponent() != null) {
			return i.getComponent().getClassName();
		}
		return app().getPackageManager().resolveService(i, 0).serviceInfo.name;
	}

	/** The page that a MainActivity shows. */
	public static Page page(Activity main) {
		try {
			Field f = MainActivity.class.getDeclaredField("mLayer");
			f.setAccessible(true);
			Object layer = f.get(main);
			Field p = Layer.class.getDeclaredField("mPage");
			p.setAccessible(true);
			return (Page) p.get(layer);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible text views, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file (native graphics mode). */
	public static void screenshot(Activity a, File png) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** A provider of the host's that only answers queries (and calls). */
	public abstract static class HostProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Android's media provider as far as the avatar needs it (registered by TestApp): a file scanned
	 * (scan_file: by the media scanner, or as a file URI leaving for the camera) gets a content URI,
	 * whose query gives the file's path (DATA).
	 */
	public static class MediaStandin extends HostProvider {
		private final List<String> files = new ArrayList<String>();

		@Override
		public synchronized Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				files.add(arg);
				out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
			}
			return out;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{files.get((int) ContentUris.parseId(uri) - 1)});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
