// Stand-in for the Easemob chat UI kit's chat screen (not served by any registry): a plain screen
// naming the logged-in chat user.
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoHelper;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("聊天：" + DemoHelper.getInstance().getCurrentUserName());
		setContentView(text);
	}
}
