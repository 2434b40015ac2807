/*
 * Supplies the chat screen as a fragment: onCreateView inflates the chat layout unattached, since
 * the fragment manager adds the returned view.
 */
package com.garbedor.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChatFragment extends Fragment {
	private View chatFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		chatFragment = inflater.inflate(R.layout.chat, container, false);
		return chatFragment;
	}
}
