/*
 * Dialog that lists watch history through HistoryAdapter and reports user actions to an
 * OnKeyListener. onCreate builds the list from the data given to the constructor. Share taps from
 * the adapter and item clicks are passed on to the listener, and are ignored while no listener is
 * set. freshView swaps in new data through the adapter, so it must only run after onCreate has
 * created that adapter.
 */
package com.jalmeren.funny.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalmeren.funny.R;
import com.jalmeren.funny.adapter.HistoryAdapter;
import com.jalmeren.funny.bean.VideoInfo;
import com.jalmeren.funny.utils.Utils;

import java.util.List;

public class HistoryDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private List<VideoInfo> data;
	private OnKeyListener listener;
	private HistoryAdapter adapter;

	public HistoryDialog(Context context, List<VideoInfo> data) {
		super(context, R.style.rightHistoryDialogStyle);
		this.context = context;
		this.data = data;
	}

	private HistoryDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.requestWindowFeature(this);
		setContentView(R.layout.dialog_history);

		findViewById(R.id.tv_close).setOnClickListener(this);
		ListView lv_history = (ListView) findViewById(R.id.lv_history);
		adapter = new HistoryAdapter(context, data);
		adapter.setOnKeyListener(new HistoryAdapter.OnKeyListener() {
			@Override
			public void onShare(VideoInfo info) {
				if (listener != null)listener.onShareHistoryVideo(info);
			}
		});
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is treated as the video playing now, so tapping it only shows a tip
				// instead of asking the listener to play it again.
				if (position == 0) {
					Utils.showTips(context, "该视频正在播放");
				} else {
					if (listener != null)listener.onPlayHistoryVideo(adapter.getItem(position));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that Utils.isFastClick judges too quick are dropped.
		if (Utils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.tv_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void freshView(List<VideoInfo> data) {
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}
	
	public interface OnKeyListener {
		void onPlayHistoryVideo(VideoInfo info);

		void onShareHistoryVideo(VideoInfo info);
	}
	
	public void setOnKeyListener(OnKeyListener listener) {
		this.listener = listener;
	}
	
}
