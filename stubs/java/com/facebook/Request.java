// Stand-in for the Facebook SDK: the /me request. On an opened session it delivers the user that the system
// properties bizman.fb.email, bizman.fb.name and bizman.fb.location describe (id: from the e-mail); otherwise null.
package com.facebook;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback)
	{
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback);
	}

	public void executeAsync()
	{
		final GraphUser user = session != null && session.isOpened() ? me() : null;
		Session.post(new Runnable()
		{
			public void run()
			{
				callback.onCompleted(user, new Response());
			}
		});
	}

	private static GraphUser me()
	{
		try
		{
			String email = System.getProperty("bizman.fb.email", "");
			String location = System.getProperty("bizman.fb.location");
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(email.hashCode() & 0xffffffffL));
			o.put("name", System.getProperty("bizman.fb.name"));
			o.put("email", email);
			if (location != null) o.put("location", new JSONObject().put("name", location));
			return new GraphUser(o);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
