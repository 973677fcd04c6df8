/*
 * Shows a pull-to-refresh list of order coupons, fetched page by page, and lets the user consume
 * one coupon at a chosen site. initData asks User.getOrderCoupon for the current page with the
 * activity as callback, and success appends each page to couponSource. A coupon is picked in one
 * of two ways: by tapping a row whose status is "1", or by the search header, which CouponExist
 * checks with the server first. Both paths open the mask and option panel and start OrderOption,
 * which builds a RadioGroup of sites. The sure button sends couponId and paySiteKey through
 * DoPayCoupon, whose success reloads from page one.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.OrderCouponAdapter;
import com.norlanix.wangpu.views.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderManageActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener,Callback<List<RemoteService.OrderCouponItem>> {
    private PullToRefreshListViewTwo mPullRefreshListView;
    /**
     * Site maps from the latest OrderOption response, in the same order as the radio ids, so a
     * checked id indexes its own map.
     */
    private List<HashMap<String, String>> optionSource;
    private RelativeLayout maskView;
    private RelativeLayout optionLayout;
    private TextView sureBtn;
    private TextView cancelBtn;
    private LinearLayout groupLayout;
    private ListView myListView;
    /**
     * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged
     * so the ListView stays in step.
     */
    private List<RemoteService.OrderCouponItem> couponSource;
    private OrderCouponAdapter adapter;
    /**
     * One-based page asked for next: pull-down resets it to 1, pull-up adds 1, and a failed
     * pull-up takes the 1 back.
     */
    private int page ;
    private View.OnClickListener searchBtnOnClick;
    /**
     * Id of the coupon to consume, set by a row tap or by a confirmed search.
     */
    private String couponId;
    /**
     * 0 for a load not started by a gesture (the first load and the reload after payment), 1 for
     * pull-down, 2 for pull-up; both list callbacks read it to decide whether to end the refresh
     * animation.
     */
    private int loadTrigger;
    /**
     * Becomes true once any site radio is checked; the sure button refuses to pay until then.
     */
    private boolean isGroupCheck;
    /**
     * Value taken from the checked site's map and sent as the pay site of DoPayCoupon.
     */
    private String paySiteKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // initData must come after initView, which creates couponSource and the adapter that the
        // list callback writes into.
        initData();
    }

    public void initView() {
        page = 1;
        loadTrigger = 0;
        isGroupCheck = false;
        mPullRefreshListView = (PullToRefreshListViewTwo) findViewById(R.id.oeder_list_id);//消费订单上拉刷新
        myListView = mPullRefreshListView.getRefreshableView();
        myListView.setOnItemClickListener(OrderManageActivity.this);
        groupLayout = (LinearLayout)findViewById(R.id.order_radio_group_id);
        maskView = (RelativeLayout) findViewById(R.id.mask_layout_id);
        optionLayout = (RelativeLayout) findViewById(R.id.option_layout_id);
        sureBtn = (TextView) findViewById(R.id.sure);
        cancelBtn = (TextView) findViewById(R.id.cancel);
        maskView.setOnClickListener(this);
        optionLayout.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        optionSource = new ArrayList<HashMap<String,String>>();
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshViews) {

                        loadTrigger =1;
                        if(Utils.isNetworkConnected(OrderManageActivity.this) == true){
                            // The list stays disabled while a page loads; success or failure
                            // re-enables it because loadTrigger is nonzero here.
                            myListView.setEnabled(false);
                            page = 1;
                            // Clearing before the request makes the page-one result replace the
                            // list instead of being appended to it.
                            couponSource.clear();
                            adapter.notifyDataSetChanged();
                            initData();
                        }else{
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshViews) {
                        loadTrigger =2;
                        if(Utils.isNetworkConnected(OrderManageActivity.this) == true){
                        myListView.setEnabled(false);
                        // Example: with page 3 loaded, a pull-up requests page 4; if that request
                        // fails, failure sets page back to 3.
                        page+=1;
                        initData();
                        }else{
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }
                });
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getResources().getString(R.string.up_load_more));// 上拉加载前显示的文本
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(
                        getResources().getString(R.string.up_loading));// 正在加载时显示的文本
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(
                        getResources().getString(R.string.up_release_load));// 上拉松开时显示的文本
        couponSource = new ArrayList<RemoteService.OrderCouponItem>();
        adapter =new OrderCouponAdapter(this,couponSource);
        SearchView searchView = new SearchView(this);
        searchBtnOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With an empty filter only a toast is shown and no request is sent.
                if(searchView.getFilter().length()>0){
                    Utils.closeKeyBox(OrderManageActivity.this);
                    new CouponExist(searchView.getFilter());
                }else{
                    Utils.showToastError(OrderManageActivity.this, R.string.input_order_number);
                }
            }
        };
        searchView.initOnClickListen(searchBtnOnClick);
        // The header takes list position 0, which is why onItemClick subtracts one before indexing
        // couponSource.
        myListView.addHeaderView(searchView);//添加提货查询 版头
        myListView.setAdapter(adapter);
    }

    public void initData() {
        try{
            User.getOrderCoupon(page,this);
        }catch (Exception e) {
        }
    }

    /**
     * 消费选项菜单的显示与隐藏
     */
    public void topMenuAnima(boolean isHide) {
        if (isHide) {
            // The isShown checks keep the animation from replaying when the panel is already in
            // the wanted state.
            if (optionLayout.isShown()) {
                optionLayout.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_top_out));
                optionLayout.setVisibility(View.GONE);
            }
        } else {
            if (!optionLayout.isShown()) {
                optionLayout.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.push_top_in));
                optionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示主体遮罩层
     */
    public void shadowShow() {
        // Unlike shadowHide, there is no isShown check here, so a second call replays the fade-in.
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fade_in));
    }

    public void shadowHide() {
        if (maskView.isShown()) {
            maskView.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.fade_out));
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(5)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so that it applies to the activity as it
        // finishes.
        this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sure://消费确认，发起消费请求
            // couponId comes from a row tap or a search, and paySiteKey from the checked radio.
            if(isGroupCheck == true){
                new DoPayCoupon(couponId,paySiteKey);
            }else{
                Utils.showToastError(OrderManageActivity.this, R.string.choose_cost_site);
            }
            break;
        case R.id.cancel://取消消费，隐藏下拉选项
            topMenuAnima(true);
            shadowHide();
            break;
        }
    }
    public class DoPayCoupon implements Callback<List<HashMap<String,String>>>{
        public DoPayCoupon(String id,String pay_site_id){
            try {
                // The same spinner is shown while sites load and while a payment runs; each
                // callback hides it again.
                ProgressBar progress = (ProgressBar)findViewById(R.id.consume_site_progress);
                progress.setVisibility(View.VISIBLE);
                User.getOrderDoPayCoupon(id, pay_site_id, this);
            } catch (Exception e) {            }
        }

        @Override
        public void failure(RetrofitError error) {
            findViewById(R.id.consume_site_progress).setVisibility(View.GONE);
            Utils.showToastError(OrderManageActivity.this, R.string.remote_server_error);
        }

        @Override
        public void success(List<HashMap<String,String>> result, Response response) {
            findViewById(R.id.consume_site_progress).setVisibility(View.GONE);
            topMenuAnima(true);
            shadowHide();
            // Only the first map of the result is read: op "error" shows the server's message, and
            // any other op counts as success.
            if(result.get(0).get("op").equals("error")){
                Utils.showToastError(OrderManageActivity.this, result.get(0).get("message"));
            }else{
                // With loadTrigger 0, the reload's callback neither calls onRefreshComplete nor
                // touches the enabled state of the list, since no gesture started it.
                loadTrigger = 0;
                if(Utils.isNetworkConnected(OrderManageActivity.this) == true){
                    page = 1;
                    couponSource.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                    Utils.showToastError(OrderManageActivity.this, R.string.consumption_success);
                }
            }
        }
    }


    public class OrderOption implements Callback<List<HashMap<String,String>>>{
        public OrderOption(){
        try {
            User.getOrderOption( this);
            } catch (Exception e) {
            }
        }
        @Override
        public void failure(RetrofitError error) {
            ProgressBar progress = (ProgressBar)findViewById(R.id.consume_site_progress);
            progress.setVisibility(View.GONE);

        }

        @Override
        public void success(List<HashMap<String,String>> result, Response response) {
            ProgressBar progress = (ProgressBar)findViewById(R.id.consume_site_progress);
            progress.setVisibility(View.GONE);
            if(result.size()>0){
                // The sites of an earlier opening are dropped, so a checked index finds its own map.
                optionSource.clear();
                optionSource.addAll(result);
                // A new group is built for each response; both callers empty groupLayout before
                // starting OrderOption, so only one group is shown.
                RadioGroup group = new RadioGroup(OrderManageActivity.this);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        isGroupCheck = true;
                        // This lookup works because each radio's id was set to its child index in
                        // the loop below.
                        RadioButton tempButton=(RadioButton) group.getChildAt(checkedId);
                        String text = tempButton.getText().toString();
                        paySiteKey = optionSource.get(checkedId).get(text);
                    }
                });
                int i =0 ;
                for(HashMap<String,String> hashMap:result){
                    RadioButton item = new RadioButton(OrderManageActivity.this);
                    item.setButtonDrawable(getResources().getDrawable(R.drawable.custom_radio_btn));
                    // The button text ends up as the key of the last entry iterated; with a
                    // one-entry map that is its only key, whose value onCheckedChanged reads back
                    // as paySiteKey.
                    Iterator iter =hashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        item.setText(entry.getKey().toString());
                        // Example: with three sites, the buttons get ids 0, 1 and 2, so checking
                        // the second one gives checkedId 1 and reads optionSource.get(1).
                        item.setId(i);
                    }
                    group.addView(item);
                    i++;
                }
                // Checking the first button fires the listener, so isGroupCheck and paySiteKey are
                // set before the user touches anything.
                group.check(0);
                group.refreshDrawableState();
                ProgressBar progress1 = (ProgressBar)findViewById(R.id.consume_site_progress);
                progress1.setVisibility(View.GONE);
                groupLayout.addView(group);
            }
        }
    }

    public class CouponExist implements Callback<RemoteService.OperationMessage>{
        private String idChoose ="";
        public CouponExist(String id){
            idChoose = id;
            try {
                User.getOrderCouponExist(id, this);
            } catch (Exception e) {            }
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.showToastError(OrderManageActivity.this, R.string.remote_server_error);
        }

        @Override
        public void success(RemoteService.OperationMessage result, Response response) {
            // couponId takes the searched id only when the server answers "ok"; any other op
            // leaves the earlier couponId and shows no_order.
            if(result.op.equals("ok")){
                topMenuAnima(false);
                shadowShow();
                groupLayout.removeAllViews();
                new OrderOption();
                couponId = idChoose;
            }else{
                Utils.showToastError(OrderManageActivity.this, R.string.no_order);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the first order row gives position 1, which becomes index 0 in
        // couponSource.
        position -= 1;
        // 点击搜索版头等非订单行时忽略
        if(position < 0 || position >= couponSource.size()){
            return;
        }
        if(couponSource.get(position).status.equals("2")){//已经消费
            Utils.showToastError(OrderManageActivity.this, R.string.consumption_y);
        }
        // Statuses other than "1" and "2" make a tap do nothing.
        if(couponSource.get(position).status.equals("1")){//可以消费
            couponId =couponSource.get(position).id+"";
            shadowShow();
            topMenuAnima(false);
            groupLayout.removeAllViews();
            new OrderOption();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed pull-up asks for the same page again next time.
        if(loadTrigger == 2){
            page-=1;
        }
        // A load with loadTrigger 0 was not started by a gesture, so there is no refresh to end
        // and the list was never disabled.
        if(loadTrigger != 0){
            mPullRefreshListView.onRefreshComplete();
            myListView.setEnabled(true);
        }
        Utils.showToastError(OrderManageActivity.this, R.string.remote_server_error);
    }

    @Override
    public void success(List<RemoteService.OrderCouponItem> result, Response response) {
        // A null or empty page counts as the end of the data and adds nothing to the list.
        if(result != null && result.size()>0){
            couponSource.addAll(result);
            adapter.notifyDataSetChanged();
            // The refresh toast is shown only for pull-down; the first load and pull-up just
            // append silently.
            if(loadTrigger == 1){//下拉刷新
                Utils.showToastError(OrderManageActivity.this, R.string.refresh_succeed);
            }
        }else{
            Utils.showToastError(OrderManageActivity.this, R.string.no_more_data);
        }
        if(loadTrigger != 0){
            mPullRefreshListView.onRefreshComplete();
            myListView.setEnabled(true);
        }
    }
}
