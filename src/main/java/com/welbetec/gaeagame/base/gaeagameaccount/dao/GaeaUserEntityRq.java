/*
 * Plain holder of one account request's fields, filled through setters and read back through
 * getters. Nothing is checked: unset strings stay null, while status and time stay 0.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * An account of a login, register or quick (guest, third-party) login request, and what its
 * answer gave: the name and password the server holds, when it answered and the account's status.
 */
public class GaeaUserEntityRq {
    /**
     * name and pwd are returned exactly as they were set, with no trimming or validation.
     */
    private String name;
    private String pwd;
    /** "gaea", "imei" (guest) or the sign-in's name ("google", "facebook", ...). */
    private String type;
    private String user_id;
    /**
     * Defaults to 0 until setStatus is called.
     */
    private int status;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The account's user id on the server, when the game has one (a guest's old id). */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
