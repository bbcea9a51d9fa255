package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A gaea account of the second-login list: the same record as GaeaGameGaeaAccount, kept in its own
 * table (gaea_game_gaea_account_twice).
 */
@DatabaseTable(tableName = "gaea_game_gaea_account_twice")
public class GaeaGameGaeaAccountTwice extends GaeaGameGaeaAccount {
}
