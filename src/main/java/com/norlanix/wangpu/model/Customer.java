/*
 * Keeps customer lists per loyalty level in default shared preferences, each as a comma-separated
 * string of mobiles under a key built from the current user id and the loyalty code.
 * storeLastCustomerSummary fills those keys from a remote summary, and getCustomersByLoyalty, the
 * map builder and the counters read them back. Trend figures are cached the same way:
 * storeTrendsView writes two integer series as JSON text plus four counts, and trendsViewCount
 * rebuilds them. The other static methods pass calls straight to the remote service; some filter
 * the results to 11-character mobiles and wrap them in a one-entry map.
 */
package com.norlanix.wangpu.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norlanix.wangpu.WifunApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Customer extends InternalModel{
	public String mobile;

	public String displayName;
	public Integer loyalty;

	/**
	 * Loyalty codes are 0 to 3 and 5, while 4 is kept as the all-customers category that
	 * isAllCustomer tests for.
	 */
	public static final Integer ALL_CUSTOMER = 4;
	public static final Integer LOYALTY_LOYAL = 0;
	public static final Integer LOYALTY_NORMAL = 1;
	public static final Integer LOYALTY_LOOSE = 2;
	public static final Integer LOYALTY_LOST = 3;
    public static final Integer LOYALTY_NEW=5;
	public static final String INTENT_EXTRA_CUSTOMER_CATEGORY = "customizer_category";

	public static final String PREFERENCE_KEY_PREFIX = "CUS_PREFREENCE_";

	public Customer(String mobile, int loyalty) {
		super();
		this.mobile = mobile;
		this.loyalty = loyalty;
	}

	/**
	 * With user id 42 and loyalty 2 the key is CUS_PREFREENCE_42_2, so the lists of different
	 * users never share a key.
	 */
	public static String encodePreferenceKeyWithLoyal(int loyal) {
		return PREFERENCE_KEY_PREFIX + WifunApplication.getCurrentUserId() + "_"
				+ loyal;
	}

	public static List<Customer> getNewCustomers() {
		return getRemoteService().arrivalCustomers();
	}

	/**
	 * Appends in the order loyal, normal, loose, then lost, and leaves out LOYALTY_NEW. Appending
	 * works because each read returns a fresh ArrayList.
	 */
	public static List<Customer> getAllCustomers(Context context) {
		List<Customer> all = getCustomersByLoyalty(context, LOYALTY_LOYAL);
		all.addAll(getCustomersByLoyalty(context, LOYALTY_NORMAL));
		all.addAll(getCustomersByLoyalty(context, LOYALTY_LOOSE));
		all.addAll(getCustomersByLoyalty(context, LOYALTY_LOST));
		return all;
	}

	/**
	 * A category with no stored entries gets no key, and each list is read from preferences twice.
	 * HashMap keeps no fixed order among the four labels.
	 */
	public static Map<String, List<Customer>> getAllCustomersMap(Context context) {
		Map<String, List<Customer>> all = new HashMap<String, List<Customer>>();
		if (getCustomersByLoyalty(context, LOYALTY_LOYAL).size() > 0) {
			all.put("忠诚客户", getCustomersByLoyalty(context, LOYALTY_LOYAL));
		}
		if (getCustomersByLoyalty(context, LOYALTY_NORMAL).size() > 0) {
			all.put("普通客户", getCustomersByLoyalty(context, LOYALTY_NORMAL));
		}
		if (getCustomersByLoyalty(context, LOYALTY_LOOSE).size() > 0) {
			all.put("零散客户", getCustomersByLoyalty(context, LOYALTY_LOOSE));
		}
		if (getCustomersByLoyalty(context, LOYALTY_LOST).size() > 0) {
			all.put("流失客户", getCustomersByLoyalty(context, LOYALTY_LOST));
		}
		return all;
	}

	public interface ArrivalCustomerListener {
		void customerArrived(int sender);
	}

	/**
	 * This list belongs to each instance, and every set call appends to it, so earlier listeners
	 * and duplicates stay registered.
	 */
	private List<ArrivalCustomerListener> arrivalCustomerListener = new ArrayList<ArrivalCustomerListener>();

	public void setArrivalCustomerListener(ArrivalCustomerListener listener) {
		arrivalCustomerListener.add(listener);
	}

	public static List<Customer> getCustomersByLoyalty(Context context,
			int loyalty) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		List<Customer> customers = new ArrayList<Customer>();
		// stored as a comma-separated list; keep only 11-digit mobile numbers
		for (String customerMobile : preferences.getString(
				encodePreferenceKeyWithLoyal(loyalty), "").split(",")) {
			// Entries are not trimmed, so a missing key (which splits to one empty string) or a
			// space-padded number fails the length test. For example, "13800000000,abc" gives one
			// customer.
			if (customerMobile.length() == 11) {
				customers.add(new Customer(customerMobile, loyalty));
			}
		}
		return customers;
	}

	public static int countWithLoyalty(Context context, int loyalty) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String customStr = preferences.getString(
				encodePreferenceKeyWithLoyal(loyalty), "");
		// Counts every comma-separated entry without the 11-character filter, so "13800000000,abc"
		// counts 2 where getCustomersByLoyalty returns 1. An empty or missing value counts 0.
		return customStr.length() > 0 ? customStr.split(",").length : 0;

	}

	public static int countAll(Context context) {
		// Sums only the four loyalty categories, so LOYALTY_NEW entries are not counted.
		return countWithLoyalty(context, LOYALTY_LOYAL)
				+ countWithLoyalty(context, LOYALTY_NORMAL)
				+ countWithLoyalty(context, LOYALTY_LOOSE)
				+ countWithLoyalty(context, LOYALTY_LOST);
	}

	public static boolean isAllCustomer(int customerCategory) {
		return customerCategory == ALL_CUSTOMER;
	}

    /**
     * Unlike the customer-list keys, the trend keys carry no user id, so this cache is shared
     * across user ids.
     */
    private static final String TRENDSVIEW_LOYAL = "TRENDSVIEW_LOYAL";

    private static final String TRENDSVIEW_NEW = "TRENDSVIEW_NEW";

    private static final String TRENDSVIEW_LOYAL_COUNT = "TRENDSVIEW_LOYAL_COUNT";

    private static final String TRENDSVIEW_TOTAL_COUNT = "TRENDSVIEW_TOTAL_COUNT";

    private static final String TRENDSVIEW_NEW_COUNT = "TRENDSVIEW_NEW_COUNT";

    private static final String TRENDSVIEW_ONLINE_COUNT = "TRENDSVIEW_ONLINE_COUNT";

    public static RemoteService.CustomerSummary getSummaryCus() {
		return getRemoteService().getSummaryCus();
	}

	public static void storeLastCustomerSummary(Context context, RemoteService.CustomerSummary summary) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Each list is replaced as a whole. commit writes synchronously, so reads made afterwards
		// see the new strings.
		editor.putString(encodePreferenceKeyWithLoyal(Customer.LOYALTY_LOYAL),
                summary.loyals);
		editor.putString(encodePreferenceKeyWithLoyal(Customer.LOYALTY_NORMAL),
                summary.normals);
		editor.putString(encodePreferenceKeyWithLoyal(Customer.LOYALTY_LOOSE),
				summary.looses);
		editor.putString(encodePreferenceKeyWithLoyal(Customer.LOYALTY_LOST),
                summary.losts);
		editor.putString(encodePreferenceKeyWithLoyal(Customer.LOYALTY_NEW),
				summary.losts);
		editor.commit();
	}


    public static void storeTrendsView(Context context, RemoteService.TrendsCount trendsCount) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray jsonArrayNew = new JSONArray();
        // trendsCount.trends and both of its arrays must be non-null. Each series is stored as
        // JSON text such as [3,0,5] because preferences hold no int arrays.
        for (int one:trendsCount.trends.inc_new){
            jsonArrayNew.put(one);
        }
        JSONArray jsonArrayOlder = new JSONArray();
        for (int one:trendsCount.trends.inc_loyal){
            jsonArrayOlder.put(one);
        }

        editor.putString(TRENDSVIEW_NEW,jsonArrayNew.toString());
        editor.putString(TRENDSVIEW_LOYAL,jsonArrayOlder.toString());

        editor.putInt(TRENDSVIEW_TOTAL_COUNT,trendsCount.total_count);
        editor.putInt(TRENDSVIEW_LOYAL_COUNT,trendsCount.loyal_count);
        editor.putInt(TRENDSVIEW_ONLINE_COUNT,trendsCount.online_count);
        editor.putInt(TRENDSVIEW_NEW_COUNT,trendsCount.new_count);
        editor.commit();
    }
    /**
     * Reads back what storeTrendsView wrote. Missing keys give empty arrays and zero counts. If a
     * stored string is not valid JSON, the exception is logged and the object is returned with
     * trends not assigned.
     */
    public static RemoteService.TrendsCount trendsViewCount(Context context) {
        RemoteService.TrendsCount trendsCount=new RemoteService.TrendsCount();
        RemoteService.Trends trends=new RemoteService.Trends();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String strNew= preferences.getString(TRENDSVIEW_NEW,"[]");
            JSONArray jsonArrayNew = new JSONArray(strNew);
            trends.inc_new=new int[jsonArrayNew.length()];
            for (int i=0;i<jsonArrayNew.length();i++){
                trends.inc_new[i]=jsonArrayNew.getInt(i);
            }
            String strOld=preferences.getString(TRENDSVIEW_LOYAL,"[]");
            JSONArray jsonArrayOld = new JSONArray(strOld);
            trends.inc_loyal=new int[jsonArrayOld.length()];
            for (int i=0;i<jsonArrayOld.length();i++){
                trends.inc_loyal[i]=jsonArrayOld.getInt(i);
            }
            // trends is assigned, and the four counts are read, only after both series parse; a
            // parse failure skips all of them.
            trendsCount.trends=trends;
            trendsCount.loyal_count=preferences.getInt(TRENDSVIEW_LOYAL_COUNT,0);
            trendsCount.new_count=preferences.getInt(TRENDSVIEW_NEW_COUNT,0);
            trendsCount.online_count=preferences.getInt(TRENDSVIEW_ONLINE_COUNT,0);
            trendsCount.total_count=preferences.getInt(TRENDSVIEW_TOTAL_COUNT,0);
            return trendsCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trendsCount;
    }


    /**
     * Fetched live from the remote service; storeTrendsView is the method that caches a result of
     * this type.
     */
    public static RemoteService.TrendsCount getCustomerCount(){
        return getRemoteService().cusCount();
    }

	public static List<Customer> getOnlineCustomers(){
		return getRemoteService().getOnlineCustomers();
	}
	public static Map<String,List<Customer>> getOnlineCustomersMap(){
		// Calls the remote service again instead of reusing getOnlineCustomers, and wraps the
		// filtered list under a single label key.
		List<Customer> item=new ArrayList<Customer>();
		for (Customer one:getRemoteService().getOnlineCustomers()){
			// Trimming and removing double spaces apply only to the length test. "13800  000000"
			// passes as 11 characters but is kept with its spaces, while "13800 000000" stays at
			// 12 characters and is dropped.
			if (one.mobile.trim().replace("  ","").length()==11){
				item.add(one);
			}
		}
		Map<String, List<Customer>> map = new HashMap<String, List<Customer>>();
		map.put("在线客户", item);
		return map;
	}
	public static List<Customer> getTodayNewCustomers(){
		return getRemoteService().getTodayNewCustomers();
	}
	public static Map<String,List<Customer>> getTodayNewCustomersMap(){
		// Applies the same filter and single-key map as getOnlineCustomersMap, here to today's new
		// customers.
		List<Customer> item=new ArrayList<Customer>();
		for (Customer one:getRemoteService().getTodayNewCustomers()){
			if (one.mobile.trim().replace("  ","").length()==11){
				item.add(one);
			}
		}
		Map<String, List<Customer>> map = new HashMap<String, List<Customer>>();
		map.put("今日新增", item);
		return map;
	}


}
