/*
 * Shows five fixed table rows that each open another activity, a pie chart of customer counts in
 * four loyalty groups, and a pull-to-refresh area. GetDataTask fetches a customer summary off the
 * UI thread, stores it through Customer and saves the fetch time under LAST_UPDATE_KEY. It then
 * redraws the chart from fresh counts taken by getCusCount. The count field holds the latest four
 * group counts, and the SMS row passes them to SmsMarkeActivity as titles and group indexes
 * ordered from largest count to smallest.
 */
package com.norlanix.wangpu.views.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.dina.ui.widget.UITableView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norlanix.wangpu.InshopActivity;
import com.norlanix.wangpu.OrderManageActivity;
import com.norlanix.wangpu.PortalPageThemeActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.SmsMarkeActivity;
import com.norlanix.wangpu.SurroundingPromotionActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.CustomerStatPieChart;

public class SMSView extends LinearLayout implements UITableView.ClickListener,
        Customer.ArrivalCustomerListener {
    private UITableView customerGroupTableView;
    private Context ctx;
    private Resources resources;
    /**
     * Every getCusCount call replaces this object as a whole, while customerArrived changes only
     * its loyaltyCount.
     */
    private CusCount count;

    public SMSView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.view_sms, this);

        ctx = context;

        customerGroupTableView = (UITableView) findViewById(R.id.smsTable);

        customerGroupTableView.clear();

        resources = getContext().getResources();

        customerGroupTableView.setClickListener(this);

        // The index onClick receives is the row's place in this sequence of addBasicItem calls, so
        // reordering these calls needs a matching change to the switch cases.
        customerGroupTableView.addBasicItem(R.drawable.coupon,
                resources.getString(R.string.title_activity_order),
                resources.getString(R.string.interaction_order));

        customerGroupTableView
                .addBasicItem(R.drawable.surround_promotion_bg,
                        resources
                                .getString(R.string.title_activity_surround_promotion),
                        resources.getString(R.string.interaction_coupon_desc));

        customerGroupTableView.addBasicItem(R.drawable.sale_bg,
                resources.getString(R.string.interaction_privilege_title),
                resources.getString(R.string.interaction_privilege_desc));

        customerGroupTableView.addBasicItem(R.drawable.sms_bg,
                resources.getString(R.string.title_activity_sms),
                resources.getString(R.string.sms_contact));

        customerGroupTableView
                .addBasicItem(R.drawable.portal_image,
                        resources.getString(R.string.interaction_portal_title),
                        resources.getString(R.string.interaction_portal_desc));

        customerGroupTableView.commit();

        // This must be set before the first GetDataTask finishes, since its onPostExecute writes
        // the fetch time through this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Shows the time of the last successful fetch, saved under LAST_UPDATE_KEY.
                        // Before any success the stored label is empty.
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(ctx);
                        refreshView
                                .getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        ctx.getResources().getString(
                                                R.string.last_update)
                                                + preferences.getString(
                                                        LAST_UPDATE_KEY, ""));
                        new GetDataTask().execute();
                    }

                });

        // Row 3 in onClick reads the count field, so it starts from the stored summary until the
        // task's onPostExecute sets it again.
        getCusCount();
        // The first fetch starts without a pull, and this class gives the chart its values only in
        // that task's onPostExecute.
        new GetDataTask().execute();
    }

    /**
     * Runs four count queries, one per loyalty constant, then stores the new object in count and
     * also returns it.
     */
    private CusCount getCusCount() {
        count = new CusCount();
        count.loyaltyCount = Customer.countWithLoyalty(getContext(),
                Customer.LOYALTY_LOYAL);
        count.normalCount = Customer.countWithLoyalty(getContext(),
                Customer.LOYALTY_NORMAL);
        count.looseCount = Customer.countWithLoyalty(getContext(),
                Customer.LOYALTY_LOOSE);
        count.lostCount = Customer.countWithLoyalty(getContext(),
                Customer.LOYALTY_LOST);
        return count;
    }

    private void refreshCustomerCount(CusCount cusCount) {
        CustomerStatPieChart chart = (CustomerStatPieChart) findViewById(R.id.statChart);
        chart.setStatValues(cusCount.loyaltyCount, cusCount.normalCount,
                cusCount.looseCount, cusCount.lostCount);
    }

    @Override
    public void onClick(int index) {
        // Every index, including one without a case, ends with the slide transition below, which
        // casts the context to Activity, so this view must be built with an Activity context.
        switch (index) {
        case 3:
            Intent intent = new Intent(getContext(), SmsMarkeActivity.class);
            Bundle map = new Bundle();
            int[] cus = new int[] { count.loyaltyCount, count.normalCount,
                    count.looseCount, count.lostCount };
            // the last slot is filled with the "all" entry by sort()
            String[] message = new String[] {
                    resources.getString(R.string.sms_loyalty_title),
                    resources.getString(R.string.sms_normal_title),
                    resources.getString(R.string.sms_loose_title),
                    resources.getString(R.string.sms_lost_title), null };
            // Each slot holds the group index for the matching slot of cus. The trailing 0 is a
            // placeholder that sort overwrites with 4.
            int[] groupIndexes = new int[] { 0, 1, 2, 3, 0 };
            TestSource source = sort(cus, message, groupIndexes);
            // ONE carries the reordered titles and TWO the reordered group indexes, not the
            // customer counts.
            map.putSerializable("ONE", source.message);
            map.putSerializable("TWO", source.count);
            intent.putExtra("SOURCE", map);
            getContext().startActivity(intent);
            break;
        case 0:
            Intent intent1 = new Intent(getContext(), OrderManageActivity.class);
            getContext().startActivity(intent1);
            break;
        case 1:
            Intent intent2 = new Intent(getContext(),
                    SurroundingPromotionActivity.class);
            getContext().startActivity(intent2);
            break;
        case 2:
            Intent intent3 = new Intent(getContext(), InshopActivity.class);
            getContext().startActivity(intent3);
            break;
        case 4:
            Intent intent4 = new Intent(getContext(),
                    PortalPageThemeActivity.class);
            intent4.putExtra("test", false);
            getContext().startActivity(intent4);
            break;
        }
        ((Activity) getContext()).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Sorts the first a.length entries into descending order of a by pairwise exchange, swapping b
     * and c in step, so all three arrays change in place. For counts {3,7,0,5} the group indexes
     * become {1,3,0,2} and the titles follow that order. It then fills slot 4 of b and c with the
     * "all" title and index 4, so both arrays need at least five slots.
     */
    public TestSource sort(int a[], String b[], int c[]) {
        TestSource item = new TestSource();
        for (int i = 0; i < a.length; i++) {
            for (int j = i + 1; j < a.length; j++) {
                if (a[i] < a[j]) {
                    int firstTemp, thirdTemp;
                    String secondTemp;
                    firstTemp = a[i];
                    a[i] = a[j];
                    a[j] = firstTemp;

                    secondTemp = b[i];
                    b[i] = b[j];
                    b[j] = secondTemp;

                    thirdTemp = c[i];
                    c[i] = c[j];
                    c[j] = thirdTemp;
                }
            }
        }
        b[4] = resources.getString(R.string.sms_all_title);
        c[4] = 4;
        item.message = b;
        item.count = c;
        return item;

    }

    /**
     * Carries the output of sort, where count holds group indexes rather than customer numbers.
     */
    public class TestSource {
        public String[] message;
        public int[] count;
    }

    /**
     * Holds one count per loyalty group, and countAll returns their sum.
     */
    private class CusCount {
        int loyaltyCount;
        int normalCount;
        int looseCount;
        int lostCount;

        public int countAll() {
            return loyaltyCount + normalCount + looseCount + lostCount;
        }
    }

    private PullToRefreshScrollView mPullRefreshScrollView;
    private SharedPreferences preferences;
    /**
     * Preference key for the formatted time of the last successful fetch, which the pull listener
     * reads to build its last-updated label.
     */
    private String LAST_UPDATE_KEY = "PERFERENCE_SMSVIEW_DATA";

    public class GetDataTask extends
            AsyncTask<String, String, RemoteService.CustomerSummary> {
        @Override
        protected RemoteService.CustomerSummary doInBackground(String... params) {
            // Any exception from the request leaves result null, which onPostExecute reports as a
            // network error.
            RemoteService.CustomerSummary result = null;
            try {
                result = Customer.getSummaryCus();
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(RemoteService.CustomerSummary result) {
            // The pull indicator is stopped first, so it ends on both success and failure.
            mPullRefreshScrollView.onRefreshComplete();
            if (result != null) {
                Customer.storeLastCustomerSummary(getContext(), result);
                String label = DateUtils.formatDateTime(ctx
                        .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // commit writes the label synchronously on the UI thread before the chart is
                // redrawn.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(LAST_UPDATE_KEY, label);
                editor.commit();

                super.onPostExecute(result);
            } else {
                Utils.showToastError(ctx, R.string.login_network_error);
            }
            // The chart is redrawn on both branches from a fresh getCusCount, so a failed fetch
            // still shows whatever counts Customer.countWithLoyalty gives at that point.
            refreshCustomerCount(getCusCount());
        }
    }

    @Override
    public void customerArrived(int totalCount) {
        count.loyaltyCount = totalCount;
    }
}
