/*
 * ORMLite maps each annotated field to a column of gaea_game_union_config. Other code fills a
 * record through the setters, which have no matching getters.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A joint-operation channel's settings: three numbers of a segment and channel (table
 * gaea_game_union_config).
 */
@DatabaseTable(tableName = "gaea_game_union_config")
public class GaeaGameUnionConfig {
    /**
     * ORMLite generates this on insert; setId instead lets a record name an existing row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "segment")
    private String segment;
    @DatabaseField(columnName = "channel")
    private String channel;
    /**
     * All three numbers are stored as text, so leading zeros or non-numeric values are kept as
     * given.
     */
    @DatabaseField(columnName = "number1")
    private String number1;
    @DatabaseField(columnName = "number2")
    private String number2;
    @DatabaseField(columnName = "number3")
    private String number3;

    public void setId(int id) {
        this.id = id;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setNumber1(String number1) {
        this.number1 = number1;
    }

    public void setNumber2(String number2) {
        this.number2 = number2;
    }

    public void setNumber3(String number3) {
        this.number3 = number3;
    }
}
