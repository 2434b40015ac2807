// Stand-in for the Easemob chat SDK (not served by any registry): result of an SDK call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
