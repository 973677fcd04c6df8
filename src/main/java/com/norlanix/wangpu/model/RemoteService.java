/*
 * Describes the merchant server's HTTP API as a Retrofit interface. It holds path constants, one
 * annotated method per call, and plain classes that Gson fills from JSON replies by matching field
 * names to keys, so renaming a field breaks its mapping. Builder holds the shared server address
 * and creates the proxy. setBaseUrl must run before createRemoteService, because the adapter reads
 * the address once, when it is built. Methods ending in a Callback run asynchronously and report
 * through it; methods that return a value block the calling thread until the reply is parsed.
 * Every service built here sends and receives cookies through the database-backed SqlliteCookie
 * store.
 */
package com.norlanix.wangpu.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.client.Client;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface RemoteService {

    /**
     * Paths are relative to Builder's base URL. The .mob, .json or bare endings are part of the
     * path that is sent, so they must match the server's routes exactly.
     */
    static final String SURROUND_PROMOTION = "/enterprise_ads/query_ads.mob"; //周围广告列表
    static final String SURROUND_AD_SITE = "/enterprise_ads/get_sites.mob"; //周围广告投放地
    static final String SURROUND_PROMOTION_ADS_IMAGE = "/enterprise_ads/get_ad_templates.mob"; //周围广告图片模版列表
    static final String SURROUND_PROMOTION_ADS_IMAGE_CREATE = "/enterprise_ads/create.mob"; //周围广告创建
    static final String SURROUND_PROMOTION_ADS_IMAGE_GETADEFFECT = "/enterprise_ads/get_ad_effect.json"; //周围广告效果
    static final String SURROUND_PROMOTION_ADS_IMAGE_DELE = "/enterprise_ads/destroy_template.json"; //删除周围广告图片模版
    static final String SURROUND_PROMOTION_ADS_IMAGE_CREATE_template = "/enterprise_ads/create_template.mob";
    static final String SURROUND_PROMOTION_ADS_IMAGE_DESTROY = "/enterprise_ads/destroy.json";
    static final String SURROUND_PROMOTION_ADS_IMAGE_ENABLE = "/enterprise_ads/do_enable_ad.mob";
    static final String SURROUND_PROMOTION_ADS_IMAGE_DISABLE = "/enterprise_ads/do_stop_ad.mob";
    static final String SURROUND_PROMOTION_ADS_IMAGE_DAYADCHART = "/enterprise_ads/day_ad_chart.mob";
    static final String SURROUND_PROMOTION_ADS_IMAGE_UPDATE = "/enterprise_ads/update.json";


    static final String ADD_REJECT_COALITION = "/enterprise_reject_coalition/add_reject_coalition.json";

    /**
     * These coupon endpoints serve getOrderFindcoupon, getOrderCouponExist, getOrderOptions and
     * getOrderDoPayCoupons.
     */
    static final String ORDER_FIND_COUPON = "/dashboard/find_coupon.json";
    static final String ORDER_COUPON_EXIST = "/dashboard/coupons_exist.json";
    static final String ORDER_FIND_OPTIONS = "/dashboard/find_options.json";
    static final String ORDER_DO_PAY_COUPONS = "/dashboard/do_pay_coupons.json";

    static final String REJECT_COALITION_LIST = "/enterprise_reject_coalition/find_black_list_enterprise.json";

    static final String FIND_ALLIANCE_ENTERPRISE = "/alliance_enterprise/find_alliance_enterprise.json";

    static final String PUNCH_CARD_LIST = "/employees.mob";
    static final String PUNCH_CARD_SET_DATE = "/enterprises/set_office_time.json";
    static final String PUNCH_CARD_ADD = "/employees/create_employee.json";
    static final String PUNCH_CARD_DELE = "/employees/destroy_employee";
    static final String ABOUT_COMPANY_NAME = "/profiles/get_brand_name.json";

    static final String LOGIN_URL = "/sessions/create_mobile.json";
    static final String LOGIN_INFO_URL = "/users/user_profile";
    static final String ONLINE_MEMBERS = "/online_members.mob";
    static final String NEW_MEMBERS = "/members/new_members.json";
    static final String ARRIVAL_CUSTOMER = "/members/arrival_members.json";
    /**
     * CUS_COUNT, SUMMARY_CUS and ARRIVAL_CUSTOMER hold the same paths that cusCount, getSummaryCus
     * and arrivalCustomers spell out as literals, so a path change must be made in both places.
     */
    static final String CUS_COUNT = "/members/member_counts.json";
    static final String SUMMARY_CUS = "/members/member_summary.json";
    static final String PROFILE = "/profiles.json";
    static final String UPDATE_PROFILE = "/profiles/update_profile.json";
    static final String UPDATE_USER_AVATAR = "/users/update_avatar";
    /**
     * PROMOTIONS is used with GET for the paged list and with POST for creation, in both the form
     * and the multipart variants.
     */
    static final String PROMOTIONS = "/promotions";
    static final String DELETE_PROMOTIONS = "/promotions/remove";
    static final String SMS_TEMPLETES = "/msg_templetes/categories";
    static final String SMS_TEMPLETES_ITEM = "/msg_templetes";
    static final String RESET_PASSWORD = "/profiles/reset_password.json";
    static final String PORTAL_TEMPLATE_IMAGE = "/template_images.mob"; //获取图片列表,当前图片
    static final String PORTAL_TEMPLATE_IMAGE_SET = "/template_images/update_mine_image"; //设置商家为商家形象或推广图片
    static final String PORTAL_TEMPLATE_DELETE_MY = "/template_images/destroy_image"; //删除我的图片
    static final String PORTAL_TEMPLATE_UPLOAD_IMAGE = "/template_images/upload_image"; //上传我的图片
    static final String PORTAL_THEME_IMAGE = "/login_templates.mob"; //获取推广图片
    static final String PORTAL_THEME_IMAGE_SET = "/login_templates/update_login_template"; //设置推广图片
    static final String EMPLOYEES_LATE_STAT = "/employees/late_stat";
    static final String EMPLOYEES_LATE_DETAILS = "/employees/late_details";

    /**
     * Sends stat_type as a form field, and the reply is parsed as a JSON array of
     * EmployeesLateDetails.
     */
    @FormUrlEncoded
    @POST(EMPLOYEES_LATE_DETAILS)
    void employeesLateDetails(@Field("stat_type") String stat_type,
                              Callback<List<RemoteService.EmployeesLateDetails>> callback);

    /**
     * This is a blocking call, so it must run off the main thread; one object carries both the
     * late counts and the office hours.
     */
    @GET(EMPLOYEES_LATE_STAT)
    RemoteService.EmployeesLateStat getEmployeesLateStat();

    /**
     * This method and setPortalTemplateImageForMy post to one endpoint and differ only in the
     * second field's name, id here and image_id there.
     */
    @FormUrlEncoded
    @POST(PORTAL_TEMPLATE_IMAGE_SET)
    RemoteService.OperationMessage setPortalTemplateImageForNet(@Field("portal_id") int portal_id,@Field("id") int id);

    @FormUrlEncoded
    @POST(PORTAL_TEMPLATE_IMAGE_SET)
    RemoteService.OperationMessage setPortalTemplateImageForMy(@Field("portal_id") int portal_id,@Field("image_id") int image_id);

    @GET(PORTAL_TEMPLATE_IMAGE)
    void getMyPortalTemplate(Callback<MyPortalTemplate> callback);

    /**
     * The reply's current_login_image reuses MyPortalTemplateCurrent.
     */
    @GET(PORTAL_THEME_IMAGE)
    void getMyPortTheme(Callback<MyPortTheme> callback);

    @FormUrlEncoded
    @POST(PORTAL_THEME_IMAGE_SET)
    RemoteService.OperationMessage setPortalThemeImage(@Field("login_template_id") int login_template_id);


    @GET(SURROUND_AD_SITE)
    void getSurroundPromotionAdSite(Callback<List<SurroundPromotionAdSite>> callback);

    /**
     * enterprise_id goes in the query string as text, and the reply splits templates into person
     * and general lists.
     */
    @GET(SURROUND_PROMOTION_ADS_IMAGE)
    void getSurroundPromotionAdImageList(@Query("enterprise_id") String id, Callback<SurroundPromotionAdImage> callback);

    @GET(SURROUND_PROMOTION_ADS_IMAGE_DAYADCHART)
    void getSurroundPromotionAdChart(@Query("ad_id") int id, Callback<SurroundPromotionAdChart> callback);

    /**
     * All ad attributes go as flat form fields here, while updateSurroundPromotionAd nests most of
     * them under enterprise_ad[...] names. A new attribute must therefore be added under the
     * matching naming in each method.
     */
    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_CREATE)
    void createSurroundPromotionAd(@Field("remark") String remark,@Field("template_id") int template_id,
    @Field("name") String name,@Field("url") String url,@Field("price") String price,
    @Field("favorable_price") String favorable_price,@Field("date_range") String date_range,
    @Field("issue_range_site") String issue_range_site,@Field("expire_at") String expire_at,
    @Field("order_ins") String order_ins,
    Callback<OperationMessage> callback);



    /**
     * Only issue_range_site, id and date_range keep top-level names; every other attribute is sent
     * under an enterprise_ad[...] field name.
     */
    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_UPDATE)
    void updateSurroundPromotionAd(
    @Field("issue_range_site") String issue_range_site,@Field("id") int id,
    @Field("date_range") String date_range,        @Field("enterprise_ad[remark]") String remark,
    @Field("enterprise_ad[template_id]") int template_id,        @Field("enterprise_ad[name]") String name,
    @Field("enterprise_ad[url]") String url,        @Field("enterprise_ad[price]") String price,
    @Field("enterprise_ad[favorable_price]") String favorable_price,        @Field("enterprise_ad[expire_at]") String expire_at,
    @Field("enterprise_ad[order_ins]") String order_ins,
    Callback<OperationMessage> callback);

    /**
     * Paged by page and iDisplayLength. Each result row arrives as a string-to-string map, so a
     * column the server adds shows up as a new key without any class changing.
     */
    @GET(SURROUND_PROMOTION_ADS_IMAGE_GETADEFFECT)
    void getSurroundPromotionEffect(
    @Query("ad_id") int ad_id,
    @Query("start_date") String start_date,
    @Query("end_date") String end_date,
    @Query("page") int page,
    @Query("iDisplayLength") int iDisplayLength,
    Callback<List<HashMap<String,String>>> callback);

    /**
     * Uses the same page and iDisplayLength paging pair as getSurroundPromotionEffect.
     */
    @GET(SURROUND_PROMOTION)
    void getSurroundPromotionList(@Query("page") int page, @Query("iDisplayLength") int iDisplayLength,
                                  Callback<List<SurroundPromotionItem>> callback);

    /**
     * Blocks until the server answers, and reports the outcome through op and message.
     */
    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_DELE)
    RemoteService.OperationMessage deleSurroundImageTemplate(@Field("id") int id);

    @GET(PUNCH_CARD_LIST)
    List<RemoteService.PunchCard> punchCard();

    /**
     * Only the page index is sent, so the page size is whatever the server returns.
     */
    @GET(ORDER_FIND_COUPON)
    void getOrderFindcoupon(@Query("page") int page,Callback<List<OrderCouponItem>>  callback);

    /**
     * Despite the get prefix, this posts id and pay_site_id as form fields, and the reply is a
     * list of untyped string maps.
     */
    @FormUrlEncoded
    @POST(ORDER_DO_PAY_COUPONS)
    void getOrderDoPayCoupons(@Field("id") String id,@Field("pay_site_id") String pay_site_id,Callback<List<HashMap<String,String>>>  callback);

    @GET(ORDER_FIND_OPTIONS)
    void getOrderOptions(Callback<List<HashMap<String,String>>>  callback);

    /**
     * The op and message of the reply report the check for the given coupon id.
     */
    @GET(ORDER_COUPON_EXIST)
    void getOrderCouponExist(@Query("id") String id,Callback<OperationMessage> callback);

    /**
     * Both this call and getAllianceEnterprise page AroundMerchants by enterprise_id and page;
     * this one is asynchronous, while getAllianceEnterprise blocks.
     */
    @GET(REJECT_COALITION_LIST)
    void getRejectCoalitionEnterprise(@Query("enterprise_id") String id,@Query("page") int page,Callback<List<AroundMerchants>> callback);

    @GET(FIND_ALLIANCE_ENTERPRISE)
    List<AroundMerchants> getAllianceEnterprise(@Query("enterprise_id") String id,@Query("page") int page);

    /**
     * The employee id is substituted into the path, and no form fields are sent.
     */
    @POST("/employees/show/{id}.mob")
    List<RemoteService.PunchCardListInfo> getPunchCardInfo(@Path("id") int id);

    @FormUrlEncoded
    @POST(PUNCH_CARD_SET_DATE)
    void setPunchCardTime(@Field("enterprise_id") String id, @Field("office_hour") String office_time,@Field("non_office_hour") String non_office_time,Callback<op> callback);

    /**
     * Unlike the other create calls, this uses GET, so the employee entries travel in the URL
     * query string rather than in a form body.
     */
    @GET(PUNCH_CARD_ADD)
    void addPunchCard(@Query("employees") List<String> person,Callback<OperationMessage> callback);

    @GET(ABOUT_COMPANY_NAME)
    void getAboutCompanyName(Callback<AboutModel> callback);

    /**
     * A blocking call; TrendsCount carries the totals plus the inc_loyal and inc_new arrays.
     */
    @GET("/members/member_counts.json")
    TrendsCount cusCount();

    @GET("/members/member_summary.json")
    CustomerSummary getSummaryCus();

    @GET("/members/arrival_members.json")
    List<Customer> arrivalCustomers();

    @FormUrlEncoded
    @POST(ADD_REJECT_COALITION)
    void addRejectCoalition(@Field("enterprise_id") String id
                            ,@Field("reject_coalition") List<List<String>> brand_names
            ,Callback<OperationMessage> callback);
    /**
     * Cookies the server sets on this reply are saved by the builder's cookie store and sent with
     * later calls such as getLoginInfo. remember_me goes as a plain string.
     */
    @FormUrlEncoded
    @POST(LOGIN_URL)
    void login(@Field("login") String login, @Field("password") String password,
               @Field("remember_me") String remember_me, Callback<LoginInfo> login_info);

    /**
     * Sends no parameters, so it relies on the cookies already in the store to identify the user.
     */
    @GET(LOGIN_INFO_URL)
    void getLoginInfo(Callback<LoginInfo> callback);

    @GET(NEW_MEMBERS)
    List<Customer> getTodayNewCustomers();

    @GET(ONLINE_MEMBERS)
    List<Customer> getOnlineCustomers();

    /**
     * A blocking call, paged by page only.
     */
    @GET(PROMOTIONS)
    List<PromotionInfo> getPromotions(@Query("page") int page);

    @GET(SMS_TEMPLETES)
    void getSMSTemplates(Callback<List<Category>> callback);

    /**
     * ids is a single int despite the plural name, so one ad is sent per call; the same holds for
     * enable and disableAd.
     */
    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_DESTROY)
    void deleSurroundPromotionAd(@Field("ids") int ids,Callback<OperationMessage> callback);

    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_ENABLE)
    void enable(@Field("ids") int ids,Callback<OperationMessage> callback);

    @FormUrlEncoded
    @POST(SURROUND_PROMOTION_ADS_IMAGE_DISABLE)
    void disableAd(@Field("ids") int ids,Callback<OperationMessage> callback);

    /**
     * A text-only form post. The multipart overloads below put content in the query string
     * instead, with only files in the multipart body.
     */
    @FormUrlEncoded
    @POST(PROMOTIONS)
    void createPromotion(@Field("content") String content, Callback<OperationResult> callback);

    /**
     * The reply is an OperationResult, whose success flag reports the outcome in place of op and
     * message.
     */
    @FormUrlEncoded
    @POST(DELETE_PROMOTIONS)
    void removePromotions(@Field("id") int id, Callback<OperationResult> callback);

    /**
     * The new password and its confirmation use profile[...] names, while old_password stays top
     * level; nothing here checks that the two new values match.
     */
    @FormUrlEncoded
    @POST(RESET_PASSWORD)
    void resetPassword(@Field("old_password") String old_password,
                       @Field("profile[password]") String password,
                       @Field("profile[password_confirmation]") String password_confirmation,
                       Callback<OperationMessage> callback);

    /**
     * The file goes in a part named uploaded_data; TypedFile supplies its MIME type and reads the
     * file when the request body is written.
     */
    @Multipart
    @POST(PORTAL_TEMPLATE_UPLOAD_IMAGE)
    void createPortalTemplateImage(@Part("uploaded_data") TypedFile image, Callback<OperationResult> callback);
    /**
     * The template name travels as a second multipart part next to the image.
     */
    @Multipart
    @POST(SURROUND_PROMOTION_ADS_IMAGE_CREATE_template)
    void createSurroundPromotionTemplateImage(@Part("uploaded_data") TypedFile image,
                                             @Part("name")String name,
                                             Callback<OperationMessage> callback);

    @FormUrlEncoded
    @POST(PORTAL_TEMPLATE_DELETE_MY)
    RemoteService.OperationMessage deletePortalTemplateMy(@Field("image_id") int image_id);

    @FormUrlEncoded
    @POST(PUNCH_CARD_DELE)
    RemoteService.OperationMessage delePunchCard(@Field("id") int id);


    /**
     * A single image uses the part name uploaded_data, while the two- and three-image overloads
     * repeat uploaded_data[] once per file, so three images give three parts with that one name.
     */
    @Multipart
    @POST(PROMOTIONS)
    void createPromotion(@Query("content") String content, @Part("uploaded_data") TypedFile image,
                         Callback<OperationResult> callback);

    @Multipart
    @POST(PROMOTIONS)
    void createPromotion(@Query("content") String content, @Part("uploaded_data[]") TypedFile image0,
                         @Part("uploaded_data[]") TypedFile image1,
                         Callback<OperationResult> callback);

    /**
     * No overload takes more than three images, so a larger set needs another method with one more
     * uploaded_data[] part.
     */
    @Multipart
    @POST(PROMOTIONS)
    void createPromotion(@Query("content") String content, @Part("uploaded_data[]") TypedFile image0,
                         @Part("uploaded_data[]") TypedFile image1,
                         @Part("uploaded_data[]") TypedFile image2,
                         Callback<OperationResult> callback);

    /**
     * The avatar upload reuses the uploaded_data part name and the OperationResult reply.
     */
    @Multipart
    @POST(UPDATE_USER_AVATAR)
    void updateAvatar(@Part("uploaded_data") TypedFile image, Callback<OperationResult> callback);

    @GET(PROFILE)
    void getProfile(Callback<Profile> callback);

    /**
     * Only address, contacter, contact_phone and remark are sent, each nested under
     * profile[tenant], and the reply is parsed as a Profile.
     */
    @FormUrlEncoded
    @POST(UPDATE_PROFILE)
    void updateProfile(@Field("profile[tenant][address]") String address,
                       @Field("profile[tenant][contacter]") String contacter,
                       @Field("profile[tenant][contact_phone]") String contact_phone,
                       @Field("profile[tenant][remark]") String remark,
                       Callback<Profile> callback);


    /**
     * A blocking call that filters by category_id and pages by page.
     */
    @GET(SMS_TEMPLETES_ITEM)
    List<CategoryItems> getSMSTemplateItems(@Query("category_id") int category_id, @Query("page") int page);

    /**
     * Posts to a path that already carries its own query string; Mobiles is appended as a further
     * query parameter, against the same base URL as every other call.
     */
    @POST("/tools/Register.aspx?Type=Register_PhoneCode")
    Test getTest(@Query("Mobiles") final String phoneNumber);


    /**
     * Each list holds maps from string keys to integer counts, with one series per metric for the
     * ad chart.
     */
    class SurroundPromotionAdChart {
        public List<HashMap<String,Integer>> view_total;
        public List<HashMap<String,Integer>> click_total;
        public List<HashMap<String,Integer>> pull_total;
        public List<HashMap<String,Integer>> pay_total;

    }

    class SurroundPromotionAdSite {
        public int id;
        public String name;

    }

    class SurroundPromotionAd {
        public String clickP;
        public String clickT;
        public String payT;
        public String pullP;
        public String pullT;
        public String site_cn;
        public String viewT;
    }

    /**
     * Serializable, so an instance can be written out whole; the fixed serialVersionUID keeps that
     * written form readable after field changes.
     */
    class SurroundPromotionItem implements Serializable{
        private static final long serialVersionUID = -1361633251923792539L;
        public int enterprise_id;//商户ID
        public String return_mes;
        public String expire_at;
        public int status;
        public String assess_time;
        public String assess_time_format;
        public int pull_total;
        public String created_at;
        public String image;
        public String updated_at;
        public int view_total;
        public String name;
        /**
         * Prices are read as doubles here, but createSurroundPromotionAd and
         * updateSurroundPromotionAd send them back as strings.
         */
        public double price;
        public String finish_at;
        public int is_valid;
        public int template_id;
        public String remark;
        public String order_ins;
        public int assessor;
        public String publish_at;
        public int click_total;
        public int pay_total;
        public double favorable_price;
        public String url;
        public int id;
    }

    class SurroundPromotionAdImage {
        public List<SurroundPromotionAdImageItem> person;
        public List<SurroundPromotionAdImageItem> general;
    }

    class SurroundPromotionAdImageItem {
        public int template_id;
        public String image;
        public String name;
    }

    /**
     * This is the op-and-message reply shape shared by many of the write calls above.
     */
    class OperationMessage {
        public String op;
        public String message;
    }

    class AroundMerchants {
        public String address;
        public String contacter;
        public int enterprise_id;
        public String contact_phone;
        public String enterprise_name;
        public String enterprise_logo;
    }

    class OperationOk {
        public String op;
        public String ok;
    }

    class PunchCard {
        public String name;
        public String mobile;
        public int id;
        public String checking_at;
        public String late_num_last_month;
        public String late_num_this_month;
        public String late_num_day;
        public String hour;
        public int isClassfity;
    }



    class PunchCardListInfo {
        public String status;
        public String first_clock_time;
        public String last_clock_time;
        public String sampledate;
    }

    /**
     * Holds a reply with only op, which setPunchCardTime uses.
     */
    class op {
        public String op;
    }

    class MyPortTheme{
        public MyPortThemeHistory mine;
        public List<MyPortThemeList> template_images;
        public MyPortalTemplateCurrent current_login_image;
    }
    class MyPortThemeHistory{
        public int id;
        public String template_image;
        public String template_overview;
        public String preview_url;
    }
    class MyPortThemeList{
        public int id;
        public String template_image;
        public String template_overview;
        public String name;
    }

    /**
     * Entries in mines carry image_id and entries in images carry id, the same field names that
     * setPortalTemplateImageForMy and setPortalTemplateImageForNet send. images maps a string key
     * to a list of entries.
     */
    class MyPortalTemplate{
        public MyPortalTemplateCurrent current;
        public List<MyPortalTemplateHistory> mines;
        public HashMap<String,List<MyPortalTemplateClassify>> images;
    }

    class MyPortalTemplateCurrent{
        public String image;
        public int portal_id;
    }
    class MyPortalTemplateHistory{
        public String image;
        public String overview_image;
        public int image_id;
        public int portal_id;
    }
    class MyPortalTemplateClassify{
        public String image;
        public String overview_image;
        public int id;
        public int portal_id;
    }

    /**
     * Every count arrives as a string. office_hour and non_office_hour use the same names as the
     * fields setPunchCardTime sends.
     */
    class EmployeesLateStat {
        public String late_num_last_month;
        public String late_num_this_month;
        public String late_num_day;

        public String office_hour;
        public String non_office_hour;
    }

    class EmployeesLateDetails {
        public String name;
        public String mobile;
        public String first_clock_time;
        public String last_clock_time;
        public String status;
        public String sampledate;
    }

    class OrderCouponItem{
        public int id;
        public String updated_at;
        public String ad_name;
        public String member;
        public String status;

    }

    class Test {
        public String status;
        public String info;
    }


    /**
     * When a reply has no images key, Gson leaves the array null rather than empty, so callers
     * must check before iterating.
     */
    class PromotionInfo {
        public int id;
        public String sender_name;
        public String avatar;
        public String from;
        public String content;
        public String created_at;
        public PromotionImageInfo[] images;
    }

    class PromotionImageInfo {
        public int id;
        public String src;
    }

    class ThemeImageInfo {
        public int id;
        public String src;
    }

    class Category {
        public int id;
        public String category_name;
    }

    class CategoryItems {
        public int id;
        public int category_id;
        public String content;
        public String created_at;
        public String updated_at;
        public int price;
    }


    /**
     * user_id is boxed, so a reply without it leaves null instead of 0; enterprise_id arrives as a
     * string.
     */
    class LoginInfo {
        public String message;
        public String op;
        public String login;
        public Integer user_id;
        public String avatar_uri;
        public String enterprise_id;
        public String enterprise_name;
        public String username;
    }

    class ChangedCustomer {
        public String mobile;
        public String level;
    }

    /**
     * These counts are ints, so Gson leaves them at 0 when a key is absent, unlike
     * CustomerSummary, whose string counts stay null.
     */
    class TrendsCount {
        public int total_count;
        public int loyal_count;
        public int new_count;
        public int online_count;
        public Trends trends;
    }

    class CustomerSummary {
        public String new_count;
        public String loyals;
        public String normals;
        public String losts;
        public String looses;
    }

    class Trends {
        public int[] inc_loyal;
        public int[] inc_new;
    }

    class Profile {
        public String name;
        public String created_at;
        public String contacter;
        public String contact_phone;
        public String address;
        public String remark;
        public String enterprise_type_name;
    }

    /**
     * success is false whenever the key is missing from the reply, since a boolean field defaults
     * to false.
     */
    class OperationResult {
        public boolean success;
        public String error;
    }

    class AboutModel {
        public String brand_name;
    }


    /**
     * Static state shared by every caller: one base URL, used both to build services and to turn
     * relative file paths into full addresses.
     */
    class Builder {
        /**
         * encodeRemoteFileName reads this at call time, so file addresses follow later setBaseUrl
         * calls even though services already built keep their original address.
         */
        private static String BASE_URL = null;

        /**
         * Joins by plain concatenation, so base H with uri /a.png gives H/a.png. An unset base
         * yields text starting with null, and a doubled or missing slash is left as it is.
         */
        public static String encodeRemoteFileName(String uri) {
            return BASE_URL + uri;
        }

        public static void setBaseUrl(String url) {
            BASE_URL = url;
        }

        public static String getBaseUrl() {
            return BASE_URL;
        }

        /**
         * Each call builds a new proxy with its own HTTP context and store object, but all of them
         * read and write the same cookies table.
         */
        public static RemoteService createRemoteService() {

            // Cookies are persisted in the database and shared by every request of this client
            final BasicHttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, new SqlliteCookie());
            // Overriding execute passes the context into every request, which is how the database
            // cookie store gets consulted and updated; without it, requests would not see that
            // store.
            Client httpClient = new ApacheClient() {
                @Override
                protected HttpResponse execute(HttpClient client, HttpUriRequest request)
                        throws IOException {
                    return client.execute(request, httpContext);
                }
            };

            // The server address is read here, once, so a later setBaseUrl does not change a
            // service already created.
            RestAdapter restAdapter = new RestAdapter.Builder().setClient(httpClient)
                    .setServer(BASE_URL).build();
            return restAdapter.create(RemoteService.class);
        }
    }

}
