/*
 * Base class whose update hooks are all empty, so a subclass overrides only the ones it needs; its
 * lazily created logger is named after AutoUpgradeCallback.
 */
package com.ralbelio.gameplus.upgrade;

import org.apache.log4j.Logger;

public class GApkUpdateCustomCallback
{
    private Logger myLog = null;

    public Logger getLogger()
    {
        if(myLog == null) myLog = Logger.getLogger(AutoUpgradeCallback.class);
        return myLog;
    }

    public void onDownloadComplete(){
    }

    public void onNeedUpate(String strNewReleaseNote, int nUpgradeType){
    }

    public void onNotNeedUpate(){
    }

    public void onUpdateError(int nError, String strMsg){
    }
}
