package com.dravalor.liblite.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.card.ui.ResourceIds;
import app.card.ui.ResourceLayouts;
import app.card.ui.ResourceStrings;
import com.dravalor.liblite.internal.LibLiteDialogFragment;

public class WaitDialogFragment extends LibLiteDialogFragment {
	public WaitDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceLayouts.liblite_wait, container);
		this.setCancelable(false);
		TextView textView = (TextView) view.findViewById(ResourceIds.info);
		textView.setText(this.getString(ResourceStrings.text_loading));
		return view;
	}
}
