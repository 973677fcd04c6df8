/*
 * Shows four customer counts as a pie chart, drawn by AChartEngine inside this layout. Each
 * constructor calls initView. That builds a renderer with four coloured series renderers, a
 * placeholder dataset and the chart view, then adds the view as a child. setStatValues refills the
 * same categorySeries object that the view was built on and repaints. The four slices, the four
 * colours and the four gradient setups in initGradient are matched by index, 0 to 3.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norlanix.wangpu.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class CustomerStatPieChart extends RelativeLayout {

	/**
	 * This is the dataset the GraphicalView was created with. setStatValues changes this object in
	 * place rather than replacing it, so a repaint is enough for the chart to show new values.
	 */
	private CategorySeries categorySeries;
	private GraphicalView graphicalView;

	public CustomerStatPieChart(Context context) {
		super(context);
		initView();
	}

	public CustomerStatPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomerStatPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * 数值改变时更新图表；全部为0时各部分等分显示
	 */
	public void setStatValues(int loyalty,int normal,int loose,int lost){
		// Clearing first keeps the series at exactly four slices. Without it, each call would add
		// four more.
		categorySeries.clear();
		// A pie whose values all add up to 0 has nothing to draw. So every slice gets the same
		// weight of 10, which makes each one 25%. The labels still format the real counts, which
		// are all 0 here.
		if(loyalty == 0 && normal == 0 && loose == 0 && lost == 0){
			Resources res = getResources();
			categorySeries.add(res.getString(R.string.sales_sms_loyalty_title, loyalty), 10);
			categorySeries.add(res.getString(R.string.sales_sms_normal_title, normal), 10);
			categorySeries.add(res.getString(R.string.sales_sms_loose_title, loose), 10);
			categorySeries.add(res.getString(R.string.sales_sms_lost_title, lost), 10);
			graphicalView.repaint();
		}else{
			Resources res = getResources();
			// Each label is a string resource that takes the count as a format argument, and the
			// slice size is the raw count. For example, 30, 10, 0 and 0 give slices of 75%, 25%,
			// 0% and 0%.
			categorySeries.add(res.getString(R.string.sales_sms_loyalty_title, loyalty), loyalty);
			categorySeries.add(res.getString(R.string.sales_sms_normal_title, normal), normal);
			categorySeries.add(res.getString(R.string.sales_sms_loose_title, loose), loose);
			categorySeries.add(res.getString(R.string.sales_sms_lost_title, lost), lost);
			graphicalView.repaint();
		}
	}
	
	/**
	 * 布局
	 */
	private void initView() {
		graphicalView = createGraphicalView();
		// 0x66000000 is black with an alpha of 0x66, so it is partly transparent.
		graphicalView.setBackgroundColor(0x66000000);
		addView(graphicalView);
	}

	private GraphicalView createGraphicalView() {
		// There is one colour per slice, in the order buildCategoryDataset adds them. initGradient
		// reads series renderers 0 to 3, so this array must hold at least four colours.
		int[] colors = new int[] { Color.parseColor("#ff669900"), Color.parseColor("#ffFF8800"), Color.parseColor("#ff9933CC"), Color.parseColor("#ffCC0000") };
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		// The field must be set before getPieChartView, because the chart is bound to this exact
		// series object.
		categorySeries = buildCategoryDataset();

		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);

		renderer.setChartTitleTextSize(22);
		// This size of 20 replaces the 15 set in buildCategoryRenderer, because it is applied
		// later.
		renderer.setLabelsTextSize(20);
		// The slice values are not drawn separately. The counts appear only through the label
		// strings.
		renderer.setDisplayValues(false);
		renderer.setShowLabels(true);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setTextTypeface("sans_serif", Typeface.BOLD);
		renderer.setLabelsColor(Color.WHITE);

		initGradient(renderer);

		return ChartFactory.getPieChartView(getContext(), categorySeries, renderer);
	}
	
	/**
	 * 渐变及选中配置
	 * @param renderer
	 */
	private void initGradient(DefaultRenderer renderer) {
		
		// Each slice fades from a light tint to its flat colour from the colours array. Only
		// slices 0 and 3 are marked as highlighted.
		SimpleSeriesRenderer r = renderer.getSeriesRendererAt(0);
		r.setGradientEnabled(true);
		r.setGradientStart(0, Color.parseColor("#ffcffb77"));
		r.setGradientStop(0, Color.parseColor("#ff669900"));
		r.setHighlighted(true);

		r = renderer.getSeriesRendererAt(1);
		r.setGradientEnabled(true);
		r.setGradientStart(0, Color.parseColor("#fffee3c3"));
		r.setGradientStop(0, Color.parseColor("#ffFF8800"));
		
		r = renderer.getSeriesRendererAt(2);
		r.setGradientEnabled(true);
		r.setGradientStart(0, Color.parseColor("#ffe9bdff"));
		r.setGradientStop(0, Color.parseColor("#ff9933CC"));

		r = renderer.getSeriesRendererAt(3);
		r.setGradientEnabled(true);
		r.setGradientStart(0, Color.parseColor("#ffffc5c5"));
		r.setGradientStop(0, Color.parseColor("#ffCC0000"));
		r.setHighlighted(true);
	}

	/**
	 * 初始化数据,标题
	 * @return
	 */
	private CategorySeries buildCategoryDataset() {
		Resources res = getResources();

		CategorySeries series = new CategorySeries(res.getString(R.string.sales_sms_chart_title));
		// Four equal placeholder slices, each labelled with 10, are shown until setStatValues
		// first runs.
		series.add(res.getString(R.string.sales_sms_loyalty_title, 10), 10);
		series.add(res.getString(R.string.sales_sms_normal_title, 10), 10);
		series.add(res.getString(R.string.sales_sms_loose_title, 10), 10);
		series.add(res.getString(R.string.sales_sms_lost_title, 10), 10);

		return series;
	}

	/**
	 * 图表样式配置
	 * @param colors
	 * @return
	 */
	private DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		// The margins are given in AChartEngine's order: top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 15, 0 });

		// One SimpleSeriesRenderer is added per colour. The pie assigns them to slices by index.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);

		}
		return renderer;

	}

}
