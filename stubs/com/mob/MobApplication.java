package com.mob;

// Stand-in for MobTech's MobApplication (MobSDK base application), which no registry here serves.
// A plain Application; no SDK set-up happens.

import android.app.Application;

public class MobApplication extends Application {
}
