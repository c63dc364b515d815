/*
 * Dialog offering play, opening CacheActivity, or closing, plus a checkbox whose state SPUtils
 * keeps under mob_prompt_time as the current date. show sets the checkbox from the stored value
 * and marks the cache entry selected when BaseApplication's downs list is non-empty. Each button
 * tap, and each tap on the checkbox itself, saves the checkbox state through updateSPFile; the
 * buttons then close the dialog.
 */
package com.jalmeren.funny.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.R;
import com.jalmeren.funny.activity.CacheActivity;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.SPUtils;
import com.jalmeren.funny.utils.Utils;

public class WifiDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView tv_play;
	private TextView tv_cache;
	private CheckBox cb_tip;
	private ImageView iv_close;
	private OnKeyListener listener;
	
	public WifiDialog(Context context) {
		super(context, R.style.wifiDialogStyle);
		this.context = context;
	}
	
	private WifiDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wifi);
		
		tv_play = (TextView) findViewById(R.id.tv_play);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		cb_tip = (CheckBox) findViewById(R.id.cb_tip);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		
		iv_close.setOnClickListener(this);
		tv_play.setOnClickListener(this);
		cb_tip.setOnClickListener(this);
		tv_cache.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();

        String localDate = (String) SPUtils.getInstance(context).get("mob_prompt_time", "");
        Logs.e("mob_prompt_time = ===================" + localDate);
        // Unchecked only when a stored date exists and is not today; with no stored date, or with
        // today's date, the box starts checked.
        if (!TextUtils.isEmpty(localDate) && !localDate.equals(Utils.getCurDate())){
            cb_tip.setChecked(false);
        } else {
            cb_tip.setChecked(true);
        }

		tv_cache.setSelected(!BaseApplication.app().downs.isEmpty());
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastClick()) {
			return;
		}
		switch(v.getId()) {
		case R.id.iv_close:
			// The listener hears onCancel before the checkbox state is saved and the dialog is
			// dismissed.
			if (listener!=null)listener.onCancel();
			updateSPFile();
			dismiss();
			break;
		case R.id.tv_play:
			if (listener!=null)listener.onPlay();
			updateSPFile();
			dismiss();
			break;
		case R.id.tv_cache:
			// The cache entry has no listener callback; it opens CacheActivity from the dialog's
			// context instead.
			Intent intent = new Intent(context, CacheActivity.class);
			context.startActivity(intent);
			updateSPFile();
			dismiss();
			break;
		case R.id.cb_tip:
			updateSPFile();
			break;
		default:
			break;
		}
			
	}

	private void updateSPFile() {
		// Checked stores today's date and unchecked deletes the key, which show later reads as
		// checked again.
		if (cb_tip.isChecked()){
			SPUtils.getInstance(context).put("mob_prompt_time", Utils.getCurDate());
		}else {
			SPUtils.getInstance(context).remove("mob_prompt_time");
		}
	}

	public interface OnKeyListener {
		public void onPlay();
		
		public void onCancel();
	}
	
	public void setOnKeyListener(OnKeyListener listener) {
		this.listener = listener;
	}
	
}
