/*
 * Holds the library's version string as one public constant.
 */
package com.galmera.google.utils;

public class Version {
    public static final String VERSION = "2.0.0.250305";
}
