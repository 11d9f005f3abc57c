/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses. HttpUtils calls every method on the
 * main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Progress of a download (isUploading false) or of a request body (isUploading true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
