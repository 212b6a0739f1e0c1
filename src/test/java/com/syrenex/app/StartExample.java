package com.syrenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syrenex.app.ui.MainActivity;
import com.syrenex.app.ui.view.web.WebViewHost;
import com.syrenex.app.util.FrontService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.xyouxi.cltf.R;

/**
 * Starts the app as its host would and prints what the launcher screen holds. Run by name:
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View welcome = activity.findViewById(R.id.welcome_view);
        WebViewHost web = (WebViewHost) ((android.view.ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);

        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        FrontService service = Robolectric.buildService(FrontService.class, serviceIntent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        System.out.println("welcome view shows: " + (welcome.getVisibility() == View.VISIBLE));
        System.out.println("web view url: " + web.getUrl());
        System.out.println("notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("notification text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
