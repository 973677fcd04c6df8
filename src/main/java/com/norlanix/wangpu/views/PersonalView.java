/*
 * Shows the signed-in user's account screen. The constructor inflates the layout, shows the app
 * version, fills a five-row action list and requests login info with this view as the Retrofit
 * callback. On success the name, enterprise and avatar come from the reply; on failure they come
 * from values cached in WifunApplication and preferences; either way the loading indicator is
 * hidden. Row clicks open activities or the quit dialog, whose buttons route back to onClick. For
 * avatar changes, photoChoose hands the crop register and imageUri to ImageCropHelper, and
 * handleCroppedImage uploads the file at imageUri.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.AboutActivity;
import com.norlanix.wangpu.AccountInfoActivity;
import com.norlanix.wangpu.LoginActivity;
import com.norlanix.wangpu.ModifyPasswordActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.SystemMsgActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.WifunApplication;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.SqlliteCookie;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.ImageCropHandler;
import com.norlanix.wangpu.tasks.ImageCropHandlerRegister;
import com.norlanix.wangpu.util.ImageCropHelper;
import com.norlanix.wangpu.util.ImageCropTool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PersonalView extends RelativeLayout implements AdapterView.OnItemClickListener, Callback<RemoteService.LoginInfo>, View.OnClickListener, ImageCropHandler {
	private ImageView avatarImage;
	/**
	 * Fixed local path of the temporary avatar file, built once in the constructor; getImageUri,
	 * photoChoose and the upload all use this same path.
	 */
	private Uri imageUri;
	/**
	 * Set only by installCropHandlerRegister; until that runs, photoChoose passes null to
	 * ImageCropHelper.
	 */
	private ImageCropHandlerRegister cropHandlerRegister;
	/**
	 * Key passed to ImageCropHelper by photoChoose; installCropHandlerRegister registers under
	 * whatever key its own caller supplies.
	 */
	private static final String IMAGE_CROP_HANDLER_KEY = "personal_view_handler";
	private Context ctx;
	/**
	 * Created in handleCroppedImage and dismissed by the upload callbacks or by the catch block
	 * there.
	 */
	private ProgressDialog waitingDialog;
	/**
	 * Built once in the constructor and reused: onItemClick shows it, onClick dismisses it.
	 */
	private AlertDialog quitDialog;

	/**
	 * These positions must follow the order rows are added in initPersonalList: 0 change password,
	 * 1 account info, 2 system messages, 3 about, 4 exit.
	 */
	private static final int POSITION_CHANGE_PASSWORD = 0;
	private static final int POSITION_ACCOUNT_INFO = 1;
	private static final int POSITION_SYSTEM_MSG = 2;
	private static final int POSITION_SYSTEM_ABOUT = 3;
	private static final int POSITION_SYSTEM_EXITOUT = 4;

	public PersonalView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_personal, this);
		ctx = context;

		this.avatarImage = (ImageView) findViewById(R.id.face_photo);
		// quitDialog() inflates and builds with ctx, so it has to run after ctx is assigned above.
		quitDialog = this.quitDialog();
		// The folder path comes from a string resource with "tempface.jpg" appended; nothing is
		// written here, only the Uri is parsed.
		this.imageUri = Uri.parse(getResources().getString(R.string.folder_local_head_url) + "tempface.jpg");
		PackageInfo pi;

		// If the package lookup fails, the stack trace is printed and the version text keeps its
		// inflated value.
		try {
			pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			TextView version_text = (TextView) findViewById(R.id.bottom_version);
			version_text.setText("版本" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The list is filled before the login request, so its rows exist whatever the request
		// outcome.
		initPersonalList();

		// Results arrive through success or failure; if the call throws instead, neither callback
		// runs, so the catch shows a toast and hides the loading indicator itself.
		try {
			User.getLoginInfo(this);
		} catch (Exception e) {
			Utils.showToastError(ctx, R.string.remote_server_error);
			findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
		}
	}

	private void initPersonalList() {
		Resources r = getContext().getResources();

		// Each row map holds "image" (a drawable id) and "subject" (a label string); SimpleAdapter
		// binds them by key.
		List<Map<String, Object>> dataSource = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = null;

		item = new HashMap<String, Object>();
		item.put("image", R.drawable.personal_change_password);
		item.put("subject", r.getString(R.string.personal_chang_password));
		dataSource.add(item);

		item = new HashMap<String, Object>();
		item.put("image", R.drawable.personal_account_info);
		item.put("subject", r.getString(R.string.personal_account_info));
		dataSource.add(item);

		item = new HashMap<String, Object>();
		item.put("image", R.drawable.personal_system_msg);
		item.put("subject", r.getString(R.string.personal_system_message));
		dataSource.add(item);

		item = new HashMap<String, Object>();
		item.put("image", R.drawable.personal_about);
		item.put("subject", r.getString(R.string.personal_about));
		dataSource.add(item);

		item = new HashMap<String, Object>();
		item.put("image", R.drawable.exit_out);
		item.put("subject", r.getString(R.string.personal_exit));
		dataSource.add(item);

		// The from and to arrays pair by index: "image" goes to personal_icon and "subject" to
		// label.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), dataSource,
				R.layout.row_personal_action, new String[] { "image", "subject" },
				new int[] { R.id.personal_icon, R.id.label });

		ListView listView = (ListView) findViewById(R.id.personalActionList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void installCropHandlerRegister(ImageCropHandlerRegister register, String key) {
		// Kept so photoChoose can hand the same register to ImageCropHelper later.
		cropHandlerRegister = register;
		cropHandlerRegister.registerImageCropHandler(key, this);
	}

	@Override
	public Uri getImageUri() {
		return imageUri;
	}

	@Override
	public void clearImage() {

	}

	@Override
	public void setImageUri() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is matched against the POSITION_ constants; rows 0 to 3 start an
		// activity with a left-push transition, row 4 only shows quitDialog. The Activity casts
		// require this view's context to be an Activity.
		if (position == POSITION_SYSTEM_MSG) {
			Intent intent = new Intent(getContext(), SystemMsgActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if(position == POSITION_ACCOUNT_INFO){
			Intent intent = new Intent(getContext(), AccountInfoActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if(position == POSITION_CHANGE_PASSWORD){
			Intent intent = new Intent(getContext(), ModifyPasswordActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if(position == POSITION_SYSTEM_ABOUT){
			Intent intent = new Intent(getContext(), AboutActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if(position == POSITION_SYSTEM_EXITOUT){
			quitDialog.show();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// Fall back to the locally cached login info
		String currentLogin = WifunApplication.getLogin();
		if (currentLogin != null) {
			// The cached avatar is a Base64 string read from preferences under the login key and
			// decoded to a Bitmap.
			Bitmap avatar = Utils.decodeBase64(User.getPreferenceAvatarBitmap(getContext(),
					currentLogin));
			avatarImage.setImageBitmap(avatar);

			TextView username = (TextView) findViewById(R.id.username);
			username.setText(WifunApplication.getUsername());

			TextView enterprise = (TextView) findViewById(R.id.enterprise);
			enterprise.setText(WifunApplication.getEnterpriseName());
		}

		// Both outcomes end the same way: indicator gone, login_info shown.
		findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
		findViewById(R.id.login_info).setVisibility(View.VISIBLE);
	}

	@Override
	public void success(RemoteService.LoginInfo loginInfo, Response response) {
		TextView username = (TextView) findViewById(R.id.username);
		username.setText(loginInfo.username);

		TextView enterprise = (TextView) findViewById(R.id.enterprise);
		enterprise.setText(loginInfo.enterprise_name);

		findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
		findViewById(R.id.login_info).setVisibility(View.VISIBLE);
		// An empty avatar_uri skips the Picasso load and leaves the avatar image as inflated;
		// otherwise default_photo is shown while the remote file loads.
		if (!"".equals(loginInfo.avatar_uri)){
			Picasso.with(ctx).load(RemoteService.Builder.encodeRemoteFileName(loginInfo.avatar_uri))
		    .placeholder(R.drawable.default_photo)
		    .into(avatarImage);
		    }
		// Runs whether or not avatar_uri is empty, passing the encoded remote name and
		// loginInfo.login to Utils.saveBase64Bitmap.
		Utils.saveBase64Bitmap(getContext(),RemoteService.Builder.encodeRemoteFileName(loginInfo.avatar_uri), loginInfo.login);
		
	}

	@Override
	public void handleCroppedImage() {
		// Without a uri there is nothing to upload, so no dialog is shown.
		if (imageUri != null) {
			// Decoded before the upload and held final so the success callback can show it without
			// reading the file again.
			final Bitmap bitmap = ImageCropTool.decodeUriAsBitmap(imageUri, getContext());
			waitingDialog = ProgressDialog.show(getContext(), "",
					getResources().getString(R.string.upload_avatar_waiting_message), true);

			try {
				// Sends the file at imageUri's path as "image/png"; the avatar is replaced only
				// after the server reports success, and on network failure the old avatar stays
				// with an error toast.
				User.updateAvatar(new TypedFile("image/png", new File(imageUri.getPath())),
						new Callback<RemoteService.OperationResult>() {

							@Override
							public void failure(RetrofitError error) {
								waitingDialog.dismiss();
								Utils.showToastError(getContext(), R.string.login_network_error);
							}

							@Override
							public void success(RemoteService.OperationResult result, Response response) {
								waitingDialog.dismiss();
								avatarImage.setImageBitmap(bitmap);
							}

						});
			}catch (Exception e) {
				// A synchronous throw means neither callback will dismiss the waiting dialog, so
				// it is dismissed here.
				Utils.showToastError(ctx, R.string.remote_server_error);
				waitingDialog.dismiss();
			}
		}
	}

	public ImageView getAvatar() {
		return avatarImage;
	}

	/**
	 * Forwards value unchanged with the register, the fixed key and imageUri to
	 * ImageCropHelper.showContentMenu.
	 */
	public void photoChoose(int value) {
		ImageCropHelper.showContentMenu(value, cropHandlerRegister, IMAGE_CROP_HANDLER_KEY,
				getContext(), imageUri);
	}

	/**
	 * Builds the exit confirmation from dialog_delete_layout, routing both its buttons to this
	 * view's onClick and setting the prompt to personal_exit_sure; the dialog is created but not
	 * shown.
	 */
	public AlertDialog quitDialog() {
		final View dialogView = View.inflate(ctx, R.layout.dialog_delete_layout, null);
		AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
		ab.setView(dialogView);
		AlertDialog dialog = ab.create();
		dialogView.findViewById(R.id.dialog_sure_btn).setOnClickListener(this);
		dialogView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		TextView contentText = (TextView) dialogView.findViewById(R.id.prompt_text);
		contentText.setText(getResources().getString(R.string.personal_exit_sure));
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Only the two quit-dialog buttons use this listener; any other id falls through with no
		// effect.
		switch (view.getId()) {
		case R.id.dialog_cancel_btn:
			 quitDialog.dismiss();
			break;
		case R.id.dialog_sure_btn:
			// Logging out runs in order: WebView cookies removed, auto-login turned off,
			// SqlliteCookie cleared, host Activity finished, LoginActivity started, dialog
			// dismissed. createInstance runs before CookieManager is used, as older Android
			// versions require.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			User.storeAutoLogin(getContext(), false);
			SqlliteCookie.clearCookies();
			((Activity) getContext()).finish();
			Intent intent = new Intent(getContext(), LoginActivity.class);
			getContext().startActivity(intent);
			quitDialog.dismiss();
			break;
		}
	}
}
