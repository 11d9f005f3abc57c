/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses. result is the body text for send()
 * and the stored File for download().
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
