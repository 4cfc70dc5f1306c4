/*
 * Receives push messages, chooses a screen from the stored role name and the message's noticode,
 * and posts a notification whose tap opens that screen with an id extra. Each posted notification
 * is also appended as JSON to a preference list, which getKeptNotifications reads back grouped by
 * day for display. onMessageReceived must set noticode before it calls showNotification, because
 * showNotification saves that field rather than a parameter. isAppIsInBackground decides whether
 * the title and text come from the data payload or from the notification part.
 */
package com.brinodex.mymandirmyseva.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.activity.AdminAssignComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminReopenComplaintActivity;
import com.brinodex.mymandirmyseva.activity.AdminReviseComplaintActivity;
import com.brinodex.mymandirmyseva.activity.ManagerComplaintActivity;
import com.brinodex.mymandirmyseva.activity.ManagerStaffViewEventActivity;
import com.brinodex.mymandirmyseva.activity.StaffComplaintStatusUpdateActivity;
import com.brinodex.mymandirmyseva.model.NotificationHeadModel;
import com.brinodex.mymandirmyseva.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    /** The code of the message being handled, kept by showNotification with what it posts. */
    String noticode;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Set first so the showNotification calls below save this message's code; a call made from
        // anywhere else would save the code left by the last message.
        noticode = remoteMessage.getData().get("noticode");

        // In the background only the data map is read, so a message with an empty data map posts
        // nothing; in the foreground the notification part must be present instead.
        if (isAppIsInBackground(getApplicationContext())) {
            if (remoteMessage.getData().size() > 0) {
                // String.valueOf turns a missing role into "null", which matches none of the three
                // roles, so no notification is posted.
                if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("admin")) {
                    // Admin handles only codes 101, 102 and 103, opening the assign, revise and
                    // reopen screens; any other code posts nothing.
                    if (remoteMessage.getData().get("noticode").equals("101")) {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), AdminAssignComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    } else if (remoteMessage.getData().get("noticode").equals("102")) {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), AdminReviseComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    } else if (remoteMessage.getData().get("noticode").equals("103")) {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), AdminReopenComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                } else if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("manager")) {
                    // For manager, code 105 opens the event screen with eventId, and every other
                    // code opens the complaint screen with complaintId.
                    if (remoteMessage.getData().get("noticode").equals("105")) {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), ManagerStaffViewEventActivity.class, remoteMessage.getData().get("eventId"));
                    } else {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), ManagerComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                } else if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("staff")) {
                    // Staff routing matches the manager routing, except that codes other than 105
                    // open the status update screen.
                    if (remoteMessage.getData().get("noticode").equals("105")) {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), ManagerStaffViewEventActivity.class, remoteMessage.getData().get("eventId"));
                    } else {
                        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), StaffComplaintStatusUpdateActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                }
            }
        } else {
            // Title and body come from the notification part here, while the routing code and the
            // ids still come from the data map.
            if (remoteMessage.getNotification() != null) {
                if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("admin")) {
                    if (remoteMessage.getData().get("noticode").equals("101")) {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), AdminAssignComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    } else if (remoteMessage.getData().get("noticode").equals("102")) {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), AdminReviseComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    } else if (remoteMessage.getData().get("noticode").equals("103")) {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), AdminReopenComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                } else if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("manager")) {
                    if (remoteMessage.getData().get("noticode").equals("105")) {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), ManagerStaffViewEventActivity.class, remoteMessage.getData().get("eventId"));
                    } else {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), ManagerComplaintActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                } else if (String.valueOf(MyPreference.getPreferenceValue(getApplicationContext(), "rolename")).equalsIgnoreCase("staff")) {
                    if (remoteMessage.getData().get("noticode").equals("105")) {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), ManagerStaffViewEventActivity.class, remoteMessage.getData().get("eventId"));
                    } else {
                        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), StaffComplaintStatusUpdateActivity.class, remoteMessage.getData().get("complaintId"));
                    }
                }
            }
        }

    }

    /**
     * Builds and posts one notification whose tap opens myActivityClass with the given id, then
     * appends a record of it to the kept list; a JSON failure skips only the record.
     */
    public void showNotification(String title, String message, Class myActivityClass, String complaintId) {
        Intent intent = new Intent(this, myActivityClass);
        // The extra is always named complaintId, even when the caller passes an eventId for code
        // 105, so the target screen reads it under that key.
        intent.putExtra("complaintId", complaintId);
        Random random = new Random();
        // nextInt(999) gives 0 to 998, so ids can repeat; notify with a repeated id replaces the
        // notification shown under it, and FLAG_UPDATE_CURRENT updates the extras of the matching
        // PendingIntent.
        int notID = random.nextInt(999);
        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder and the channel created below share this id, which is the channel the
        // notification is posted to from Android O onward.
        String channelId = "notification_channel";
        // The vibration pattern waits 1000 ms, vibrates 1000 ms, pauses 1000 ms and so on;
        // setOnlyAlertOnce limits sound and vibration to the first post under an id.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_logo)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_logo);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating an existing channel again does not reset its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "web_app", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posted before the record is saved, so a JSON failure below still leaves the notification
        // shown.
        notificationManager.notify(notID, builder.build());

        // Kept in UserInfo for the notification screens, so sign-out clears it with the rest.
        Object kept = MyPreference.getPreferenceValue(this, "notifications");
        try {
            // A missing preference starts an empty array, while a stored value that is not a JSON
            // array throws, and the new record is then not saved.
            JSONArray notifications = new JSONArray(kept == null ? "[]" : kept.toString());
            // Records are appended in arrival order, with the time in epoch milliseconds; a null
            // noticode leaves that key out, and the row later gets the pending icon.
            notifications.put(new JSONObject().put("title", title).put("message", message)
                    .put("time", System.currentTimeMillis()).put("noticode", noticode));
            MyPreference.setPreferenceValue(this, "notifications", notifications.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notifications showNotification kept, newest first, under one heading per day; a row
     * shows the icon of the state its screen opens (102 revise: in progress, 103 reopen:
     * completed, otherwise pending).
     */
    public static ArrayList<NotificationHeadModel> getKeptNotifications(Context context) {
        ArrayList<NotificationHeadModel> days = new ArrayList<>();
        Object kept = MyPreference.getPreferenceValue(context, "notifications");
        // The heading includes the weekday and year, so the same date in different years gets
        // separate headings.
        SimpleDateFormat day = new SimpleDateFormat("EEEE, dd MMM, yyyy", Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.getDefault());
        try {
            JSONArray notifications = new JSONArray(kept == null ? "[]" : kept.toString());
            // Walking from the end gives newest first, and because records were appended in time
            // order, each day's records sit together. Example: Mon 09:00, Mon 15:00, Tue 10:00
            // give Tue [10:00], then Mon [15:00, 09:00].
            for (int i = notifications.length() - 1; i >= 0; i--) {
                JSONObject notification = notifications.getJSONObject(i);
                // getLong throws when a record has no numeric time, which ends the loop; the days
                // built so far are still returned.
                Date at = new Date(notification.getLong("time"));
                String heading = day.format(at);
                // A new heading starts only when this record's day differs from the last heading
                // added.
                if (days.isEmpty() || !days.get(days.size() - 1).getDate().equals(heading)) {
                    days.add(new NotificationHeadModel(heading, new ArrayList<NotificationModel>()));
                }
                // A missing code matches neither comparison and gets the pending icon.
                String code = notification.optString("noticode");
                int icon = code.equals("102") ? R.drawable.ic_progress_noti
                        : code.equals("103") ? R.drawable.ic_complete_noti : R.drawable.ic_pending_noti;
                // The formatted time fills the model's time slot and the message fills its status
                // slot.
                days.get(days.size() - 1).getNotifications().add(new NotificationModel(icon,
                        notification.optString("title"), time.format(at), notification.optString("message")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Starts from true and returns false only when this package is found in the foreground, so an
     * empty process list counts as background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 the running processes are scanned; a foreground process whose package list
        // holds this package name marks the app as foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (android.app.ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Before API 21 only the single top task is read, and the app is foreground when that
            // task's top activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

}
