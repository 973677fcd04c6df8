/*
 * Shows a view flipper filled with the strings passed in the launch intent's extras under the keys
 * "0", "1" and so on.
 */
package com.norlanix.wangpu;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.norlanix.wangpu.views.PromotionViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class TouchImageActivity extends SherlockActivity {
	
	private PromotionViewFlipper promotionViewFlipper;
	private List<String> src;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_viewflipper);
		initView();
		Bundle b = getIntent().getExtras();
		// Reads the keys 0 to size-1, so extras {"0": a, "1": b} give [a, b]; a key missing from
		// that range adds null.
		for(int i=0;i<b.size();i++)
		{
			src.add(b.getString(i+""));
		}
		promotionViewFlipper.addViews(src);
		
	}



	public void initView()
	{
		promotionViewFlipper = (PromotionViewFlipper) findViewById(R.id.viw_flipper);
		
		src = new ArrayList<String>();
	}
}
