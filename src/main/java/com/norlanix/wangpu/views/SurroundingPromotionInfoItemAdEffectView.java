/*
 * Shows a promotion's ad results as a 30-day line chart of click, pull and pay counts, above a
 * paged list of per-site rows. The constructor inflates the layout. initView seeds dateList with
 * the 30 days before today and three zero-filled series of the same length. initData then asks for
 * the chart data, with this view as the Retrofit callback. success, also reached from failure with
 * an empty chart, writes the returned day counts into the series, draws the chart as the list
 * header, and starts page 1 of the list through BindTaskEffect, which shares page and resultSource
 * with this view.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.LineGraph;
import com.norlanix.wangpu.util.SurroundPromotionAdEffectAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SurroundingPromotionInfoItemAdEffectView extends LinearLayout implements Callback<RemoteService.SurroundPromotionAdChart>
{
  private LineGraph lineGraph;
  private RemoteService.SurroundPromotionItem mItem;

  /**
   * Next list page to request; it starts at 1, and BindTaskEffect raises it by one after each
   * non-empty page.
   */
  private int page;
  private PullToRefreshListViewTwo pullRefreshView;
  private ListView pullListView;
  private List<RemoteService.SurroundPromotionAd> resultSource;
  private SurroundPromotionAdEffectAdapter myAdapter;
  private String[] lineGraphTitles;
  private SimpleDateFormat sdf;
  private Calendar calendar;
  /**
   * Holds 30 yyyy-MM-dd strings, oldest first; index i here is index i in each of the three series
   * and x value i in the chart.
   */
  private List<String> dateList;
  /**
   * Daily totals, one slot per dateList entry; a slot stays 0.0 where the server sent no count for
   * that day.
   */
  List<Double> clickTotal;
  List<Double> pullTotal;
  List<Double> payTotal;
  private Context ctx;

  public SurroundingPromotionInfoItemAdEffectView(Context context, RemoteService.SurroundPromotionItem item)
  {
    super(context);
    this.mItem = item;
    this.ctx = context;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_coupon_info_ad_effect, this);
    initView();
    initData();
  }

  public void initView()
  {
    page = 1;
    lineGraph = new LineGraph(ctx);

    resultSource = new ArrayList();
    myAdapter = new SurroundPromotionAdEffectAdapter(ctx, resultSource);
    this.pullRefreshView = ((PullToRefreshListViewTwo)findViewById(R.id.surround_list_id));
    this.pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshViews) {
        // Pulling down only ends the refresh animation; new rows come only from pulling up.
        pullRefreshView.onRefreshComplete();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> upViews) {
        // Constructing the task sends the request; false makes its callbacks end the pull-up
        // animation.
        new BindTaskEffect(false);
      }
    });
    // The arguments (false, true) pick only the bottom, pull-up loading layout, so the top one
    // keeps its own labels.
    pullRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.up_load_more));
    pullRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.up_loading));
    pullRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.up_release_load));

    pullListView = pullRefreshView.getRefreshableView();

    // The chart title takes the first slot; the two other slots are left empty.
    lineGraphTitles = new String[]{getResources().getString(R.string.trends_chart_label_ad), "", ""};

    dateList = new ArrayList<String>();
    sdf = new SimpleDateFormat("yyyy-MM-dd");
    calendar = Calendar.getInstance();

    clickTotal = new ArrayList<Double>();
    pullTotal = new ArrayList<Double>();
    payTotal = new ArrayList<Double>();

    // Steps back 31 days from today; Calendar is lenient by default, so a negative or zero day
    // rolls into the previous month.
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 31);
    // Each pass moves one day forward before formatting, so the 30 entries run from today-30 to
    // today-1, and today itself is not included.
    for (int i = 0; i < 30; i ++) {
      calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
      dateList.add(sdf.format(calendar.getTime()));
      clickTotal.add(0.0);
      pullTotal.add(0.0);
      payTotal.add(0.0);
    }
    System.out.println();
  }

  public void initData()
  {
    try
    {
      // The request is asynchronous and the chart is built in success, or empty in failure. An
      // exception thrown while starting the request is dropped, and the chart is then never drawn.
      User.getSurroundPromotionChart(mItem.id, this);
    } catch (Exception e) {
    }
  }

  private void refreshChart()
  {
    Resources res = getResources();
    String[] descriptions = { res.getString(R.string.click_total), res.getString(R.string.pull_total), res.getString(R.string.pay_total)};
    List xValues = new ArrayList();
    for (int i = 0; i < descriptions.length; i ++) {
      // Each of the three series gets x positions 0 to 29, one per dateList entry, matching the 30
      // values in each series.
      xValues.add(new double[] { 0.0D, 1.0D, 2.0D, 3.0D, 4.0D, 5.0D, 6.0D, 7.0D, 8.0D, 9.0D, 10.0D, 11.0D, 12.0D, 13.0D, 14.0D, 15.0D, 16.0D, 17.0D, 18.0D, 19.0D, 20.0D, 21.0D, 22.0D, 23.0D, 24.0D, 25.0D, 26.0D, 27.0D, 28.0D, 29.0D });
    }

    List valuesAll = new ArrayList();
    valuesAll.add(clickTotal);
    valuesAll.add(pullTotal);
    valuesAll.add(payTotal);

    lineGraph.initLineGraphTwo(getContext(), descriptions, valuesAll, xValues, lineGraphTitles);

    // The chart is added as the list header before the adapter is set, so it scrolls with the
    // rows.
    pullListView.addHeaderView(lineGraph);
    pullListView.setAdapter(myAdapter);
  }

  // Writes each day's count into the slot of the matching date in dateList.
  public void dateTool(List<HashMap<String, Integer>> counts, List<Double> series) {
    int index = 0;
    for (HashMap<String, Integer> dayCount : counts) {
      String date = "";
      Set<String> dates = dayCount.keySet();
      // Each map is taken as one date-to-count pair: with several keys only the last one iterated
      // is used, and an empty map leaves date empty so it matches nothing.
      for (String key : dates) {
        date = key;
      }

      index = 0;
      // A date outside the 30-day window matches no entry and is dropped. For example, a count of
      // 7 for yesterday's date lands at index 29, so series[29] becomes 7.0.
      for (String day : dateList) {
        if (day.equals(date)) {
          series.set(index, Double.valueOf(dayCount.get(date).intValue()));
        }
        index ++;
      }
    }
  }

  public void failure(RetrofitError error)
  {
    // The error is shown, and the list still loads below an empty chart.
    Utils.showToastError(ctx, R.string.remote_server_error);
    success(new RemoteService.SurroundPromotionAdChart(), null);
  }

  public void success(RemoteService.SurroundPromotionAdChart chart, Response response)
  {
    // An absent or empty series keeps the zeros it got in initView.
    if ((chart.click_total != null) && (chart.click_total.size() > 0)) {
      dateTool(chart.click_total, clickTotal);
    }
    if ((chart.pay_total != null) && (chart.pay_total.size() > 0)) {
      dateTool(chart.pay_total, payTotal);
    }
    if ((chart.pull_total != null) && (chart.pull_total.size() > 0)) {
      dateTool(chart.pull_total, pullTotal);
    }
    refreshChart();

    // The list restarts from page 1 with no rows; true keeps the task from ending a pull-up
    // animation that is not running.
    page = 1;
    resultSource.clear();
    new BindTaskEffect(true);
  }

  /**
   * Loads one page of per-site ad rows for mItem between its publish_at and expire_at dates,
   * acting as the callback of the request its own constructor sends.
   */
  public class BindTaskEffect
          implements Callback<List<HashMap<String, String>>>
  {
    private boolean isFirst;

    public BindTaskEffect(boolean first)
    {
      // The page sent is the shared page value at this moment, and the request goes out before
      // isFirst is assigned.
      User.getSurroundPromotionEffect(mItem.id, mItem.publish_at, mItem.expire_at, page, this);
      isFirst = first;
    }

    public void failure(RetrofitError error)
    {
      Utils.showToastError(ctx, R.string.remote_server_error);
      if (!isFirst)
        pullRefreshView.onRefreshComplete();
    }

    public void success(List<HashMap<String, String>> list, Response response)
    {
      // An empty page adds nothing and leaves page unchanged, so the next pull-up asks for the
      // same page again.
      if (list.size() > 0) {
        Iterator iterator = list.iterator();
        HashMap map;
        while (iterator.hasNext()) {
          map = (HashMap)iterator.next();
          RemoteService.SurroundPromotionAd ad = new RemoteService.SurroundPromotionAd();
          Iterator iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry)iter.next();
            // Each of the seven known keys fills one string field of the row; other keys and null
            // values are skipped, leaving that field as constructed.
            if ((entry.getKey().equals("订购数")) && (entry.getValue() != null)) {
              ad.pullT = entry.getValue().toString();
            }
            if ((entry.getKey().equals("成单数")) && (entry.getValue() != null)) {
              ad.payT = entry.getValue().toString();
            }
            if ((entry.getKey().equals("点击数")) && (entry.getValue() != null)) {
              ad.clickT = entry.getValue().toString();
            }
            if ((entry.getKey().equals("订购率(%)")) && (entry.getValue() != null)) {
              ad.pullP = entry.getValue().toString();
            }
            if ((entry.getKey().equals("site_cn")) && (entry.getValue() != null)) {
              ad.site_cn = entry.getValue().toString();
            }
            if ((entry.getKey().equals("展现数")) && (entry.getValue() != null)) {
              ad.viewT = entry.getValue().toString();
            }
            if ((entry.getKey().equals("点击率(%)")) && (entry.getValue() != null)) {
              ad.clickP = entry.getValue().toString();
            }
          }
          resultSource.add(ad); }
        myAdapter.notifyDataSetChanged();
        // page advances only after rows were added.
        page += 1;
      }
      // Only a pull-up starts the task with false, so only then is there an animation to stop.
      if (!isFirst)
        pullRefreshView.onRefreshComplete();
    }
  }
}
