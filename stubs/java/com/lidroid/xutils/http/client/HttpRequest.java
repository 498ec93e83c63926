// Stand-in for xUtils 2 (the request methods): own code written from the callers; only the members the app calls.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
