// Stand-in for the Facebook SDK (only what MainLoginActivity calls). The account is the one the system properties
// name: bizman.fb.email (required), bizman.fb.name, bizman.fb.location. Opening fires OPENING, then OPENED when
// bizman.fb.email is set or CLOSED_LOGIN_FAILED when it is not. Callbacks are posted to the main looper, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session
{
	private static Session active;
	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		StatusCallback callback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
		}
	}

	public Session(Context ctx)
	{
	}

	public static Session getActiveSession()
	{
		return active;
	}

	public static void setActiveSession(Session session)
	{
		active = session;
	}

	// Nothing is saved, so nothing is restored.
	public static Session restoreSession(Context ctx, Object cachingStrategy, StatusCallback callback, Bundle bundle)
	{
		return null;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session s = new Session(activity);
		setActiveSession(s);
		if (allowLoginUI) s.openForRead(new OpenRequest(activity).setCallback(callback));
		return s;
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	// An opened session always holds both permissions the app asks for.
	public List<String> getPermissions()
	{
		return isOpened() ? Arrays.asList("email", "user_location") : Collections.<String>emptyList();
	}

	public void requestNewReadPermissions(NewPermissionsRequest request)
	{
	}

	public void addCallback(StatusCallback callback)
	{
		if (!callbacks.contains(callback)) callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request)
	{
		if (request.callback != null) addCallback(request.callback);
		set(SessionState.OPENING);
		post(new Runnable()
		{
			public void run()
			{
				set(System.getProperty("bizman.fb.email", "").isEmpty() ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED);
			}
		});
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void closeAndClearTokenInformation()
	{
		set(SessionState.CLOSED);
	}

	private void set(final SessionState s)
	{
		state = s;
		post(new Runnable()
		{
			public void run()
			{
				for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks)) cb.call(Session.this, s, null);
			}
		});
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
