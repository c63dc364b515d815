/*
 * Runs the launch sequence. On start it launches MyService and asks UpdateUtils whether a newer
 * version exists, then either shows an update dialog or goes straight to the runtime permission
 * check. The check collects whichever of the storage-read and phone-state permissions are not yet
 * granted into permissionsList and requests them. On refusal it offers the app's system settings
 * page and checks again when that page returns. Once nothing is missing, enter() has HttpMgr load
 * all data, waits 1.5 seconds on the main thread, and opens either the guide or the main screen
 * depending on the stored is_first_open flag.
 */
package com.jalmeren.funny.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.R;
import com.jalmeren.funny.bean.Callback;
import com.jalmeren.funny.manager.HttpMgr;
import com.jalmeren.funny.service.MyService;
import com.jalmeren.funny.utils.ExampleUtil;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.UpdateUtils;
import com.jalmeren.funny.view.NormalDialog;
import com.jalmeren.funny.view.TipsToast;
import com.jalmeren.funny.view.UpdateAppDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 欢迎页面
 */
public class SplashActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult so the runtime permission dialog's answer
     * is told apart from other requests.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 11;
    /**
     * Request code sent with the settings-page intent so onActivityResult can recheck permissions
     * when the user comes back.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 153;
    /**
     * Checked on every pass; only the entries still not granted are requested.
     */
    private static final String[] permissionsArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Rebuilt by isRequiredPermission on each call, so it holds only the permissions missing at
     * the last check.
     */
    private List<String> permissionsList = new ArrayList<>();

    /**
     * Opens the main screen with a custom transition and finishes the splash so Back does not
     * return to it; the transition call must follow startActivity to apply to it.
     */
    private void goMain() {
        startActivity(MainActivity.class);
        overridePendingTransition(R.anim.no_move, R.anim.push_left_out);
        finish();
    }

    /**
     * Opens the guide and finishes the splash; this path is taken only while is_first_open reads
     * true.
     */
    private void showGuide() {
        startActivity(Guide2Activity.class);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initialized() {
        //开启服务
        Intent startIntent = new Intent(this, MyService.class);
        startService(startIntent);

        // The callback may arrive off the main thread, so the result is handled on the UI thread;
        // a null map means no newer version, and a non-null map carries the update's description
        // and download_url.
        UpdateUtils.checkUpdate(this, new Callback<Map>() {
            @Override
            public void run(final Map value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == value) {
                            Logs.e("当前是最新版本......");
                            requestPermissions();
                        } else {
                            Logs.e("发现新版本...");
                            showUpdateDialog(value);
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry to the permission step; when nothing is missing it moves straight on to loading data.
     */
    private void requestPermissions() {
        if (isRequiredPermission()) {
            // The request is asynchronous; its outcome comes back through
            // onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            enter();
        }
    }

    /**
     * Returns true when at least one permission is missing, e.g. phone state granted but storage
     * not gives a one-entry list and true.
     */
    private boolean isRequiredPermission() {
        // A fresh list each call keeps permissions granted since the last check from being
        // requested again.
        permissionsList = new ArrayList<>();
        for (String permission:permissionsArray) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        return permissionsList.size() > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Starts true and flips on any refusal, so one denied permission out of two sends
                // the user to the settings dialog instead of entering.
                boolean grant = true;
                // grantResults is read at the same index as permissions, since the two arrays run
                // in parallel.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 用户同意使用,需要注意的是权限通过后的回调方法是在主线程中执行的
                        Logs.e("权限已授予： " + permissions[i]);
                    } else {
                        // 用户拒绝使用,用户禁止提示那也不会弹出对话框了,只需要去设置中打开相应的权限就行了
                        // 可以给用户一些提示
                        Logs.e("权限被拒绝： " + permissions[i]);
                        grant = false;
                    }
                }

                if (grant) {
                    enter();
                } else {
                    showPermissionDialog();
                }
                break;
            // Request codes this activity did not issue go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads all data through HttpMgr, then picks the next screen; the Handler is created inside
     * runOnUiThread so it binds to the main looper even if the loader calls back from another
     * thread.
     */
    private void enter() {
        HttpMgr.getManager(this).requestAllData(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the splash on screen 1.5 seconds after data has loaded before
                        // leaving.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Defaults to true when the key was never written, so a fresh
                                // install shows the guide.
                                boolean isFirstOpen = (boolean) SPUtils.getInstance(SplashActivity.this)
                                        .get("is_first_open", true);
                                if (isFirstOpen) {
                                    showGuide();//显示引导页，只需要显示一次
                                } else {
                                    goMain();
                                }
                            }
                        }, 1500);
                    }
                });
            }
        });
    }

    /**
     * Shows an update dialog that outside taps cannot dismiss; either button continues to the
     * permission step, so the app stays usable without updating.
     */
    private void showUpdateDialog(final Map data) {
        final UpdateAppDialog dialog = new UpdateAppDialog(this);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The map's description value is shown as dialog text and must be a String for the cast to
        // succeed.
        dialog.setOnKeyListener((String) data.get("description"), new UpdateAppDialog.OnKeyListener() {
            @Override
            public void onDown() {
                Logs.e("app 下载地址:" + data.get("download_url"));
                showTips(SplashActivity.this, getString(R.string.update_app_start));

                // The download is handed to MyService by broadcast with its action and the URL as
                // the download_url extra; the service was started in initialized.
                Intent intent = new Intent();
                intent.setAction(MyService.ACTION_DOWNLOAD_APP);
                intent.putExtra("download_url", (String) data.get("download_url"));
                sendBroadcast(intent);

                requestPermissions();
            }

            @Override
            public void onClose() {
                requestPermissions();
            }
        });
    }

    /**
     * Shows a short custom toast at the bottom edge, offset 200 pixels up; it is static so it
     * works with any Context.
     */
    public static void showTips(Context activity, String msg) {
        TipsToast toast = TipsToast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.show();
    }

    /**
     * Runs when the settings page opened by goSettingPage returns; the result code is ignored and
     * the permissions are checked again, so the dialog reappears while any are still missing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                if (isRequiredPermission()) {
                    showPermissionDialog();
                } else {
                    enter();
                }
                break;
        }
    }

    /**
     * Offers a trip to the app's settings page; choosing the refuse button finishes the activity,
     * so the app does not get past the splash without the permissions.
     */
    private void showPermissionDialog() {
        NormalDialog dialog = new NormalDialog(this);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(
                "为了更好的体验,饭泥需要获取你开启相关权限",
                "去设置", "拒绝", new NormalDialog.OnKeyListener() {
                    @Override
                    public void onConfirm() {
                        goSettingPage();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                        dialog.dismiss();
                    }
                });
    }

    private void goSettingPage() {
        Intent intent = new Intent();
        // Opens the system details page for this app, identified by a package URI built from
        // getPackageName.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
    }

    /**
     * Registers the push tag android and, when ExampleUtil accepts the device id, that id as
     * alias, then logs the registration ID.
     */
    private void jpush() {
        String uuid = ExampleUtil.getImei(getApplicationContext(), "");
        Logs.e("my uuid = " + uuid);

        String appKey = ExampleUtil.getAppKey(getApplicationContext());
        Logs.e("my appKey = " + appKey);

        String deviceId = ExampleUtil.getDeviceId(getApplicationContext());
        Logs.e("my deviceId = " + deviceId);

        // LinkedHashSet keeps tags in insertion order.
        Set<String> sets = new LinkedHashSet<String>();
        sets.add("android");
        if (ExampleUtil.isValidTagAndAlias(deviceId)) {
            Logs.e("alias 有效:" + deviceId);
            JPushInterface.setAlias(this, 11, deviceId);
        } else {
            Logs.e("alias 无效");
        }
        JPushInterface.setTags(this, 22, sets);
        String rid = JPushInterface.getRegistrationID(this);
        Logs.e("my registrationID = " + rid);
    }

    /**
     * Only logs the parts of the launching intent's data URI, such as scheme, host, port, path and
     * the system and id query parameters; with no URI only the scheme is logged.
     */
    private void getScheme(){
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();
        Uri uri = intent.getData();
        Logs.e("scheme:" + scheme);
        if (uri != null) {
            String url = uri.toString();
            String schemes = uri.getScheme();
            String host = uri.getHost();
            // getPort returns -1 when the URI names no explicit port.
            int port = uri.getPort();
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            String systemInfo = uri.getQueryParameter("system");
            String id = uri.getQueryParameter("id");

            Logs.e("url:" + url);
            Logs.e("schemes:" + schemes);
            Logs.e("host:" + host);
            Logs.e("port:" + port);
            Logs.e("dataString:" + dataString);
            Logs.e("id:" + id);
            Logs.e("path:" + path);
            Logs.e("path1:" + path1);
            Logs.e("queryString:" + queryString);
            Logs.e("systemInfo:" + systemInfo);
        }
    }
}
