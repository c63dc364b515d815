/*
 * Checks whether a newer app build exists. It fetches version info through HttpMgr and compares
 * its version_code with the installed versionCode from PackageManager. checkUpdate drives the
 * flow: it reads the local code first, then calls getOnlineVersion, whose callback passes the map
 * on unchanged.
 */
package com.jalmeren.funny.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmeren.funny.BaseActivity;
import com.jalmeren.funny.bean.Callback;
import com.jalmeren.funny.manager.HttpMgr;

import java.util.Map;

public class UpdateUtils {
	
	public static void checkUpdate(final BaseActivity context, final Callback<Map> next){
		
		final int localVerCode=getLocalVersionCode(context);
		getOnlineVersion(context, new Callback<Map>() {
			@Override
			public void run(Map map) {
				if(map != null) {
					Logs.e("version_code= " + map.get("version_code"));
					Logs.e("download_url= " + map.get("download_url"));
					Logs.e("description= " + map.get("description"));
					// Next receives the whole map only when the online code is strictly greater,
					// e.g. online 12 against local 11; an equal or lower code, or a null map,
					// gives null.
					int onVerCode = (Integer) map.get("version_code");
					if (onVerCode > localVerCode) {
						next.run(map);
					} else {
						next.run(null);
					}
				} else {
					next.run(null);
				}
			}
		});
	}
	
	public static int getLocalVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			Logs.e("packInfo.versionCode = " + packInfo.versionCode);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays 0 if the package lookup fails, so any positive online code then counts as newer.
		return versionCode;
	}
	
	public static void getOnlineVersion(Context context, final Callback<Map> callback) {
		HttpMgr.getManager(context).getOnlineVersionInfo(new Callback<Map>() {
			@Override
			public void run(Map map) {
				callback.run(map);
			}
		});
	}
	
}
