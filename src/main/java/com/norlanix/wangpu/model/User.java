/*
 * Stores per-account login details in the app's default SharedPreferences and forwards account,
 * portal, attendance, alliance, promotion and order requests to the remote service returned by
 * getRemoteService(). Per-account values live under a fixed key prefix joined to the account
 * string, so a value can only be read back by the matching getter with the same account. Every
 * store method commits synchronously before returning. Remote methods either take a Retrofit
 * Callback and return at once, or return the response directly, which makes the calling thread
 * wait on the network request.
 */
package com.norlanix.wangpu.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.norlanix.wangpu.model.RemoteService.AboutModel;
import com.norlanix.wangpu.model.RemoteService.AroundMerchants;
import com.norlanix.wangpu.model.RemoteService.EmployeesLateDetails;
import com.norlanix.wangpu.model.RemoteService.EmployeesLateStat;
import com.norlanix.wangpu.model.RemoteService.LoginInfo;
import com.norlanix.wangpu.model.RemoteService.MyPortTheme;
import com.norlanix.wangpu.model.RemoteService.MyPortalTemplate;
import com.norlanix.wangpu.model.RemoteService.OperationMessage;
import com.norlanix.wangpu.model.RemoteService.OperationResult;
import com.norlanix.wangpu.model.RemoteService.OrderCouponItem;
import com.norlanix.wangpu.model.RemoteService.Profile;
import com.norlanix.wangpu.model.RemoteService.PunchCard;
import com.norlanix.wangpu.model.RemoteService.PunchCardListInfo;
import com.norlanix.wangpu.model.RemoteService.SurroundPromotionAdChart;
import com.norlanix.wangpu.model.RemoteService.SurroundPromotionAdImage;
import com.norlanix.wangpu.model.RemoteService.SurroundPromotionAdSite;
import com.norlanix.wangpu.model.RemoteService.SurroundPromotionItem;
import com.norlanix.wangpu.model.RemoteService.Test;
import com.norlanix.wangpu.model.RemoteService.op;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.mime.TypedFile;

/**
 * Holds no instance state: every member is static, and each remote method fetches the service from
 * the inherited getRemoteService() at the moment it is called.
 */
public class User extends InternalModel {

	/**
	 * Per-account key prefixes; the stored key is the prefix plus the account, so account "shop01"
	 * keeps its base URL under "BASE_URL_shop01".
	 */
	public static final String PREFERENCE_PREFIX_BASE_URL = "BASE_URL_";
	public static final String PREFERENCE_PREFIX_AVATAR_URL = "AVATAR_URL_";
	/**
	 * This prefix extends AVATAR_URL_, so the avatar key for an account "BITMAP_x" is the same
	 * string as the bitmap key for account "x".
	 */
	public static final String PREFERENCE_PREFIX_AVATAR_BITMAP_URL = "AVATAR_URL_BITMAP_";
	public static final String PREFERENCE_PREFIX_USERNAME_URL = "USERNAME_URL_";
	/**
	 * Used as a per-account prefix exactly like the PREFERENCE_PREFIX_ constants.
	 */
	public static final String ENTERPRISE_ID = "ENTERPRISE_ID_";
	public static final String PREFERENCE_PREFIX_USER_ID = "USER_ID_";
	public static final String PREFERENCE_PREFIX_ENTERPRISE_NAME = "ENTERPRISE_NAME_";
	/**
	 * The login and auto-login keys take no account suffix, so one value is shared by every
	 * account on the device.
	 */
	public static final String PREFERENCE_LOGIN = "LOGIN";
	public static final String PREFERENCE_AUTO_LOGIN = "AUTO_LOGIN";
	/**
	 * Compared case-insensitively with LoginInfo.op by isLoginSuccessfully, so "ok", "OK" and "Ok"
	 * all count as success.
	 */
	public static final String LOGIN_SUCCESSFULLY = "ok";
	/**
	 * commit() writes to disk on the calling thread; its boolean success result is discarded here
	 * and in every other store method.
	 */
	public static void storeLogin(Context context, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_LOGIN, value);
		editor.commit();
	}

	/**
	 * The display name goes under the USERNAME_URL_ prefix; getPreferencesUserName reads the same
	 * key.
	 */
	public static void storeName(Context context, String account, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PREFIX_USERNAME_URL + account, value);
		editor.commit();
	}
	
	public static void storeEnterpriseId(Context context, String account, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(ENTERPRISE_ID + account, value);
		editor.commit();
	}

	public static void storeAvatar(Context context, String account,
			String imageUrl) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PREFIX_AVATAR_URL + account, imageUrl);
		editor.commit();
	}

	public static void storeAvatarBitmap(Context context, String account,
			String bitmapBase64) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PREFIX_AVATAR_BITMAP_URL + account,
				bitmapBase64);
		editor.commit();
	}

	/**
	 * The Integer is unboxed for putInt, so passing null throws NullPointerException instead of
	 * clearing the entry.
	 */
	public static void storeUserId(Context context, String account,
			Integer userId) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putInt(PREFERENCE_PREFIX_USER_ID + account, userId);
		editor.commit();
	}

	/**
	 * Global flag, read back by isAutoLogin, which defaults to false when it was never stored.
	 */
	public static void storeAutoLogin(Context context, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFERENCE_AUTO_LOGIN, value);
		editor.commit();
	}

	/**
	 * Read back by getPreferencesBaseUrl, which returns null if this was never called for that
	 * account.
	 */
	public static void storeBaseUrl(Context context, String account,
			String baseUrl) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PREFIX_BASE_URL + account, baseUrl);
		editor.commit();
	}
	
	public static void storeEnterpriseName(Context context, String account,
			String enterpriseName) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PREFIX_ENTERPRISE_NAME + account, enterpriseName);
		editor.commit();
	}

	/**
	 * Returns an empty string, not null, when no bitmap is stored, so callers must test for
	 * emptiness; getPreferencesAvatar behaves the same way.
	 */
	public static String getPreferenceAvatarBitmap(Context context,
			String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_PREFIX_AVATAR_BITMAP_URL
				+ account, "");
	}

	/**
	 * Returns null when no name is stored for the account, as do getEnterpriseId,
	 * getPreferencesBaseUrl and getPreferencesEnterpriseName.
	 */
	public static String getPreferencesUserName(Context context, String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_PREFIX_USERNAME_URL
				+ account, null);
	}
	
	public static String getEnterpriseId(Context context, String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(ENTERPRISE_ID + account, null);
	}

	public static String getPreferencesAvatar(Context context, String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_PREFIX_AVATAR_URL
				+ account, "");
	}

	/**
	 * Returns -1 when no id is stored; getInt yields a primitive, so the boxed result is never
	 * null. A value stored under this key with a type other than int makes getInt throw
	 * ClassCastException.
	 */
	public static Integer getPreferencesUserId(Context context,
			String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt(PREFERENCE_PREFIX_USER_ID + account,
				-1);
	}

	public static String getPreferencesBaseUrl(Context context, String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_PREFIX_BASE_URL + account,
				null);
	}
	
	public static String getPreferencesEnterpriseName(Context context, String account) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_PREFIX_ENTERPRISE_NAME + account,
				null);
	}

	public static boolean isAutoLogin(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(PREFERENCE_AUTO_LOGIN, false);
	}

	public static String getPreferenceLogin(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(PREFERENCE_LOGIN, null);
	}

	/**
	 * Calling equalsIgnoreCase on the constant means a null op gives false instead of throwing,
	 * but result itself must not be null.
	 */
	public static boolean isLoginSuccessfully(LoginInfo result) {
		return LOGIN_SUCCESSFULLY.equalsIgnoreCase(result.op);
	}

	/**
	 * Asynchronous: returns immediately, and the outcome arrives through cb.
	 */
	public static void getLoginInfo(Callback<LoginInfo> cb) {
		getRemoteService().getLoginInfo(cb);
	}

	public static void login(String username, String password,
			Callback<LoginInfo> callback) {
		// Every login sends the fixed third argument "1" along with the credentials.
		getRemoteService().login(username, password, "1", callback);
	}

	public static void getProfile(Callback<Profile> callback) {
		getRemoteService().getProfile(callback);
	}

	/**
	 * The new password and its confirmation are passed through unchanged; nothing here checks that
	 * they match.
	 */
	public static void resetPassword(String passwordOld, String password,
			String passwordConfirmation,
			Callback<OperationMessage> callback) {
		getRemoteService().resetPassword(passwordOld, password,
				passwordConfirmation, callback);
	}

	/**
	 * Uploads the image as a Retrofit TypedFile and reports the result through cb.
	 */
	public static void updateAvatar(TypedFile image, Callback<OperationResult> cb) {
		getRemoteService().updateAvatar(image, cb);
	}

	/**
	 * All four profile fields are forwarded as given; the updated Profile comes back through the
	 * callback.
	 */
	public static void updateProfile(String address, String contacter, String contact_phone, String remark, 
				Callback<Profile> callback) {
		getRemoteService().updateProfile(address, contacter, contact_phone, remark, callback);
	}

	public static void getMyPortTheme(Callback<MyPortTheme> callback) {
		getRemoteService().getMyPortTheme(callback);		
	}

	public static void getMyPortTemplate(Callback<MyPortalTemplate> callback) {
		getRemoteService().getMyPortalTemplate(callback);		
	}

	/**
	 * Synchronous: the OperationMessage is returned directly, so the caller waits for the
	 * response. The same holds for every method here that returns a value instead of taking a
	 * Callback.
	 */
	public static OperationMessage setPortalThemeImage(int themeId) {
		return getRemoteService().setPortalThemeImage(themeId);
	}

	/**
	 * Forwards to setPortalTemplateImageForMy, passing the template id and image id in the same
	 * order.
	 */
	public static OperationMessage setPortalTemplateFromMy(int templateId,
			int imageId) {
		return getRemoteService().setPortalTemplateImageForMy(templateId, imageId);
	}

	/**
	 * Forwards to setPortalTemplateImageForNet with portal_id first and id second, mirroring
	 * setPortalTemplateFromMy.
	 */
	public static OperationMessage setPortalTemplateFromNet(int portal_id, int id) {
		return getRemoteService().setPortalTemplateImageForNet(portal_id, id);
	}

	public static void uploadTemplateImage(TypedFile image, Callback<OperationResult> cb) {
		getRemoteService().createPortalTemplateImage(image, cb);
	}

	/**
	 * Synchronously deletes one of the user's own template images by its id.
	 */
	public static OperationMessage deletePortalMy(int image_id) {
		return getRemoteService().deletePortalTemplateMy(image_id);
	}

	/**
	 * Synchronous: returns the punch-card list straight from the service call.
	 */
	public static List<PunchCard> punchCard() {
		return getRemoteService().punchCard();
	}

	/**
	 * The list of strings is sent as-is in one request, and the result arrives through cb.
	 */
	public static void punchCardAddItem(List<String> list,
			Callback<OperationMessage> cb) {
		getRemoteService().addPunchCard(list, cb);
	}
	
	public static OperationMessage punchCardDeleItem(int id){
		return getRemoteService().delePunchCard(id);
	}

	/**
	 * Synchronous: fetches the punch-card detail entries for the given id.
	 */
	public static List<PunchCardListInfo> getPunchCardInfo(int id) {
		return getRemoteService().getPunchCardInfo(id);
	}

	public static Test getTest(String mobiles) {
		return getRemoteService().getTest(mobiles);
	}

	public static EmployeesLateStat getEmployeesLateStat() {
		return getRemoteService().getEmployeesLateStat();
	}

	/**
	 * The type string is passed through unchanged to employeesLateDetails, and the detail list
	 * arrives through cb.
	 */
	public static void getEmployeeLateDetails(String type, Callback<List<EmployeesLateDetails>> cb) {
		getRemoteService().employeesLateDetails(type, cb);
	}

	/**
	 * The office and non-office hour strings are forwarded without parsing or format checks.
	 */
	public static void setPunchCardTime(String enterprise_id, String office_hour,
			String non_office_hour, Callback<op> cb) {
		getRemoteService().setPunchCardTime(enterprise_id, office_hour, non_office_hour, cb);
	}

	/**
	 * Synchronous and paged: each call returns a single page of alliance enterprises for the given
	 * page number.
	 */
	public static List<AroundMerchants> getAllianceEnterpriseList(String enterprise_id,
			int page) {
		return getRemoteService().getAllianceEnterprise(enterprise_id, page);
	}

	public static void getRejectCoalition(String enterprise_id, int page, 
			Callback<List<AroundMerchants>> cb) {
		getRemoteService().getRejectCoalitionEnterprise(enterprise_id, page, cb);
	}

	/**
	 * The nested list is forwarded unchanged as one argument, and the outcome arrives through cb.
	 */
	public static void addRejectCoalition(String enterprise_id,
			List<List<String>> reject_coalition, Callback<OperationMessage> cb) {
		getRemoteService().addRejectCoalition(enterprise_id, reject_coalition, cb);
	}

	/**
	 * The page size is fixed at 15, so page n asks for the nth block of 15 promotion items.
	 */
	public static void getSurroundPromotion(int page, Callback<List<SurroundPromotionItem>> cb) {
		getRemoteService().getSurroundPromotionList(page, 15, cb);
	}

	public static void getSurroundPromotionAdImage(String enterprise_id,Callback<SurroundPromotionAdImage> cb) {
		getRemoteService().getSurroundPromotionAdImageList(enterprise_id, cb);
	}

	/**
	 * Uploads the template image file together with its name, and the outcome arrives through cb.
	 */
	public static void createSurroundPromotionAdImage(TypedFile file, String name,
			Callback<OperationMessage> cb) {
		getRemoteService().createSurroundPromotionTemplateImage(file, name, cb);
	}

	/**
	 * Synchronous: deletes the template by id and returns the service's message.
	 */
	public static OperationMessage deleSurroundImageTemplate(int template_id) {
		return getRemoteService().deleSurroundImageTemplate(template_id);
	}

	public static void getSurroundPromotionAdSite(
			Callback<List<SurroundPromotionAdSite>> cb) {
		getRemoteService().getSurroundPromotionAdSite(cb);
	}

	/**
	 * All ten ad fields are forwarded in the order given here; dates, ranges and prices stay
	 * strings and are not validated locally.
	 */
	public static void createSurroundPromotionAd(String remark, int template_id,
			String name, String url, String price,
			String favorable_price, String date_range, String issue_range_site,
			String expire_at, String order_ins, Callback<OperationMessage> cb) {
		getRemoteService().createSurroundPromotionAd(remark, template_id, name, url, price, 
				favorable_price, date_range, issue_range_site, expire_at, order_ins, cb);
	}

	/**
	 * The argument order differs from createSurroundPromotionAd, with issue_range_site and id
	 * first, so a caller switching between the two must reorder its arguments.
	 */
	public static void updateSurroundPromotionAd(String issue_range_site, int id,
			String date_range, String remark, int template_id, String name, String url,
			String price, String favorable_price,
			String expire_at, String order_ins,
			Callback<OperationMessage> cb) {
		getRemoteService().updateSurroundPromotionAd(issue_range_site, id, date_range, remark, template_id,
					name, url, price, favorable_price, expire_at, order_ins, cb);
	}

	public static void disableAd(int ad_id, Callback<OperationMessage> cb) {
		getRemoteService().disableAd(ad_id, cb);
	}
	
	/**
	 * Forwards to the service's enable method, the counterpart of disableAd.
	 */
	public static void enableAd(int ad_id, Callback<OperationMessage> cb) {
		getRemoteService().enable(ad_id, cb);
	}

	public static void deleteAd(int ad_id, Callback<OperationMessage> cb) {
		getRemoteService().deleSurroundPromotionAd(ad_id, cb);
	}

	/**
	 * Fetches the chart data for one ad by its id, and the result arrives through cb.
	 */
	public static void getSurroundPromotionChart(int ad_id, Callback<SurroundPromotionAdChart> cb) {
		getRemoteService().getSurroundPromotionAdChart(ad_id, cb);
	}

	public static void getSurroundPromotionEffect(int ad_id, String start_time,
			String end_time, int page,
			Callback<List<HashMap<String, String>>> cb) {
		// The page size is fixed at 10, unlike the 15 used by getSurroundPromotion, so the same
		// page number covers different ranges in the two lists.
		getRemoteService().getSurroundPromotionEffect(ad_id, start_time, end_time, page, 10, cb);
	}
	
	/**
	 * Options arrive as a list of string maps, whose keys are defined by the response rather than
	 * by a model class.
	 */
	public static void getOrderOption(Callback<List<HashMap<String, String>>> cb){
		getRemoteService().getOrderOptions(cb);
	}

	/**
	 * Paged order coupon list, delivered asynchronously through cb.
	 */
	public static void getOrderCoupon(int page,
			Callback<List<OrderCouponItem>> cb) {
		getRemoteService().getOrderFindcoupon(page, cb);
	}

	/**
	 * Both ids are passed as strings, and the result arrives as a list of string maps.
	 */
	public static void getOrderDoPayCoupon(String id, String pay_site_id,
			Callback<List<HashMap<String, String>>> cb) {
		getRemoteService().getOrderDoPayCoupons(id, pay_site_id, cb);
	}

	/**
	 * The result of the existence check for coupon_id comes back as an OperationMessage through
	 * cb.
	 */
	public static void getOrderCouponExist(String coupon_id,
			Callback<OperationMessage> cb) {
		getRemoteService().getOrderCouponExist(coupon_id, cb);
	}

	/**
	 * Asynchronous: the AboutModel arrives through cb.
	 */
	public static void getAboutCompanyName(Callback<AboutModel> cb) {
		getRemoteService().getAboutCompanyName(cb);
	}
}
