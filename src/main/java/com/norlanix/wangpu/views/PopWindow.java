/*
 * Builds a PopupWindow whose content is chosen by the is flag: 1 gives the pop_window_up layout at
 * wrap-content height with the top animation, and any other value gives a full-screen
 * pop_window_down holding a drop-down list of strings. The constructor sets no content, so
 * initialize must run before the window is shown. The bottom variant closes on a release above the
 * list, or through dismissList, which slides the list out first.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.util.DropDownListAdapter;

import java.util.ArrayList;

public class PopWindow extends PopupWindow implements View.OnClickListener {

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	private Context ctx;
	private LinearLayout listLayout;
	private AdapterView.OnItemClickListener onItemClickListen;
	private Animation out;
	/**
	 * Layout selector read by initiatePopUp: 1 for the top variant, anything else for the bottom
	 * list variant.
	 */
	private int is;
	
	public PopWindow(Context context, AdapterView.OnItemClickListener onItemClickListen, int is) {
		this.ctx = context;
		this.onItemClickListen = onItemClickListen;
		this.is = is;
		// Played on listLayout by dismissList before the window closes.
		out = AnimationUtils.loadAnimation(context, R.anim.selectsheet_push_bottom_out);
	}

	/**
	 * The strings are used only by the bottom variant; with is equal to 1 they are ignored.
	 */
	public void initialize(ArrayList<String> list) {
		initiatePopUp(list);
	}

	private void initiatePopUp(ArrayList<String> list) {
		if(is == 1){
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pop_window_up, null);
			layout = (RelativeLayout) view.findViewById(R.id.popup_view);
			setContentView(layout);
			setTouchable(true);
			setOutsideTouchable(true);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true); 
			setAnimationStyle(R.style.AnimTop);
			// A background drawable is set so that outside touches can dismiss the popup, which
			// PopupWindow needs on older platforms.
			setBackgroundDrawable(new BitmapDrawable());
		}else{
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pop_window_down, null);
			layout = (RelativeLayout) view.findViewById(R.id.popup_view);
			// listLayout is assigned only in this branch, and both the touch listener and
			// dismissList read it.
			listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
			setContentView(layout);
			setTouchable(true);
			setOutsideTouchable(true);
			setContentView(layout);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true); 
			setAnimationStyle(R.style.AnimBottom);
			setBackgroundDrawable(new BitmapDrawable());
			
			// Dismiss when the touch is released above the list area
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Compares the release y with the list's top inside the backdrop: with the
					// list top at 600, a release at y=400 dismisses and one at y=700 does not.
					// Returning true consumes every touch on the backdrop.
					int height = listLayout.getTop();
					int y = (int) event.getY();
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(y < height){
							dismiss();
						}
					}
					return true;
				}
			});
			
			ListView listView = (ListView) layout.findViewById(R.id.dropDownList);
			DropDownListAdapter adapter = new DropDownListAdapter(ctx, list);
			listView.setAdapter(adapter);
			// Item clicks go straight to the listener given to the constructor; this class does
			// not dismiss on selection.
			listView.setOnItemClickListener(onItemClickListen);
		}
	}
	
	public void dismissList(){
		listLayout.startAnimation(out);
		// The Handler binds to the calling thread's Looper, and dismiss runs 300 ms later so the
		// slide-out animation is visible before the window closes.
		new Handler().postDelayed(new  Runnable(){  
            public void run() {  
                dismiss();  
            }
        }, 300);  
	}

	@Override
	public void onClick(View v) {
	}

}
