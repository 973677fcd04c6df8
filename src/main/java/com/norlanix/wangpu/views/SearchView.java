/*
 * Search bar inflated from a layout with a clearable text field and a confirm button. A text
 * watcher copies the field's text into editTextContent on every change so getFilter can return it,
 * and the caller attaches its own click handler to the button.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.util.ClearEditText;

public class SearchView extends LinearLayout {
	private Context ctx;
	private ClearEditText editText;
	private TextView btn;

	/**
	 * Starts empty so getFilter returns "" before anything is typed.
	 */
	private CharSequence editTextContent = "";
	
	public SearchView(Context c) {
		super(c);
		ctx = c;
		((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_search_view, this);
		editText = (ClearEditText) findViewById(R.id.filter_edit);
		btn = (TextView) findViewById(R.id.sure_btn);
		// The watcher field initializer runs before the constructor body, so it is already
		// non-null here.
		editText.addTextChangedListener(watcher);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text; getFilter turns it into a String when asked.
			editTextContent = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public String getFilter(){
		return editTextContent.toString();
	}
	
	public void initOnClickListen(View.OnClickListener onClick) {
		btn.setOnClickListener(onClick);
	}
}
