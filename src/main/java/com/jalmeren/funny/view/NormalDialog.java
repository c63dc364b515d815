/*
 * Generic two-button confirm dialog. onCreate inflates the layout and binds the buttons, and
 * setOnKeyListener then fills in the text and the listener. setOnKeyListener must therefore be
 * called after onCreate has run, or the view fields are still null. Button taps only go to the
 * listener; the dialog never dismisses itself, so closing it is up to the caller.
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

public class NormalDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView tv_content;
	private Button cancel_key;
	private Button confirm_key;
	private View center_line;
	private OnKeyListener listener;
	
	public NormalDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		this.context = context;
	}
	
	private NormalDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normal);
		
		tv_content = (TextView) findViewById(R.id.tv_content);
		cancel_key = (Button) findViewById(R.id.cancel_key);
		confirm_key = (Button) findViewById(R.id.confirm_key);
		center_line = findViewById(R.id.center_line);
		
		cancel_key.setOnClickListener(this);
		confirm_key.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (Utils.isFastClick()) {
			return;
		}
		
		switch(v.getId()) {
		case R.id.cancel_key:
			if (listener!=null)listener.onCancel();
			break;
		case R.id.confirm_key:
			if (listener!=null)listener.onConfirm();
			break;
		default:
			break;
		}
			
	}
	
	/**
	 * An empty yes or no label hides that button together with the divider, giving a single-button
	 * dialog; e.g. yes "OK" with no null shows only OK. An empty content leaves the layout's
	 * default text.
	 */
	public void setOnKeyListener(@NonNull String content, String yes, String no, OnKeyListener listener) {
		if (!TextUtils.isEmpty(content))
			tv_content.setText(content);
		if (!TextUtils.isEmpty(yes))
			confirm_key.setText(yes);
		else {
			confirm_key.setVisibility(View.GONE);
			center_line.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(no))
			cancel_key.setText(no);
		else {
			cancel_key.setVisibility(View.GONE);
			center_line.setVisibility(View.GONE);
		}
		this.listener = listener;
	}
	
	public interface OnKeyListener {
		public void onConfirm();
		
		public void onCancel();
	}
	
}
