/*
 * Stand-in for the Weibo SDK's WeiboDialogListener: the outcome of the sign-in dialog.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/** values holds access_token, expires_in and uid. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);
}
