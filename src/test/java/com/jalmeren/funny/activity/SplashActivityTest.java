package com.jalmeren.funny.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.R;
import com.jalmeren.funny.service.MyService;
import com.jalmeren.funny.view.UpdateAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends JobTest {

    @Test
    public void launcherStartsServiceOffersUpdateAsksPermissionsAndOpensGuide() throws Exception {
        server.setVersionCode(2);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.tv_content)).getText().toString().contains("\n"));
        update.findViewById(R.id.btn_close).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(11, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(11, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitFor("categories", () -> BaseApplication.allVideos.size() == 3);
        idleFor(1600);
        assertEquals(Guide2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
