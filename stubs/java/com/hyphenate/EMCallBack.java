// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
