// Stand-in for xUtils 2 (a request's answer): own code written from the callers; only the members the app calls.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
