/*
 * A greenDAO entity for one saved account row: an id key plus string columns that
 * GaeaGamePersonDao maps. The no-argument constructor lets the DAO make an empty entity and fill
 * it; the full constructor sets every column at once. The accessors only read and write the
 * fields, with no checks.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * Entity mapped to table GAEA_GAME_PERSON (greenDAO): an account in the second login's drop-down
 * list.
 */
public class GaeaGamePerson {

    /**
     * A boxed Long, so a new entity can have a null id until the DAO inserts it and assigns the
     * key.
     */
    private Long id;
    private String type;
    private String nick_name;
    private String name;
    private String pwd;
    private String user_id;
    private String account_type;
    private String account_last_interface;

    public GaeaGamePerson() {
    }

    /**
     * Takes every field by position, and stores each value as passed, including null.
     */
    public GaeaGamePerson(Long id, String type, String nick_name, String name, String pwd, String user_id, String account_type, String account_last_interface) {
        this.id = id;
        this.type = type;
        this.nick_name = nick_name;
        this.name = name;
        this.pwd = pwd;
        this.user_id = user_id;
        this.account_type = account_type;
        this.account_last_interface = account_last_interface;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getAccount_last_interface() {
        return account_last_interface;
    }

    public void setAccount_last_interface(String account_last_interface) {
        this.account_last_interface = account_last_interface;
    }

}
