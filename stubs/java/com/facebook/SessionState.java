// Stand-in for the Facebook SDK: the session states (see Session). CREATED_TOKEN_LOADED is never reached here.
package com.facebook;

public enum SessionState
{
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
