// Stand-in for xUtils 2 (a failed request): own code written from the callers; only the members the app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
