/*
 * Turns a push payload into a system notification that uses custom title and message layouts.
 * showNotification fills the two RemoteViews, ensures the "default" channel exists, and then picks
 * a path: an image URL that downloads to a bitmap gets the big-picture path, and a failed download
 * or no URL gets the text path. Both paths build the notification on the shared builder and call
 * createPendingIntent. That method maps the click action to an Intent, and the notification is
 * posted only when that Intent is non-null. The image download is a blocking call on the caller's
 * thread.
 */
package ir.lanririx.lanririx.k;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.activities.support.SupportDetailActivity;
import ir.lanririx.lanririx.helper.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Used for resources, system services and for building every Intent and PendingIntent.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Downloads and decodes an image synchronously. It returns null on an IOException, and also
     * when BitmapFactory cannot decode the bytes.
     */
    private Bitmap fetchBitmap(String bitmapUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(bitmapUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Maps the click action string to a launch Intent, using extraString as a package name, URL,
     * JSON list or ticket id depending on the case. It returns null when no Intent could be built,
     * and the callers then skip posting.
     */
    private PendingIntent createPendingIntent(String clickAction, String extraString) {
        Intent intent = null;
        // a missing action falls through to the default case
        switch (clickAction != null ? clickAction : "") {
            case "OPEN.CAFEBAZAAR.LANRIRIX.COMMENTS":
                // Uses this app's own package rather than extraString, as do the other cases that
                // name this app.
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_EDIT, "ir.lanririx.lanririx", "com.farsitel.bazaar", "bazaar://details?id=");
                break;
            case "OPEN.APP.IN.MYKET":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "ir.mservices.market", "myket://details?id=");
                break;
            case "OPEN.APP.IN.MARKET.BASED.ON.PRIORITY":
                // the first market in the list that yields an intent wins
                try {
                    JSONObject jsonObject = new JSONObject(extraString);
                    String packageName = jsonObject.getString("app_package_name");
                    JSONArray jsonArray = jsonObject.getJSONArray("markets");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String market = object.getString("package_name");
                        String marketUrl = object.getString("url");
                        Intent marketIntent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, packageName, market, marketUrl);
                        if (marketIntent != null) {
                            intent = marketIntent;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same priority walk as above, but each Intent is built with ACTION_EDIT instead of
            // ACTION_VIEW.
            case "OPEN.APP.IN.MARKET.COMMENTING.BASED.ON.PRIORITY":
                try {
                    JSONObject jsonObject = new JSONObject(extraString);
                    String packageName = jsonObject.getString("app_package_name");
                    JSONArray jsonArray = jsonObject.getJSONArray("markets");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String market = object.getString("package_name");
                        String marketUrl = object.getString("url");
                        Intent marketIntent = AppUtils.buildAppIntent(context, Intent.ACTION_EDIT, packageName, market, marketUrl);
                        if (marketIntent != null) {
                            intent = marketIntent;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "OPEN.APP.IN.CAFEBAZAAR":
                // Here extraString is the package name of the target app.
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "com.farsitel.bazaar", "bazaar://details?id=");
                break;
            case "OPEN.MYKET.APP.COMMENTS":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "ir.mservices.market", "myket://comment?id=");
                break;
            case "OPEN.CAFEBAZAAR.APP.COMMENTS":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_EDIT, extraString, "com.farsitel.bazaar", "bazaar://details?id=");
                break;
            case "OPEN.APP.IN.GOOGLEPLAY":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "com.android.vending", "market://details?id=");
                break;
            case "OPEN.APP.IN.PARSHUB":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "net.jhoobin.jhub", "jhoobin://search?q=");
                break;
            case "OPEN.APP.IN.CHARKHONEH":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, extraString, "net.jhoobin.jhub.charkhune", "jhoobin://search?q=");
                break;
            case "OPEN.LANRIRIX.IN.MYKET":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "ir.mservices.market", "myket://details?id=");
                break;
            case "OPEN.LANRIRIX.IN.CAFEBAZAAR":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "com.farsitel.bazaar", "bazaar://details?id=");
                break;
            case "OPEN.LANRIRIX.IN.GOOGLEPLAY":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "com.android.vending", "market://details?id=");
                break;
            case "OPEN.LANRIRIX.IN.PARSHUB":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "net.jhoobin.jhub", "jhoobin://search?q=");
                break;
            case "OPEN.LANRIRIX.IN.CHARKHONEH":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "net.jhoobin.jhub.charkhune", "jhoobin://search?q=");
                break;
            case "OPEN.MYKET.LANRIRIX.COMMENTS":
                intent = AppUtils.buildAppIntent(context, Intent.ACTION_VIEW, "ir.lanririx.lanririx", "ir.mservices.market", "myket://comment?id=");
                break;
            case "OPEN.URL":
                // extraString is the URL itself. A null from buildViewIntent yields no
                // PendingIntent and therefore no notification.
                intent = AppUtils.buildViewIntent(extraString);
                break;
            case "OPEN.SUPPORT.DETAIL.ACTIVITY":
                // Both a ticket id and a logged-in user are required; otherwise the tap falls back
                // to the splash screen.
                if (extraString != null && AppUtils.isLoggedIn(context)) {
                    intent = new Intent(context, SupportDetailActivity.class);
                    intent.putExtra("id", extraString);
                } else {
                    intent = new Intent(context, SplashActivity.class);
                }
                break;
            default:
                // Unknown and null actions open the splash screen, so these cases always produce
                // an Intent.
                intent = new Intent(context, SplashActivity.class);
                break;
        }
        // The request code is fixed at 100 and FLAG_UPDATE_CURRENT is set. A later notification
        // whose Intent matches an earlier one therefore updates the extras of the existing
        // PendingIntent instead of creating a new one.
        return intent != null ? PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null;
    }

    /**
     * Plays the default notification tone directly. Any exception is caught and logged, including
     * a null Ringtone from getRingtone.
     */
    private void playDefaultSound() {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the image variant. The picture reaches the user through the iv_background view of the
     * custom layout, which is set before this call; the BigPictureStyle here is given no bitmap.
     */
    private void showBigPictureNotification(RemoteViews contentView, RemoteViews notificationLayout,
                                            NotificationCompat.Builder builder, int icon, String title, String message,
                                            Uri sound, String clickAction, String extraString) {
        NotificationCompat.BigPictureStyle notificationStyle = null;
        NotificationManager notificationManager;
        notificationStyle = new NotificationCompat.BigPictureStyle();
        PendingIntent pendingIntent = createPendingIntent(clickAction, extraString);
        builder.setCustomBigContentView(notificationLayout);
        builder.setCustomContentView(contentView);
        builder.setSmallIcon(icon);
        builder.setTicker(title);
        builder.setWhen(0L);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setSound(sound);
        builder.setStyle(notificationStyle);
        // Decodes the same resource id used for the small icon to serve as the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setColor(AppUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark));
        Notification notification = builder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under id 101, which replaces any earlier image notification but leaves text
        // notifications (id 100) in place. Nothing is shown when the click Intent could not be
        // built.
        if (notificationManager != null && pendingIntent != null) {
            notificationManager.notify(101, notification);
        }
    }

    /**
     * Same builder setup as the image path, but with DecoratedCustomViewStyle so the custom views
     * get the system header and frame. The notification is posted under id 100.
     */
    private void showTextNotification(RemoteViews contentView, RemoteViews notificationLayout,
                                      NotificationCompat.Builder builder, int icon, String title, String message,
                                      Uri sound, String clickAction, String extraString) {
        NotificationManager notificationManager;
        NotificationCompat.DecoratedCustomViewStyle notificationStyle = new NotificationCompat.DecoratedCustomViewStyle();
        PendingIntent pendingIntent = createPendingIntent(clickAction, extraString);
        builder.setCustomBigContentView(notificationLayout);
        builder.setCustomContentView(contentView);
        builder.setSmallIcon(icon);
        builder.setTicker(title);
        builder.setWhen(0L);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setSound(sound);
        builder.setStyle(notificationStyle);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setColor(AppUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark));
        Notification notif = builder.build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && pendingIntent != null) {
            notificationManager.notify(100, notif);
        }
    }

    /**
     * Entry point for a received push. An empty or null message posts nothing.
     */
    public void showNotification(String title, String message, Intent intent, String imageUrl, String clickAction,
                                 String extraString, String titleColor, String messageColor) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notification_big ends up as the custom big content view and notification_small as the
        // collapsed view, following the argument order of the two show methods.
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_big);
        RemoteViews notificationLayoutExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        notificationLayout.setTextViewText(R.id.tv_title, title);
        notificationLayoutExpanded.setTextViewText(R.id.tv_title, title);
        if (titleColor != null) {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB". Any other string
            // throws IllegalArgumentException and aborts the whole call.
            notificationLayoutExpanded.setTextColor(R.id.tv_title, Color.parseColor(titleColor));
            notificationLayout.setTextColor(R.id.tv_title, Color.parseColor(titleColor));
        }
        if (messageColor != null) {
            notificationLayoutExpanded.setTextColor(R.id.tv_message, Color.parseColor(messageColor));
            notificationLayout.setTextColor(R.id.tv_message, Color.parseColor(messageColor));
        }
        notificationLayout.setTextViewText(R.id.tv_message, message);
        notificationLayoutExpanded.setTextViewText(R.id.tv_message, message);
        // The channel id must match the one created below; on API 26 and later, a notification on
        // a channel that does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
        // Creating a channel that already exists leaves its importance unchanged, so repeating
        // this call on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("default", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Only a string longer than four characters that matches Patterns.WEB_URL is
            // downloaded.
            if (imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = fetchBitmap(imageUrl);
                // Only the big layout gets the image; a null bitmap here just leaves the view
                // empty.
                notificationLayout.setImageViewBitmap(R.id.iv_background, bitmap);
                // A failed download falls back to the text layout while keeping the same action
                // and sound.
                if (bitmap != null) {
                    showBigPictureNotification(notificationLayoutExpanded, notificationLayout, notificationBuilder, R.mipmap.ic_launcher, title, message, soundUri, clickAction, extraString);
                } else {
                    showTextNotification(notificationLayoutExpanded, notificationLayout, notificationBuilder, R.mipmap.ic_launcher, title, message, soundUri, clickAction, extraString);
                }
            }
        } else {
            showTextNotification(notificationLayoutExpanded, notificationLayout, notificationBuilder, R.mipmap.ic_launcher, title, message, soundUri, clickAction, extraString);
            // In the no-image path the default tone is also played directly, after posting.
            playDefaultSound();
        }
    }
}
