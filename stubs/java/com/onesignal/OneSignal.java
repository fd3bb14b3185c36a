// Stand-in for the OneSignal 3.x SDK's OneSignal: a kept subscription id, its observers, and notifications handed to the app's handlers.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /** Registers the handlers and assigns the device its subscription id (kept across launches). */
        public void init() {
            OneSignal.openedHandler = openedHandler;
            OneSignal.receivedHandler = receivedHandler;
            // The id is a random UUID kept in local preferences rather than one issued by
            // OneSignal's servers, and later launches reuse it.
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            String id = prefs.getString("userId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("userId", id).apply();
            }
            // Observers are told synchronously inside init, and only when the id differs from the
            // one held, so a second init in the same process tells no one.
            if (!id.equals(userId)) {
                userId = id;
                OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(new OSSubscriptionState(id));
                for (OSSubscriptionObserver observer : new ArrayList<>(observers))
                    observer.onOSSubscriptionChanged(changes);
            }
        }
    }

    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static String userId;
    private static int lastNotificationId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId));
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.remove(observer);
    }

    /** The push side delivers a notification: the received handler gets it. */
    public static void receiveNotification(JSONObject additionalData, String title, String body) {
        // These two entry points are not part of the SDK; the host calls them to imitate a push,
        // and with no handler set, the notification is dropped.
        if (receivedHandler != null)
            receivedHandler.notificationReceived(new OSNotification(++lastNotificationId, new OSNotificationPayload(additionalData, title, body)));
    }

    /** The user opens a delivered notification: the opened handler gets it. */
    public static void openNotification(JSONObject additionalData, String title, String body) {
        if (openedHandler != null)
            openedHandler.notificationOpened(new OSNotificationOpenResult(new OSNotification(++lastNotificationId, new OSNotificationPayload(additionalData, title, body))));
    }
}
