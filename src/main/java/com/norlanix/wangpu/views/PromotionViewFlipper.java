/*
 * Pages through remotely loaded promotion images with horizontal swipes. addViews appends one
 * ImageView per image name; onTouchEvent records the down and up x positions and, when a gesture
 * that moved ends with more than 30 px of horizontal travel, shows the previous or next child with
 * a direction-matched slide animation. A one-image list turns paging off.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class PromotionViewFlipper extends ViewFlipper{
	/**
	 * False only when the most recent addViews list had exactly one entry.
	 */
	private boolean isManyPic;
	private Animation leftInAnimation; 
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation; 
    private Context context;
    /**
     * Gesture start and end x positions, reset to 0 after each handled gesture.
     */
    private int startX, endX;
    /**
     * Set by any ACTION_MOVE; a tap with no movement never flips.
     */
    private boolean isMove;
    private boolean touchEnded;
    
    public PromotionViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.isManyPic = true;
		this.startX = 0;
		this.endX = 0;
		this.isMove = false;
		this.touchEnded = false;
		initAnimation();
	}

	public void addViews(List<String> list){
		// Children are appended, so earlier images stay, but isManyPic reflects only this latest
		// list; an empty list leaves it true.
		if(list.size() == 1){
			isManyPic = false;
		}else{
			isManyPic = true;
		}
		for(int i = 0; i < list.size(); i ++){
			this.addView(getImageView(list.get(i)));
		}
	}

	private View getImageView(String img) {
		ImageView imgView = new ImageView(this.context);
		// The name is encoded into a remote address and the image is loaded by Universal Image
		// Loader into the new view.
		ImageLoader.getInstance().displayImage(RemoteService.Builder.encodeRemoteFileName(img), imgView);
		return imgView;
	}
	
	private void initAnimation() {
        leftInAnimation = AnimationUtils.loadAnimation(context,R.anim.push_left_in); 
        leftOutAnimation = AnimationUtils.loadAnimation(context,R.anim.push_left_out); 
        rightInAnimation = AnimationUtils.loadAnimation(context,R.anim.push_right_in); 
        rightOutAnimation = AnimationUtils.loadAnimation(context,R.anim.push_right_out);
    }
	
	@Override
	 public boolean onTouchEvent(MotionEvent event) { 
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN: 
			this.startX = (int) event.getX(); 
			break; 
		case MotionEvent.ACTION_UP: 
			touchEnded = true;
			this.endX = (int) event.getX(); 
			break; 
		case MotionEvent.ACTION_MOVE: 
			isMove = true;
			break; 
		default: 
			break; 
		}
		// Example: down at x=200, up at x=260 with moves gives 60 > 30, so the previous child
		// shows with right animations; up at x=180 gives 20, so nothing flips but the state is
		// still reset.
		if(touchEnded && isManyPic) { 
			if (this.endX - this.startX > 30 && isMove){ 
				//结束坐标大于开始坐标,显示上一屏 
				setInAnimation(rightInAnimation);
				setOutAnimation(rightOutAnimation);
				this.showPrevious(); 
			} else if (this.startX - this.endX > 30 && isMove){ 
				//开始坐标大于结束坐标,显示下一屏 
				setInAnimation(leftInAnimation);
				setOutAnimation(leftOutAnimation);
				this.showNext(); 
			} 
			touchEnded = false;
			isMove = false;
			startX = 0; 
			endX = 0;
		} 
		// Returning true consumes ACTION_DOWN, so this view keeps getting the MOVE and UP events
		// of the gesture.
		return true; 
	} 
}
