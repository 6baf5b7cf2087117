package se.zenroza.bt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bizserver.GameServer;

/**
 * The host side of the app under Robolectric, as Android would run it: it launches WelcomeActivity, starts the
 * activities and services the app asks for, keeps the back stack and idles the main looper. It also starts the
 * game-server stand-in and points the app at it (system property bizman.baseurl).
 */
public class Host
{
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	public static int startServer() throws Exception
	{
		int port = GameServer.start(0);
		System.setProperty("bizman.baseurl", "http://localhost:" + port + "/");
		return port;
	}

	/** Starts the server stand-in and the app from its launcher; returns the screen in front. */
	public static Host launch() throws Exception
	{
		startServer();
		Host h = new Host();
		h.start(new Intent(h.app, WelcomeActivity.class).setAction(Intent.ACTION_MAIN));
		return h;
	}

	public Activity front()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T front(Class<T> cls)
	{
		Activity a = front();
		if (!cls.isInstance(a))
			throw new AssertionError("front screen is " + (a == null ? "none" : a.getClass().getSimpleName()) + ", not " + cls.getSimpleName());
		return (T) a;
	}

	void start(Intent intent) throws Exception
	{
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		if (!stack.isEmpty())
		{
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.pause().stop();
		}
		if (clear)
		{
			for (ActivityController<? extends Activity> c : stack)
				c.destroy();
			stack.clear();
		}
		// the screen in front has the window's focus, as on a device
		stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		settle();
	}

	/** Runs what is due: the main looper, the services and activities the app started, finished screens. */
	public Host settle() throws Exception
	{
		boolean busy = true;
		while (busy)
		{
			busy = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null)
			{
				runService(service);
				busy = true;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
			{
				start(next);
				busy = true;
			}
			if (!stack.isEmpty() && front().isFinishing())
			{
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume();
				busy = true;
			}
		}
		return this;
	}

	void runService(Intent intent)
	{
		// Robolectric hands a ResultReceiver's result over on the sending thread, so the work runs here
		Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
	}

	/** Lets the given time pass on the main looper, half a second at a time, settling after each step. */
	public Host idleFor(long millis) throws Exception
	{
		for (long t = 0; t < millis; t += 500)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - t)));
			settle();
		}
		return this;
	}

	/** Waits (real time, up to 10 s) for background work such as an AsyncTask to reach the main looper. */
	public Host await(java.util.function.BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			settle();
		}
		return this;
	}

	public Host click(int id) throws Exception
	{
		View v = front().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on " + front().getClass().getSimpleName());
		v.performClick();
		return settle();
	}

	/** Clicks the visible view that shows this word, or the clickable box around it, as a user would. */
	public Host click(String word) throws Exception
	{
		View v = find(front().getWindow().getDecorView(), word);
		if (v == null)
			throw new AssertionError("no \"" + word + "\" on " + front().getClass().getSimpleName() + ":\n" + screenText());
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		return settle();
	}

	static View find(View v, String word)
	{
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && word.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = find(((ViewGroup) v).getChildAt(i), word);
				if (f != null)
					return f;
			}
		return null;
	}

	/** From the start: creates a business with e-mail and password and lands on the main screen after its first sync. */
	public static Host newBusiness(String name, String email, String pwd) throws Exception
	{
		Host h = launch();
		h.click(R.id.fblogin_button_loginemail);
		h.type(R.id.createbusiness_edit_name, name).type(R.id.createbusiness_edit_email, email).type(R.id.createbusiness_edit_pw, pwd);
		h.click("Create business");
		h.front(Main2Activity.class);
		return h;
	}

	public Host type(int id, String text) throws Exception
	{
		((TextView) front().findViewById(id)).setText(text);
		return settle();
	}

	public String text(int id)
	{
		return ((TextView) front().findViewById(id)).getText().toString();
	}

	/** Back, as the system button does. */
	public Host back() throws Exception
	{
		front().onBackPressed();
		return settle();
	}

	/** The visible texts of the screen in front, one a line. */
	public String screenText()
	{
		StringBuilder sb = new StringBuilder();
		texts(front().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the screen in front into a PNG (needs @GraphicsMode(NATIVE) on the calling test). */
	public void screenshot(String path) throws Exception
	{
		View v = front().getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
