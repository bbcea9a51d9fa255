/*
 * Provides one shared, eagerly created instance per login provider, built when the class is first
 * loaded. Callers reach these objects through public static fields, so every caller uses the same
 * instances, and because the fields are not final any caller can replace one.
 */
package com.galmera.google.config;

import com.galmera.google.login.AppleLogin;
import com.galmera.google.login.FacebookLogin;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.login.GuestLogin;
import com.galmera.google.login.LineLogin;
import com.galmera.google.login.TwitterLogin;
import com.galmera.google.login.email.EmailLogin;

/**
 * 厂商实现的登录方式Config
 */
public class LoginConfig {
    public static  GooglePlusLogin mLogin = new GooglePlusLogin();
    public static FacebookLogin mLoginFacebook = new FacebookLogin();
    public static GuestLogin mGuestLogin = new GuestLogin();
    public static TwitterLogin mTwitterLogin = new TwitterLogin();
    public static LineLogin mLineLogin = new LineLogin();
    public static EmailLogin mEmailLogin = new EmailLogin();
    public static AppleLogin mAppleLogin = new AppleLogin();
}
