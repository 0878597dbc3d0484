/*
 * A started Android service with no behaviour of its own: onBind returns null, so no client can
 * bind to it.
 */
package uk.co.renviza.footballnews.framework.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class FirebaseMessagingService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
