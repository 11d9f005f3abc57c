/*
 * Stand-in for KJFrame (org.kymjs.kjframe), which no registry serves: a small replacement written
 * from this app's calls, with only the members the app uses.
 */
package org.kymjs.kjframe.http;

public class HttpConfig {

    /** Connect and read timeout of every KJHttp request, in milliseconds. */
    public static int TIMEOUT = 5000;
}
