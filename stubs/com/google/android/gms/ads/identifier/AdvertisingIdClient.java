// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id, a random
// UUID made on first use and kept in the stand-in's own preferences file (so it lasts, as a
// device's id does, until the app's data is cleared). Like the real lookup it blocks, so it refuses
// the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "standin_advertising_id";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("the advertising id must not be looked up on the main thread");
        }
        // Never throws the declared Play services exceptions, which the real lookup throws when
        // Play services are missing or need an update.
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                if (!prefs.edit().putString("id", id).commit()) {
                    throw new IOException("cannot keep the advertising id");
                }
            }
            return new Info(id);
        }
    }

    /**
     * Only the id here; the Play services Info also tells whether ad tracking is limited.
     */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
