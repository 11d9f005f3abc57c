/*
 * Stand-in for KJFrame (org.kymjs.kjframe), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses. KJHttp calls these on the main thread:
 * onPreStart, then onSuccess(byte[]) (which hands the body on to onSuccess(String)) or onFailure,
 * then onFinish.
 */
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;

public abstract class HttpCallBack {

    public void onPreStart() {
    }

    public void onSuccess(byte[] t) {
        onSuccess(new String(t, StandardCharsets.UTF_8));
    }

    public void onSuccess(String t) {
    }

    /** errorNo is the reply's HTTP status, or -1 when no reply came. */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
