/*
 * Posts a notification through one shared instance built with NotificationCompat on the
 * "SmartVillage" channel ID; tapping it opens GoogleSignInActivity. Notification ID 1 is fixed, so
 * each new notification replaces the previous one instead of stacking.
 */
package com.garrario.smartvillage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class MyNotificationManager
    {

        private Context mCtx;
        /**
         * Created on the first getInstance call and keeping that call's Context; contexts passed
         * later are ignored.
         */
        private static MyNotificationManager mInstance;

        private MyNotificationManager(Context context) {
            mCtx = context;
        }

        /**
         * The method is synchronized, so two threads calling it first at the same time cannot
         * create two instances.
         */
        public static synchronized MyNotificationManager getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new MyNotificationManager(context);
            }
            return mInstance;
        }

        public void displayNotification(String title, String body) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mCtx, "SmartVillage")
                            .setSmallIcon(R.drawable.app_logo1)
                            .setContentTitle(title)
                            .setContentText(body);

            Intent intent = new Intent(mCtx, GoogleSignInActivity.class);

            // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            mCtx,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(pendingIntent);


            NotificationManager mNotifyMgr =
                    (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotifyMgr != null) {
                mNotifyMgr.notify(1, mBuilder.build());
            }
        }
    }
