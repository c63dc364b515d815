package com.jalmeren.funny;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jalmeren.funny.activity.MainActivity;
import com.jalmeren.funny.activity.SplashActivity;
import com.jalmeren.funny.fragment.RecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: mvn -B test -Dtest=StartApp): with the API stand-in
 * running, it sends the launcher intent to SplashActivity, answers the update dialog and grants the
 * two permissions as a user would, lets the media player stand-in play, and follows the app from
 * screen to screen to MainActivity, printing each screen and what the main screen shows.
 * No logic of the app is here. Not a *Test class, so the test suite leaves it out.
 */
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        server.setVersionCode(2);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("screen: " + splash.getClass().getSimpleName());

        waitFor("the update check", () -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).getLastRequestedPermission() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null) {
            System.out.println("dialog: " + ((TextView) update.findViewById(R.id.tv_content)).getText().toString().replace("\n", " / ") + " -> " + ((TextView) update.findViewById(R.id.btn_close)).getText());
            click(update.findViewById(R.id.btn_close));
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        System.out.println("permissions asked: " + String.join(", ", asked.requestedPermissions) + " -> granted");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity screen = splash;
        while (!(screen instanceof MainActivity)) {
            final Activity current = screen;
            waitFor("the next screen", () -> { idleFor(500); return shadowOf(current).peekNextStartedActivity() != null; });
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next.getComponent() == null) {
                continue; // the system's permission screen, answered above
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (!(screen instanceof MainActivity)) {
                idleFor(5000);
                System.out.println("  skip -> " + ((TextView) screen.findViewById(R.id.iv_skip)).getText());
                click(screen.findViewById(R.id.iv_skip));
            }
        }

        MainActivity main = (MainActivity) screen;
        final RecommendFragment recommend = recommend(main);
        waitFor("a video playing", () -> recommend.myJCVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        TextView tab = main.viewPager.getCurrentItem() == 0 ? (TextView) main.findViewById(R.id.tv_recommend) : main.tv_classify;
        boolean bold = tab.getTypeface() != null && tab.getTypeface().getStyle() == Typeface.BOLD;
        System.out.println("main screen: tab " + tab.getText() + (bold ? " (bold)" : "") + ", playing \"" + recommend.myJCVideoPlayerStandard.titleTextView.getText() + "\"");
    }
}
