/*
 * Loading dialog shown while the card and registration tasks run. It inflates liblite_wait and
 * sets its info text to the loading string.
 */
package com.dravalor.liblite.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lite.card.R;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class WaitDialogFragment extends LibLiteDialogFragment {
	public WaitDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.liblite_wait, container);
		// Not cancelable, so the user cannot close it with back or an outside tap. Only the flow's
		// callbacks remove it, by calling dismiss().
		this.setCancelable(false);
		TextView textView = (TextView) view.findViewById(R.id.info);
		textView.setText(this.getString(R.string.text_loading));
		return view;
	}
}
