/*
 * Numbers for the server environments that test mode can pick from, and the address of each. The
 * online number and address are the defaults.
 */
package com.welbetec.gaeagame.base.android;

/**
 * The server environments that test mode can switch between (GaeaConfig.getTestModleEnvironment),
 * and their addresses.
 */
public class GaeaUIConfig {
    /** The default environment: the live server. */
    public static final int TEST_MODLE_ONLINE = 0;
    /**
     * The pre-release environment, the one test mode can switch to.
     */
    public static final int TEST_MODLE_PRE = 1;

    /** The live server's address, GaeaConfig's default one. */
    public static final String ENVIRONMENT_ONLINE = "http://passport.example";
    /** The pre-release server's address. */
    public static final String ENVIRONMENT_PRE = "http://pre.passport.example";
}
