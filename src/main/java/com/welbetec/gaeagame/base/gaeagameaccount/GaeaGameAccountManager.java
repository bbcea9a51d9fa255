/*
 * Finds the device's guest account in the local account database, and tells the person when a
 * guest account cannot be made. getUserInfo scans the accounts in the order the DAO returns them,
 * stops at the first of type "imei", and sets the binding flag as a side effect.
 */
package com.welbetec.gaeagame.base.gaeagameaccount;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.List;

/**
 * The guest account of the device.
 */
public class GaeaGameAccountManager {
    private static final String TAG = "GaeaGameAccountManager";

    /**
     * Tells the person that this device gives no id a guest account can be made for.
     */
    public static void accountShowAlert(Context context) {
        // The message is the guest_device_error string resource, looked up by name.
        GaeaGameUtil.getInstance().showTipsDialog(context,
                GaeaGameStringUtil.resIdtoString(context, "guest_device_error"));
    }

    /**
     * The guest ("imei") account kept on the device, or null. A guest login that sent the old
     * user id (ogid) has had the server bind it to this account, so finding the account also
     * records that binding: later guest logins no longer send the old id.
     */
    public static GaeaGameGaeaAccount getUserInfo(Context context) {
        List<GaeaGameGaeaAccount> accounts = GaeaGameDBDao.getInstance(context).selectGaeaAccounts();
        // A null list and an empty list both give null.
        if (accounts != null) {
            for (GaeaGameGaeaAccount account : accounts) {
                // Comparing with the constant first means an account whose type is null is skipped
                // instead of throwing.
                if ("imei".equals(account.getType())) {
                    GaeaLog.i(TAG, "guest account bound: " + account.getAccount());
                    // Written on every successful lookup, not only the first one.
                    GaeaGameSharedPreferencesUtil.setBingoGid(context, true);
                    return account;
                }
            }
        }
        return null;
    }
}
