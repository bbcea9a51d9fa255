/*
 * ORMLite maps each annotated field to a column of the named table. The getters and setters are
 * how other code fills and reads a record, and the second-login subclass reuses every column under
 * another table.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A gaea account that signed in on the device, with the channel it belongs to and the interface it
 * last used (table gaea_game_gaea_account).
 */
@DatabaseTable(tableName = "gaea_game_gaea_account")
public class GaeaGameGaeaAccount {
    /**
     * ORMLite generates the id when a row is inserted; a new record holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "nick")
    private String nick;
    @DatabaseField(columnName = "account")
    private String account;
    @DatabaseField(columnName = "pwd")
    private String pwd;
    /**
     * The server's user id, kept as text.
     */
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "account_type")
    private String accountType;
    @DatabaseField(columnName = "account_last_interface")
    private String accountLastInterface;

    /**
     * ORMLite's update and delete find a row by this id, so setting it points a record at an
     * existing row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountLastInterface() {
        return accountLastInterface;
    }

    public void setAccountLastInterface(String accountLastInterface) {
        this.accountLastInterface = accountLastInterface;
    }
}
