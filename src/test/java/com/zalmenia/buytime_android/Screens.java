package com.zalmenia.buytime_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Test helpers: drives screens as a user does, against the replacement server in stubs/server. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Starts the server (once per JVM) and gives the test a fresh event bus and double-tap guard, as a
	 * fresh process has: Robolectric never destroys the screens of earlier tests, so they would stay
	 * subscribed, and the guard (Utils.isFastClick) would still hold an earlier test's last tap.
	 */
	public static void server() {
		StubServer.start();
		try {
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		passTapGuard();
	}

	/** Lets the next tap through the app's double-tap guard (Utils.isFastClick ignores taps within 800 ms). */
	public static void passTapGuard() {
		try {
			Field lastTap = Utils.class.getDeclaredField("lastClickTime");
			lastTap.setAccessible(true);
			lastTap.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for the given time (animations, posted work). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (server replies arrive on it); fails after 8 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the screen that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		return (T) open(intent);
	}

	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent() != null ? intent.getComponent()
					.getClassName() : resolve(intent)).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static String resolve(Intent intent) {
		return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
	}

	/** Registers a user on the server and stores the login as LoginFragment does; returns the user id. */
	public static String signIn(String phone, String password) {
		post("User/regist", "phone", phone, "password", password);
		JSONObject login = post("User/login", "account", phone, "password", password);
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
					.putString("userName", phone).putString("userPassWord", "")
					.putString("userId", login.getString("userId")).putString("userToken", login.getString("rongToken"))
					.putString("realName", login.getString("realName")).putString("iconURL", login.getString("iconURL"))
					.commit();
			return login.getString("userId");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the server directly (for setting up data): GET when no form fields are given, else a form POST. */
	public static JSONObject post(String action, String... form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/api/" + action
					+ (action.contains("/token/") ? "" : "/token/test")).openConnection();
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.length; i += 2)
					body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(form[i + 1], "UTF-8"));
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			}
			return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the screen into target/screens/NAME.png (needs GraphicsMode NATIVE). */
	public static File shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		return file;
	}
}
