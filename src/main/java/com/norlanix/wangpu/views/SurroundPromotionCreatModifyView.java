/*
 * Form for creating or editing a surrounding-promotion ad. The caller sets the mode with
 * judgeType, supplies the edited item with initModify when editing, and then calls initView.
 * initView binds the fields, registers the view as Utils.surroundReleaseHandler, pre-fills the
 * form in edit mode and requests the list of ad sites. The chooser screens opened from onClick
 * feed values back through the handler methods, each of which sets an int flag that createAd
 * checks. createAd then sends a create or update request, and on success it notifies
 * Utils.surroundingPromotionHandler and finishes the activity.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlanix.wangpu.ChooseDateActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.SurroundingPromotionChooseImageActivity;
import com.norlanix.wangpu.SurroundingPromotionEnableTimeActicity;
import com.norlanix.wangpu.SurroundingPromotionReleaseScopeActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.SurroundingPromotionReleasehandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SurroundPromotionCreatModifyView extends RelativeLayout implements
		View.OnClickListener, SurroundingPromotionReleasehandler,
		Callback<RemoteService.OperationMessage> {
	private ImageView adImage;
	private EditText adContent;
	private EditText activityName;
	private EditText jumpLink;
	private EditText originalCost;
	private EditText preferenceCost;
	private EditText order;
	private TextView releaseScope;
	private Context ctx;
	private RemoteService.SurroundPromotionAdImageItem imageItem;
	/**
	 * A "start 至 end" string, sent to the server in that form.
	 */
	private String dateRange;
	/**
	 * Comma-joined ids of the chosen ad sites, e.g. "3,7".
	 */
	private String adSiteResult;
	private String expireAt;
	/**
	 * These four are 0/1 flags for whether the image, date range, release scope and enable time
	 * have been chosen; createAd requires all four to be 1.
	 */
	private int imageJudge;
	private int timeJudge;
	private int limitJudge;
	private int enableJudge;
	/**
	 * Boxed, and null until judgeType runs; initView unboxes it, so judgeType must be called
	 * first.
	 */
	private Boolean isRelease;
	private View progressBar;
	private RemoteService.SurroundPromotionItem modifyItem;
	private ScrollView parentScroll;
	/**
	 * Server id of the ad being edited, passed by updateAd.
	 */
	private int modifyId;

	public SurroundPromotionCreatModifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Child views are looked up only in initView, so the widget fields stay null until it
		// runs.
		mInflater.inflate(R.layout.view_surround_promotion_release_modify, this);
	}

	public void judgeType(boolean release) {
		isRelease = release;
	}

	public void initModify(RemoteService.SurroundPromotionItem modifyItem, int id) {
		this.modifyItem = modifyItem;
		this.modifyId = id;
	}

	/**
	 * Needs initModify for the item and initView's view lookups; initView calls it only in edit
	 * mode.
	 */
	public void addModify() {
		adContent.setText(modifyItem.remark);
		// An image counts as chosen only when it is non-empty; imageItem then carries the template
		// id the update request needs.
		if (modifyItem.image != null && !modifyItem.image.equals("")) {
			imageItem = new RemoteService.SurroundPromotionAdImageItem();
			imageItem.image = modifyItem.image;
			imageItem.template_id = modifyItem.template_id;
			Utils.ImageLoadHandler(adImage, imageItem.image, 2);
			imageJudge = 1;
		} else {
			imageJudge = 0;
		}
		activityName.setText(modifyItem.name);
		jumpLink.setText(modifyItem.url);
		originalCost.setText(String.valueOf(modifyItem.price));
		preferenceCost.setText(String.valueOf(modifyItem.favorable_price));
		String start = "";
		String end = "";
		if (modifyItem.publish_at != null) {
			// Keeps only the part before the first space, e.g. "D T" becomes "D".
			start = modifyItem.publish_at.split(" ")[0];
		}
		if (modifyItem.finish_at != null) {
			end = modifyItem.finish_at.split(" ")[0];
		}
		// Builds the same "start 至 end" shape that getTime splits; with both dates null it is " 至
		// ", which splits into two blanks and shows two empty labels.
		String s = start + " " + "至" + " " + end;
		getTime(s);
		// The release scope is filled later by the ReleaseScope callback, so it starts unset.
		limitJudge = 0;
		String enable = "";
		if (modifyItem.expire_at != null) {
			enable = modifyItem.expire_at.split(" ")[0];
		}
		// getEnableTime sets enableJudge to 1 even when expire_at was null and the text is empty.
		getEnableTime(enable);
		order.setText(modifyItem.order_ins);
	}

	public void initView() {
		// Static slot through which the handler methods of this view are reached.
		Utils.surroundReleaseHandler = this;
		// Flags are reset on each init; edit mode sets some again in addModify.
		imageJudge = 0;
		timeJudge = 0;
		limitJudge = 0;
		enableJudge = 0;
		progressBar = findViewById(R.id.process_bar);
		releaseScope = (TextView) findViewById(R.id.release_scope_id);
		adContent = (EditText) findViewById(R.id.ad_content_id);
		activityName = (EditText) findViewById(R.id.activity_name_id);
		jumpLink = (EditText) findViewById(R.id.jump_link_id);
		originalCost = (EditText) findViewById(R.id.original_cost_id);
		preferenceCost = (EditText) findViewById(R.id.preferential_price_id);
		order = (EditText) findViewById(R.id.order_id);
		adContent.setInputType(InputType.TYPE_CLASS_TEXT);
		adContent.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 软键键盘

		activityName.setInputType(InputType.TYPE_CLASS_TEXT);
		activityName.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 软键键盘

		Utils.setInputNumberEnglish(jumpLink);
		jumpLink.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 软键键盘

		Utils.setInputNumber(originalCost);
		originalCost.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 软键键盘

		Utils.setInputNumber(preferenceCost);
		preferenceCost.setImeOptions(EditorInfo.IME_ACTION_NEXT);// 软键键盘

		order.setInputType(InputType.TYPE_CLASS_TEXT);
		// The last field gets DONE, while the fields before it get NEXT to move focus along.
		order.setImeOptions(EditorInfo.IME_ACTION_DONE);// 软键键盘
		RelativeLayout scope = (RelativeLayout) findViewById(R.id.release_scope_layout_id);
		scope.setOnClickListener(this);
		RelativeLayout time = (RelativeLayout) findViewById(R.id.enable_time_layout_id);
		time.setOnClickListener(this);

		RelativeLayout date = (RelativeLayout) findViewById(R.id.choose_date_id);
		date.setOnClickListener(this);

		adImage = (ImageView) findViewById(R.id.ad_image_id);
		adImage.setOnClickListener(this);
		parentScroll = (ScrollView) findViewById(R.id.scrollview_id);
		// Touching elsewhere in the scroll view lets it intercept drags again; returning false
		// keeps normal touch handling.
		parentScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				order.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		order.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				// Touching the order field stops its parents from taking the drag, so the field
				// can scroll its own text.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		if (!isRelease) {
			addModify();
		}
		// The constructor sends the site request; its callback fills the release scope.
		new ReleaseScope();
	}

	public void createAd() {
		// judge and prompt are parallel lists: entry i's value pairs with label i, e.g. index 6,
		// limitJudge, with the release-scope label.
		List<Integer> judge = new ArrayList<Integer>();
		judge.add(adContent.getText().length());
		judge.add(activityName.getText().length());
		judge.add(originalCost.getText().length());
		judge.add(preferenceCost.getText().length());
		judge.add(imageJudge);
		judge.add(timeJudge);
		judge.add(limitJudge);
		judge.add(enableJudge);
		List<String> prompt = new ArrayList<String>();
		prompt.add(getResources().getString(R.string.content_advertisement));
		prompt.add(getResources().getString(R.string.activity_name));
		prompt.add(getResources().getString(R.string.original_cost));
		prompt.add(getResources().getString(R.string.preferential_price));
		prompt.add(getResources().getString(R.string.ad_image));
		prompt.add(getResources().getString(R.string.time_limit));
		prompt.add(getResources().getString(R.string.release_scope));
		prompt.add(getResources().getString(R.string.activity_enable_time));
		// jumpLink and order are optional; the release-scope text is checked here in addition to
		// limitJudge.
		if (adContent.getText().length() > 0
				&& activityName.getText().length() > 0
				&& originalCost.getText().length() > 0
				&& preferenceCost.getText().length() > 0 && imageJudge > 0
				&& timeJudge > 0 && limitJudge > 0 && enableJudge > 0
				&& releaseScope.getText().length() > 0) {
			try {
				// Shown before the request and hidden by the success or failure callbacks.
				progressBar.setVisibility(View.VISIBLE);
				if (isRelease) {
					// imageItem is non-null here, because imageJudge becomes 1 only when imageItem
					// is set.
					User.createSurroundPromotionAd(adContent.getText()
							.toString(), imageItem.template_id, activityName
							.getText().toString(), jumpLink.getText()
							.toString(), originalCost.getText().toString(),
							preferenceCost.getText().toString(), dateRange,
							adSiteResult, expireAt, order.getText().toString(),
							this);
				} else {
					// The updateAd constructor sends the request, with itself as the callback.
					new updateAd();
				}
			} catch (Exception e) {

			}

		} else {
			int i = 0;
			// One toast per empty field: with no content and no date range, two toasts appear, for
			// the content and time-limit labels, each followed by "不能为空".
			for (int item : judge) {
				if (item == 0) {
					Utils.showToastError(ctx, prompt.get(i)
							+ "不能为空");
				}
				i++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each chooser is started with startActivity, not for a result, and slides in from the
		// left; values come back through the handler methods below.
		switch (v.getId()) {
		case R.id.ad_image_id:
			Intent intent_image = new Intent(ctx,
					SurroundingPromotionChooseImageActivity.class);
			ctx.startActivity(intent_image);
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.choose_date_id:
			Intent intent_date = new Intent(ctx, ChooseDateActivity.class);
			ctx.startActivity(intent_date);
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.release_scope_layout_id:
			Intent intent_release = new Intent(ctx,
					SurroundingPromotionReleaseScopeActivity.class);
			ctx.startActivity(intent_release);
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.enable_time_layout_id:
			Intent intent_enable = new Intent(ctx,
					SurroundingPromotionEnableTimeActicity.class);
			ctx.startActivity(intent_enable);
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void getImageItem(RemoteService.SurroundPromotionAdImageItem imageitem) {
		imageItem = imageitem;
		Utils.ImageLoadHandler(adImage, imageItem.image, 2);
		// Marks the image as chosen for createAd.
		imageJudge = 1;
	}

	@Override
	public void getTime(String time) {
		// A null time leaves the previous range and flag as they were.
		if (time != null) {
			dateRange = time;
			timeJudge = 1;
			// Expects text on both sides of "至": "A 至 B" splits into "A " and " B", shown as "A"
			// and "B" once spaces are removed.
			String[] sz = time.split("至");
			TextView start = (TextView) findViewById(R.id.start_text_id);
			start.setText(sz[0].replace(" ", ""));
			TextView end = (TextView) findViewById(R.id.end_text_id);
			end.setText(sz[1].replace(" ", ""));
		}
	}

	@Override
	public void getReleaseLimit(List<RemoteService.SurroundPromotionAdSite> adSite) {
		// One site gives its name and id directly, and several are comma-joined: sites (3,"A") and
		// (7,"B") give "A,B" and "3,7".
		if (adSite.size() == 1) {
			releaseScope.setText(adSite.get(0).name);
			adSiteResult = String.valueOf(adSite.get(0).id);
		} else if (adSite.size() > 1) {
			String addResult = "";
			adSiteResult = "";
			for (RemoteService.SurroundPromotionAdSite a : adSite) {
				addResult += a.name + ",";
				adSiteResult += a.id + ",";
			}
			releaseScope.setText(addResult
					.substring(0, addResult.length() - 1));
			// Drops the trailing comma added by the loop.
			adSiteResult = adSiteResult.substring(0, adSiteResult.length() - 1);
		}
		// An empty list changes nothing above, so the flag follows whatever text was already
		// shown.
		if (releaseScope.getText().length() > 0) {
			limitJudge = 1;
		} else {
			limitJudge = 0;
		}
	}

	@Override
	public void getEnableTime(String enableTime) {
		enableJudge = 1;
		TextView enable = (TextView) findViewById(R.id.enable_time_id);
		enable.setText(enableTime);
		// The shown text and the value sent to the server are the same string.
		expireAt = enableTime;
	}

	@Override
	public void failure(RetrofitError error) {
		progressBar.setVisibility(View.GONE);
		Utils.showToastError(ctx, R.string.release_fail);
	}

	@Override
	public void success(RemoteService.OperationMessage result, Response response) {
		progressBar.setVisibility(View.GONE);
		// Any op other than "ok" shows the server's message and keeps the form open for another
		// try.
		if (result.op.equals("ok")) {
			Utils.showToastError(ctx, R.string.release_succ);
			// Lets the promotion list reload before this screen closes.
			Utils.surroundingPromotionHandler.notifyDataForChange();
			((Activity) ctx).finish();
		} else {
			Utils.showToastError(ctx, result.message);
		}
	}

	/**
	 * Fetches the selectable ad sites once, on construction.
	 */
	public class ReleaseScope implements
			Callback<List<RemoteService.SurroundPromotionAdSite>> {
		private List<RemoteService.SurroundPromotionAdSite> source;

		public ReleaseScope() {
			try {
				User.getSurroundPromotionAdSite(this);
			} catch (Exception e) {
			}
			source = new ArrayList<RemoteService.SurroundPromotionAdSite>();
		}

		@Override
		public void failure(RetrofitError error) {

		}

		@Override
		public void success(List<RemoteService.SurroundPromotionAdSite> result, Response response) {
			// A null list is ignored, leaving the release scope as it was.
			if (result != null) {
				getReleaseLimit(result);
			}
		}
	}

	/**
	 * Sends an update for modifyId with the form's current values; the constructor makes the call.
	 */
	public class updateAd implements Callback<RemoteService.OperationMessage> {
		public updateAd() {
			try {
				User.updateSurroundPromotionAd(adSiteResult, modifyId,
						dateRange, adContent.getText().toString(),
						imageItem.template_id, activityName.getText()
								.toString(), jumpLink.getText().toString(),
						originalCost.getText().toString(), preferenceCost
								.getText().toString(), expireAt, order.getText()
								.toString(), this);
			} catch (Exception e) {

			}
		}

		@Override
		public void failure(RetrofitError error) {
			// Only the progress bar is hidden here; no message is shown.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void success(RemoteService.OperationMessage result, Response response) {
			progressBar.setVisibility(View.GONE);
			// Mirrors the create flow's success handling, with the modify-success message.
			if (result.op.equals("ok")) {
				Utils.showToastError(ctx, R.string.modify_success);
				Utils.surroundingPromotionHandler.notifyDataForChange();
				((Activity) ctx).finish();
			} else {
				Utils.showToastError(ctx, result.message);
			}
		}
	}
}
