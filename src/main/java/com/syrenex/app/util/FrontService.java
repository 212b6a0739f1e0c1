/*
 * Runs as a started, unbound service that keeps itself in the foreground with an ongoing, silent
 * notification whose tap relaunches the app. Each onStartCommand reads the app name as the title
 * and posts the notification again through showForegroundNotification. On Android 8 and above,
 * that method first creates a high-importance channel with sound, lights and vibration turned off.
 * onDestroy deletes the channel on Android 8 and above, and cancels the notification on older
 * versions.
 */
package com.syrenex.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.xyouxi.cltf.R;
import com.syrenex.app.config.AppConfig;
import app.base.core.info.AppInfo;

public class FrontService extends Service {
    /**
     * Appending the app id gives each app build its own channel id.
     */
    private String channelId = "playbox" + AppConfig.appId;
    private NotificationManager notificationManager; //通知管理器
    /**
     * Chosen once per service instance in the range 10000 to 14999. It stays fixed between posting
     * in startForeground and cancelling in onDestroy.
     */
    private final int notificationId = (int) (Math.random() * 5000) + 10000;
    private String title;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(channelId);
            } else {
                notificationManager.cancel(notificationId); //取消前台服务的通知
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        title = AppInfo.getAppInfo(getPackageName()).appName;
        showForegroundNotification(); //显示前台服务通知

        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returns the package's launcher intent with FLAG_ACTIVITY_NEW_TASK set. It returns null for a
     * null context, and when the lookup yields no intent the resulting exception is printed and
     * null is returned.
     */
    public Intent getLaunchIntent(Context context, String packageName) {
        Intent launcher = null;
        if (context != null) {
            try {
                launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return launcher; //返回一个启动意图
    }

    public void showForegroundNotification() {
        Intent targetIntent = getLaunchIntent(getApplicationContext(), getPackageName()); //获取启动程序的意图
        // Request code 100 with FLAG_UPDATE_CURRENT means each start reuses the same PendingIntent
        // and only replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT); //创建通知的点击意图
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); //获取程序的图标
        String content = "游戏正在进行中，点我继续游戏！";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(FrontService.this, channelId);
        // The null sound and zero vibrate pattern on the builder keep the notification quiet on
        // versions that have no channels.
        builder.setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(icon)
                .setContentTitle(title) //设置通知标题
                .setContentText(content) //设置通知内容
                .setAutoCancel(false) //设置点击后不取消
                .setContentIntent(contentIntent) //设置点击通知的意图
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setOngoing(true); //设置为一个正在进行的通知
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and above, the channel has to exist before startForeground posts a
        // notification with this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //如果安卓版本是8.0以后
            int importance = NotificationManager.IMPORTANCE_HIGH; //设置重要性为高
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "PlayBox", importance); //创建一个通知渠道
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        startForeground(notificationId, builder.build()); //开启一个前台服务通知
    }
}
