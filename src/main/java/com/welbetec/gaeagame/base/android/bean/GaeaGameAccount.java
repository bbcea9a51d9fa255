/*
 * ORMLite maps each annotated field to a column of gaea_game_account; the setters fill a record
 * before it is saved.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A login kept on the device (table gaea_game_account).
 */
@DatabaseTable(tableName = "gaea_game_account")
public class GaeaGameAccount {
    /**
     * ORMLite assigns the id on insert, so new records leave it unset.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "account")
    private String account;
    @DatabaseField(columnName = "pwd")
    private String pwd;

    public void setType(String type) {
        this.type = type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
