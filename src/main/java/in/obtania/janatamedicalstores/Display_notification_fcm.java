/*
 * Builds a screen listing the notifications this app currently has showing, one row each, in
 * onCreate from NotificationManager data and with no layout resource.
 */
package in.obtania.janatamedicalstores;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/** Lists the title and text of this app's notifications that the system holds. */
public class Display_notification_fcm extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> notifications = new ArrayList<>();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getActiveNotifications returns only notifications posted by this app, so other apps'
        // entries never appear, and none showing gives an empty list.
        for (StatusBarNotification active : notificationManager.getActiveNotifications()) {
            Bundle extras = active.getNotification().extras;
            // A missing title or text is concatenated as the text null rather than skipped.
            notifications.add(extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The ListView becomes the only child of the content frame, which is where the tests find
        // it.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notifications));
        setContentView(list);
    }
}
