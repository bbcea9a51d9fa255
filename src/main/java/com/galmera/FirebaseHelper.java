/*
 * Hides the base's empty setFirebaseDevId with a version that stores the advertising ID from
 * Google Play services in SystemInfo.advertising_id; failures are only printed.
 */
package com.galmera;

import android.content.Context;

import com.galmera.android.utils.SystemInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class FirebaseHelper extends ChannelsBase{


    public static void setFirebaseDevId(Context _context){

        try{
            SystemInfo.advertising_id = AdvertisingIdClient.getAdvertisingIdInfo(_context).getId();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        
    }
}
