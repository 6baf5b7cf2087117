// Stand-in for the Facebook SDK: a graph object holding JSON properties; it serves for the user and for the
// user's location (the SDK's GraphPlace). toString() is the JSON text of the properties.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser
{
	private final JSONObject json;

	public GraphUser(JSONObject json)
	{
		this.json = json;
	}

	public String getName()
	{
		return json.optString("name", null);
	}

	public Object getProperty(String name)
	{
		return json.opt(name);
	}

	public GraphUser getLocation()
	{
		JSONObject l = json.optJSONObject("location");
		return l == null ? null : new GraphUser(l);
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
