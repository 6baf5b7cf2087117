// Stand-in for the Facebook SDK: the reply of a Request (see Session); nothing reads it.
package com.facebook;

public class Response
{
}
