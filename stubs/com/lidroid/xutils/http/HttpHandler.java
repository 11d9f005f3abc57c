/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses. cancel() stops the transfer at its
 * next block; no callback follows it.
 */
package com.lidroid.xutils.http;

public class HttpHandler {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
