/*
 * Shows the video files of two local folders, downloaded and cut, in two tabs, and lets the user
 * play or delete them. Each tab tap sets selectFlag and starts a worker thread that lists the
 * tab's folder and builds one VideoEntity per file. handler then installs that list with a new
 * adapter on the UI thread. A tap on a row plays it, while a long press or the delete button opens
 * a confirmation dialog. Confirming deletes the entries checked in VideoItemAdapter.CheckedItems
 * and reposts the current tab's list through the same handler.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.util.IConstant;
import com.garbedor.adapter.VideoItemAdapter;
import com.garbedor.entity.VideoEntity;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;
import com.garbedor.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理DVR下载和切割的本地文件
 */
public class LocalFileFragment extends Fragment implements IConstant{
	
	private View localFileFragment;
	private Context mContext;
	
	private TextView title;
	private LinearLayout backBtn;
	
	private LinearLayout downLoadVideo;
	private LinearLayout cutVideo;
	private TextView downLoadStatus;
	private TextView cutStatus;
	private TextView downLoadText;
	private TextView cutText;
	private ListView downLoadListView;
	private ListView cutListView;
	private List<VideoEntity> downLoadList;
	private List<VideoEntity> recordList;
	private Button deleteBtn;              // 删除按钮
	private VideoItemAdapter downAdapter = null;
	private VideoItemAdapter recordAdapter = null;
	
	private AlertDialog alertDialog;
	
	/**
	 * Folder scanned for the download tab: ShengDao/DVR/download on external storage. cutFilePath
	 * below is the record folder scanned for the cut tab.
	 */
	private String downLoadFilePath = Environment.getExternalStorageDirectory() + File.separator 
            + "ShengDao/DVR" + File.separator + "download";
	private String cutFilePath = Environment.getExternalStorageDirectory() + File.separator 
            + "ShengDao/DVR" + File.separator + "record";
	
	/**
	 * Any value other than "downLoad" makes DeleteFile treat the cut tab as current.
	 */
	private String selectFlag = "downLoad";       // downlaod代表DVR下载的 cut代表DVR切割的文件
	
	/**
	 * Message codes for handler; each message carries a List<VideoEntity> in obj.
	 */
	private static final int DOWNLOAD_FILE = 1; 
	private static final int CUT_FILE = 2; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		localFileFragment = inflater.inflate(R.layout.local_file, container, false);
		findViewById();
		init();
		Event();
		// The download tab is shown and scanned first, matching selectFlag's starting value.
		downLoadListView.setVisibility(View.VISIBLE);
		loadDownLoadVideo();
		return localFileFragment;
	}
	
	/**
	 * Each call starts a new thread, so quick tab switches can run scans side by side. Each scan
	 * posts its own list when done, and the message handled last decides what the tab shows.
	 */
	private void loadDownLoadVideo() {
		new Thread(){
    		public void run() {
    			readDownLoadFile();	
    		};
    	}.start();
	}
	
	private void loadCutVideo() {
		new Thread(){
    		public void run() {
    			readCutFile();	
    		};
    	}.start();
	}
	
	private void init() {
		title.setText("本地视频");
		downLoadList = new ArrayList<VideoEntity>();
		recordList = new ArrayList<VideoEntity>();
	}
	
	/**
	 * Every non-directory entry counts as a video, whatever its extension. Thumbnail, length and
	 * time are all read here, so the UI thread only receives finished entries. The order is
	 * whatever listFiles returns.
	 */
	private void readDownLoadFile() {
		File file = new File(downLoadFilePath);
		File[] array = file.listFiles();
		VideoEntity entity = null;
		// Filled here on the worker thread and handed to handler, which makes it downLoadList on
		// the UI thread; a missing, unreadable or empty folder hands over the empty list.
		List<VideoEntity> videos = new ArrayList<VideoEntity>();
        if(array == null || array.length == 0) {
        	handler.obtainMessage(DOWNLOAD_FILE, videos).sendToTarget();
        	return;
        }else {
        	for (int i = 0; i < array.length; i++) {
        		if (!array[i].isDirectory()) {
        			entity = new VideoEntity();
        			entity.setBitmap(VideoUtils.getVideoThumbnail(array[i].getPath(), 240, 200,
							MediaStore.Images.Thumbnails.MINI_KIND));
        			entity.setPath(array[i].getPath());
        			entity.setLength(VideoUtils.getLength(array[i].toString()));
        			entity.setDateTime(TimeUtils.getLastDateTime(array[i].getPath()));
        			videos.add(entity);
        		}
        	}
        	handler.obtainMessage(DOWNLOAD_FILE, videos).sendToTarget();
        }
	}
	
	/**
	 * Same as readDownLoadFile, but for the record folder, and thumbnails are requested as
	 * MICRO_KIND instead of MINI_KIND.
	 */
	private void readCutFile() {
		File file = new File(cutFilePath);
		File[] array = file.listFiles();
		VideoEntity entity = null;
		// Handed to handler as in readDownLoadFile.
		List<VideoEntity> videos = new ArrayList<VideoEntity>();
        if(array == null || array.length == 0) {
        	handler.obtainMessage(CUT_FILE, videos).sendToTarget();
        	return;
        }else {
        	for (int i = 0; i < array.length; i++) {
        		if (!array[i].isDirectory()) {
        			entity = new VideoEntity();
        			entity.setBitmap(VideoUtils.getVideoThumbnail(array[i].getPath(), 240, 200,
							MediaStore.Images.Thumbnails.MICRO_KIND));
        			entity.setPath(array[i].getPath());
        			entity.setLength(VideoUtils.getLength(array[i].toString()));
        			entity.setDateTime(TimeUtils.getLastDateTime(array[i].getPath()));
        			videos.add(entity);
        		}
        	}
        	handler.obtainMessage(CUT_FILE, videos).sendToTarget();
        }
	}
	
	private void findViewById() {
		title = (TextView)localFileFragment.findViewById(R.id.title);
		backBtn = (LinearLayout)localFileFragment.findViewById(R.id.backBtn);
		backBtn.setVisibility(View.GONE);
		downLoadVideo = (LinearLayout)localFileFragment.findViewById(R.id.downLoadVideo);
		cutVideo = (LinearLayout)localFileFragment.findViewById(R.id.cutVideo);
		downLoadStatus = (TextView)localFileFragment.findViewById(R.id.downLoadStatus);
		cutStatus = (TextView)localFileFragment.findViewById(R.id.cutStatus);
		downLoadText = (TextView)localFileFragment.findViewById(R.id.downLoadText);
		cutText = (TextView)localFileFragment.findViewById(R.id.cutText);
		downLoadListView = (ListView)localFileFragment.findViewById(R.id.downLoadListView);
		cutListView = (ListView)localFileFragment.findViewById(R.id.cutListView);
		deleteBtn = (Button)localFileFragment.findViewById(R.id.deleteBtn);
	}
	
	private void Event() {
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckedItems is static on VideoItemAdapter, so one selection serves the adapters
				// of both tabs.
				if (VideoItemAdapter.CheckedItems.size() == 0) {
					ToastUtils.Short(mContext, "您没有选择任何要删除的文件!");
				}else {
					alertDeleteFile();
				}
			}
		});
		
		downLoadListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				VideoUtils.playVideo(downLoadList.get(position).getPath(),mContext);
			}
		});
		
		downLoadListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The pressed row is not used: the dialog acts on the checked entries, as the
				// delete button does. Returning true keeps the long press from also counting as a
				// click.
				alertDeleteFile();
				return true;
			}
		});
		
		cutListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				VideoUtils.playVideo(recordList.get(position).getPath(),mContext);	
			}
		});
		
		cutListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				alertDeleteFile();
				return true;
			}
		});
		
		downLoadVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the scan, so a deletion made afterwards removes entries from
				// downLoadList.
				selectFlag = "downLoad";
				downLoadStatus.setBackgroundColor(getResources().getColor(R.color.blue_font));
				downLoadText.setTextColor(getResources().getColor(R.color.blue_font));
				cutStatus.setBackgroundColor(getResources().getColor(R.color.white));
				cutText.setTextColor(getResources().getColor(R.color.font_color));
				downLoadListView.setVisibility(View.VISIBLE);
				cutListView.setVisibility(View.GONE);
				loadDownLoadVideo();
			}
		});
		
		cutVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFlag = "cut";
				downLoadStatus.setBackgroundColor(getResources().getColor(R.color.white));
				downLoadText.setTextColor(getResources().getColor(R.color.font_color));
				cutStatus.setBackgroundColor(getResources().getColor(R.color.blue_font));
				cutText.setTextColor(getResources().getColor(R.color.blue_font));
				downLoadListView.setVisibility(View.GONE);
				cutListView.setVisibility(View.VISIBLE);
				loadCutVideo();
			}
		});
	}
	
	/**
	 * The custom layout is set after show() because the dialog installs its own content when it is
	 * first shown, which would replace a layout set earlier.
	 */
	private void alertDeleteFile() {
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);	
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Checked entries are cleared only after deletion, so the next dialog does not
				// reuse the same selection.
				DeleteFile(VideoItemAdapter.CheckedItems);
				VideoItemAdapter.CheckedItems.clear();
			}
		});
		TextView message = (TextView)alertDialog.getWindow().findViewById(R.id.alertMessage);
		message.setText(R.string.delete_local_file);
	}
	
	private void alertDeleteFile(final String path, final int position) {
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);	
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if(selectFlag.equals("downLoad")) {	
					DeleteFile(VideoItemAdapter.CheckedItems);
				}else {
					DeleteFile(VideoItemAdapter.CheckedItems);
				}
			}
		});
		TextView message = (TextView)alertDialog.getWindow().findViewById(R.id.alertMessage);
		message.setText(R.string.delete_local_file);
	}
	
	/**
	 * Runs on the UI thread. Only paths that are regular files are deleted; any other path is
	 * passed over without a message. A deleted entry is removed from the current tab's list by
	 * equals, while a failed one stays and gets its own toast. The success toast follows the loop
	 * in every case.
	 */
	private void DeleteFile(List<VideoEntity> list) {
		if(selectFlag.equals("downLoad")) {	
			for(int i=0;i<list.size();i++) {
				File file = new File(list.get(i).getPath());
				if(file.isFile()) {
					if(file.delete()) {
						downLoadList.remove(list.get(i));
						//文件删除成功
					}else {
						//文件删除失败，请重试
						ToastUtils.Short(mContext, "文件删除失败，请重试!");
					}
				}
			}
			ToastUtils.Short(mContext, "文件删除成功!");
			// Posting the updated list makes handler build a new adapter over it, which redraws
			// the tab.
			handler.obtainMessage(DOWNLOAD_FILE, downLoadList).sendToTarget();
		}else {
			for(int i=0;i<list.size();i++) {
				File file = new File(list.get(i).getPath());
				if(file.isFile()) {
					if(file.delete()) {
						recordList.remove(list.get(i));
						//文件删除成功
					}else {
						//文件删除失败，请重试
						ToastUtils.Short(mContext, "文件删除失败，请重试!");
					}
				}
			}
			ToastUtils.Short(mContext, "文件删除成功!");
			handler.obtainMessage(CUT_FILE, recordList).sendToTarget();
		}
	}
	/**
	 * Built on the thread that creates the fragment. Each message makes its list the current one
	 * and a new adapter over it, which replaces the old one.
	 */
	private Handler handler = new Handler() {
		// Installs the posted list as the tab's list. The casts rely on every sender putting a
		// List<VideoEntity> in obj.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FILE:
				downLoadList = (List<VideoEntity>) msg.obj;
				downAdapter = new VideoItemAdapter(mContext,downLoadList,true);
				downLoadListView.setAdapter(downAdapter);
				downAdapter.notifyDataSetChanged();
				break;
			case CUT_FILE:
				recordList = (List<VideoEntity>) msg.obj;
				recordAdapter = new VideoItemAdapter(mContext,recordList,true);
				cutListView.setAdapter(recordAdapter);
				recordAdapter.notifyDataSetChanged();
				break;
			}
		}	
	};
}
