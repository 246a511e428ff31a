/*
 * Posts and removes status-bar notifications for chat sessions, always through the application
 * context so no Activity is needed. notifyMessage throttles calls and passes the accepted ones to
 * notifyMessageInner, which builds a notification that opens IndexActitity when tapped. Each
 * notification is tagged with its session id under one shared id, so cancel can remove a single
 * session's entry while cancelAll clears everything the app has posted.
 */
package com.zenbetra.meetin.thirdparty.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.login.IndexActitity;

public class MeetinNotification {

    public static String KEY_FROM_NOTIFY = "key_from_notify";
    public static String KEY_SESSIONID = "key_session";

    /**
     * Wall-clock time in ms of the last call that got through the throttle, shared by all callers;
     * starting at 0 means the first call always passes.
     */
    public static long lastNotifyTime = 0L;

    /**
     * 发消息通知
     *
     * @param sessionId 会话ID
     * @param title     标题
     * @param body      内容
     * @param ticker    提示文字
     */
    public static void notifyMessage(String sessionId, String title, String body, String ticker) {
        // Calls less than 2000 ms after the last accepted one are dropped, not queued, and do not
        // move the window. Example: with one accepted at 10000, a call at 11500 is ignored, and
        // one at 12000 posts and resets the window to 12000.
        if (System.currentTimeMillis() - lastNotifyTime >= 2000l) {
            lastNotifyTime = System.currentTimeMillis();
            notifyMessageInner(sessionId, title, body, ticker);
        }
    }

    private static void notifyMessageInner(String sessionId, String title, String body, String ticker) {

        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = MeetInApplication.getContext().getString(R.string.app_name);
        }

        NotificationManager mNotificationManager = (NotificationManager) MeetInApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MeetInApplication.getContext());
        mBuilder.setContentTitle(title).setContentText(body).setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);

        // Creates an explicit intent for an Activity in your application
        Intent resultIntent = new Intent(MeetInApplication.getContext(), IndexActitity.class);

        // Starts the screen in a task of its own, as a launch from outside any Activity needs.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and the intent carries no session data, so tapping any of them opens the
        // same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(MeetInApplication.getContext(), 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        // The id is fixed and the session id is its tag, so each new message of a session replaces
        // the previous notification instead of stacking.
        mNotificationManager.notify(sessionId, R.drawable.ic_launcher, mBuilder.build());
    }

    /**
     * 取消对应的（比如当前通知的sessionId和消息中的sessionId相同，则通知取消）
     *
     * @param sessionId
     */
    public static void cancel(String sessionId) {
        NotificationManager mNotificationManager = (NotificationManager) MeetInApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted for this session.
        mNotificationManager.cancel(sessionId, R.drawable.ic_launcher);
    }

    /**
     * 取消所有
     */
    public static void cancelAll() {
        // Removes every notification this app has posted, not only the session ones.
        NotificationManager mNotificationManager = (NotificationManager) MeetInApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
