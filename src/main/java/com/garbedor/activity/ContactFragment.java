/*
 * Supplies the contact screen as a fragment: onCreateView inflates the contact layout unattached
 * and keeps it in contactFragment before returning it.
 */
package com.garbedor.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContactFragment extends Fragment {
	private View contactFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactFragment = inflater.inflate(R.layout.contact, container, false);
		return contactFragment;
	}
}
