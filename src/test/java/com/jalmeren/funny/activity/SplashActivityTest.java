/*
 * Runs the launcher screen through its start-up branches. It starts MyService and shows an update
 * dialog when the stubbed server reports version code 2. It then asks for two permissions with
 * request code 11 and, once they are granted, loads three category groups and starts
 * Guide2Activity. A denial brings up a NormalDialog. Confirming it opens the app's details
 * settings with request code 153, and each return from there checks the permissions again: a fresh
 * dialog appears while they are still denied, and categories load once they are granted.
 * Cancelling the dialog finishes the splash.
 */
package com.jalmeren.funny.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.service.MyService;
import com.jalmeren.funny.view.NormalDialog;
import com.jalmeren.funny.view.UpdateAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends JobTest {

    @Test
    public void launcherStartsServiceOffersUpdateAsksPermissionsAndOpensGuide() throws Exception {
        // Raising the stubbed server's version code to 2 leads to the update dialog awaited below.
        server.setVersionCode(2);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The service must start together with the splash, before any dialog.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // The update text must span more than one line.
        assertTrue(((TextView) update.findViewById(R.id.tv_content)).getText().toString().contains("\n"));
        // Closing the update dialog lets start-up continue to the permission request checked next.
        update.findViewById(R.id.btn_close).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(11, asked.requestCode);
        // The request must ask for two permissions, matching the two granted on the next line.
        assertEquals(2, asked.requestedPermissions.length);
        // The shadow app is granted both permissions before the callback runs, so any later check
        // agrees with the granted results passed in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(11, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Three groups in allVideos mark the category load as done. The further 1600 ms then gives
        // the splash time to start Guide2Activity.
        waitFor("categories", () -> BaseApplication.allVideos.size() == 3);
        idleFor(1600);
        assertEquals(Guide2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionSendsToSettingsAndChecksAgainOnReturn() throws Exception {
        SplashActivity splash = refused();
        Dialog first = ShadowDialog.getLatestDialog();
        click(first.findViewById(R.id.confirm_key));
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(153, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app's own package through a package: URI.
        assertEquals("package:com.jalmeren.funny", settings.intent.getDataString());
        // Returning from settings while still denied must show a new NormalDialog rather than
        // leave the first one up.
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());

        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_key));
        // This time both permissions are granted before the return, so the check passes and
        // categories load.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, 0, null);
        waitFor("categories", () -> BaseApplication.allVideos.size() == 3);
    }

    @Test
    public void refusingAgainClosesTheApp() throws Exception {
        SplashActivity splash = refused();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_key));
        assertTrue(splash.isFinishing());
    }

    /** A splash whose permission request the user denied: the NormalDialog is showing. */
    private SplashActivity refused() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Denying both permissions under request code 11 brings up the NormalDialog the two
        // callers act on.
        splash.onRequestPermissionsResult(11, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        return splash;
    }
}
