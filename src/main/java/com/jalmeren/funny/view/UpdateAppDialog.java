/*
 * Dialog that shows update notes with a close button and a download button. Each button first
 * dismisses the dialog and then notifies the OnKeyListener if one is set. setOnKeyListener needs
 * the views bound in onCreate, so call it after the dialog has been created.
 */
package com.jalmeren.funny.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeren.funny.R;
import com.jalmeren.funny.utils.Utils;

public class UpdateAppDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView tv_content;
	private Button btn_close;
	private Button btn_down;
	private OnKeyListener listener;
	
	public UpdateAppDialog(Context context) {
		super(context, R.style.wifiDialogStyle);
		this.context = context;
	}
	
	private UpdateAppDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_app);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_down = (Button) findViewById(R.id.btn_down);
		
		btn_close.setOnClickListener(this);
		btn_down.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Taps judged too quick by Utils.isFastClick are dropped before any dismiss or callback.
		if (Utils.isFastClick()) {
			return;
		}
		switch(v.getId()) {
		case R.id.btn_close:
			dismiss();
			if (listener!=null)listener.onClose();
			break;
		case R.id.btn_down:
			dismiss();
			if (listener!=null)listener.onDown();
			break;
		default:
			break;
		}
			
	}
	
	public void setOnKeyListener(@NonNull String content, OnKeyListener listener) {
		if (!TextUtils.isEmpty(content))
			tv_content.setText(content.replace("\\n", "\n"));
		this.listener = listener;
	}
	
	public interface OnKeyListener {
		public void onDown();
		
		public void onClose();
	}
	
}
