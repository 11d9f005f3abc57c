/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
