/*
 * Lets the user pick a downloaded dashcam video. loadValue lists each plain file in external
 * storage's ShengDao/DVR/download folder with a thumbnail, length and time. Tapping a row returns
 * its path under the extra "filePath" with result code 107. The back button and the hardware back
 * key both return RESULT_CANCELED and finish.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.util.IConstant;
import com.garbedor.adapter.VideoItemAdapter;
import com.garbedor.entity.VideoEntity;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CutVideoListActivity extends RoboActivity implements IConstant{
	@InjectView(R.id.title)TextView title;
	@InjectView(R.id.backBtn)LinearLayout backBtn;
	@InjectView(R.id.videoList)ListView videoListView;
	
	private Context mContext;
    private VideoItemAdapter adapter;
    private List<VideoEntity> videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_video_list);
        init();
        // Event runs before loadValue; the item listener reads videoList only on a tap, after it
        // is filled.
        Event();
        loadValue();
    }

    private void init(){
        mContext = CutVideoListActivity.this;
        title.setText("视频列表");
    }
    
    private void Event(){
    	backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CutVideoListActivity.this.finish();
			}
    	});
    	
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes videoList directly, since the adapter was built from that same
				// list.
				VideoEntity entity = videoList.get(position);
				Intent intent = new Intent();
				intent.putExtra("filePath", entity.getPath());
				// 107 is the code the caller receives together with the chosen file's path.
				setResult(107,intent);
				CutVideoListActivity.this.finish();
			}
		});
        
        // Replaces the back listener set above, so the back button returns RESULT_CANCELED before
        // finishing.
        backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED,intent);
				CutVideoListActivity.this.finish();
			}
		});
    }

    private void loadValue(){
        File path = new File(Environment.getExternalStorageDirectory()+File.separator+"ShengDao"+
        		File.separator+"DVR"+File.separator+"download");
        File[] file = path.listFiles();
        videoList = new ArrayList<VideoEntity>();
        // listFiles() returns null when the download folder does not exist yet
        if(file != null){
            for(int i=0;i<file.length;i++){
                // Only files are listed, in the order listFiles returns them; subfolders are
                // skipped.
                if(!file[i].isDirectory()){
                    VideoEntity videoEntity = new VideoEntity();
                    // Each thumbnail is requested at 200 by 200 in MICRO_KIND size.
                    videoEntity.setBitmap(VideoUtils.getVideoThumbnail(file[i].getPath(), 200, 200,MediaStore.Images.Thumbnails.MICRO_KIND));
                    videoEntity.setPath(file[i].getPath());
                    videoEntity.setLength(VideoUtils.getLength(file[i].toString()));
                    videoEntity.setDateTime(TimeUtils.getLastDateTime(file[i].getPath()));
                    videoList.add(videoEntity);
                }
            }
        }
        adapter = new VideoItemAdapter(mContext,videoList,false);
        videoListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns RESULT_CANCELED and finishes; the event still goes on to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED,intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
