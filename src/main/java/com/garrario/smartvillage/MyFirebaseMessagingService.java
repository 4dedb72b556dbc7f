package com.garrario.smartvillage;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garrario.smartvillage.model.Subcriptions;

/**
 * Each incoming data message is shown as a notification and raises the unread counter of the
 * subscription it belongs to.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // Only data payloads are handled. They must carry placeUniqId and assoUniqId, which
            // locate the node under Subscriptions2/uid.
            if (remoteMessage.getData().size()>0) {
                MyNotificationManager.getInstance(this).displayNotification(remoteMessage.getData().get("msgUserName"), remoteMessage.getData().get("messageText"));
                // With no signed-in user there is no subscription to count the message in.
                if (user == null) return;
                // Increment the unread notification counter of the matching subscription
                final DatabaseReference dbSubcriptions =
                        FirebaseDatabase.getInstance().getReference("Subscriptions2")
                                .child(user.getUid()).child(remoteMessage.getData().get("placeUniqId")).child(remoteMessage.getData().get("assoUniqId"));

                // Done as a transaction so increments from messages arriving close together are
                // not lost; the handler can run again with fresher data.
                dbSubcriptions.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Subcriptions Subcription = mutableData.getValue(Subcriptions.class);
                        // No value yet (nothing cached locally): the handler runs again with the stored one.
                        if (Subcription == null) return Transaction.success(mutableData);

                        Subcription.setNotificationCount(Subcription.getNotificationCount() + 1);

                        mutableData.setValue(Subcription);

                        return Transaction.success(mutableData);
                    }
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot)
                    { }
                });
            }
        }
    }
