/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
