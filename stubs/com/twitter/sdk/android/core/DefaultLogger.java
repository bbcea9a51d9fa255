// Stand-in for Twitter Kit's DefaultLogger: the log level asked for (the stand-in writes no log).
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int level) {
    }
}
