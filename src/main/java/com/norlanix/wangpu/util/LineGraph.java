/*
 * setData turns whatever the two init methods pass into copied Double lists, x arrays and up to
 * three titles, then invalidates. onDraw does all layout on each pass. It first takes room from
 * the outer box for the chart title, legend, y title and x title. It then scans every point for
 * the x range and a y range that always includes zero, rounds that range to a round step, reserves
 * room for the labels, and draws the grid, labels, axes and one path per series. Series and x
 * arrays are paired by index.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart that draws itself: axes with a few value labels, one coloured polyline per series,
 * a legend with the series titles, and the chart and axis titles when given. Each init call
 * replaces the data and redraws.
 */
public class LineGraph extends View {

	private static final int[] COLORS = { 0xff3399cc, 0xffff8800, 0xff669900, 0xffcc0000, 0xff9933cc };
	private static final int TEXT_COLOR = 0xff666666;
	private static final int AXIS_COLOR = 0xffaaaaaa;
	private static final int GRID_COLOR = 0xffe6e6e6;
	/**
	 * Number of y intervals, giving five grid lines and labels from minY to maxY.
	 */
	private static final int Y_STEPS = 4;

	private String chartTitle;
	private String xTitle;
	private String yTitle;
	/**
	 * Empty rather than null, so onDraw can run before any init call.
	 */
	private String[] seriesTitles = new String[0];
	private List<List<Double>> values = new ArrayList<List<Double>>();
	private List<double[]> xValues = new ArrayList<double[]>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LineGraph(Context context) {
		super(context);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the series without a chart title; titles[i] names values.get(i), whose points are
	 * placed at the x values in x.get(i).
	 */
	public void initLineGraph(Context context, String[] titles, List<List<Double>> values, List<double[]> x) {
		setData(titles, values, x, null);
	}

	/**
	 * Like initLineGraph, with descriptions naming the series and titles holding the chart title,
	 * the x-axis title and the y-axis title. valuesAll holds lists of numbers, xArrays double
	 * arrays.
	 */
	public void initLineGraphTwo(Context context, String[] descriptions, List valuesAll, List xArrays, String[] titles) {
		setData(descriptions, valuesAll, xArrays, titles);
	}

	private void setData(String[] titles, List<?> seriesValues, List<?> x, String[] chartTitles) {
		seriesTitles = titles != null ? titles.clone() : new String[0];
		// Copies, so callers may go on reusing their lists.
		values = new ArrayList<List<Double>>();
		if (seriesValues != null) {
			for (Object series : seriesValues) {
				List<Double> copy = new ArrayList<Double>();
				if (series != null) {
					for (Object value : (List<?>) series) {
						// Accepts any Number, so Integer or Float lists work too; a null entry is
						// plotted as zero.
						copy.add(value != null ? ((Number) value).doubleValue() : 0d);
					}
				}
				values.add(copy);
			}
		}
		xValues = new ArrayList<double[]>();
		if (x != null) {
			for (Object array : x) {
				// A null x array becomes empty, which makes xAt fall back to point indexes for
				// that series.
				xValues.add(array != null ? ((double[]) array).clone() : new double[0]);
			}
		}
		chartTitle = chartTitles != null && chartTitles.length > 0 ? chartTitles[0] : null;
		xTitle = chartTitles != null && chartTitles.length > 1 ? chartTitles[1] : null;
		yTitle = chartTitles != null && chartTitles.length > 2 ? chartTitles[2] : null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit, a default width is used; the height asks for dp(200) within
		// whatever the parent allows.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? dp(320) : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(dp(200), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = dp(11);
		float left = getPaddingLeft() + dp(8);
		float top = getPaddingTop() + dp(6);
		float right = getWidth() - getPaddingRight() - dp(12);
		float bottom = getHeight() - getPaddingBottom() - dp(6);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setColor(TEXT_COLOR);

		if (!isEmpty(chartTitle)) {
			paint.setTextSize(dp(14));
			paint.setTextAlign(Paint.Align.CENTER);
			top += dp(14);
			canvas.drawText(chartTitle, (left + right) / 2, top, paint);
			top += dp(6);
			paint.setTextSize(textSize);
		}
		top = drawLegend(canvas, left, top, right, textSize);
		if (!isEmpty(yTitle)) {
			canvas.save();
			// Rotating by -90 degrees around the text's own anchor makes the title read upward
			// along the left edge.
			canvas.rotate(-90, left + textSize, (top + bottom) / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(yTitle, left + textSize, (top + bottom) / 2, paint);
			canvas.restore();
			left += textSize + dp(4);
		}
		if (!isEmpty(xTitle)) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(xTitle, right, bottom, paint);
			bottom -= textSize + dp(4);
		}

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		// The y range starts at zero, so the axis always includes zero; e.g. values from 30 to 80
		// give minY 0 and maxY 80.
		double minY = 0, maxY = 0;
		boolean any = false;
		for (int s = 0; s < values.size(); s++) {
			List<Double> series = values.get(s);
			for (int i = 0; i < series.size(); i++) {
				double x = xAt(s, i);
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, series.get(i));
				maxY = Math.max(maxY, series.get(i));
				any = true;
			}
		}
		// No points at all give a unit x range, so the divisions below stay finite.
		if (!any) {
			minX = 0;
			maxX = 1;
		}
		// A single distinct x, from one point or from equal x values, would divide by zero, so the
		// range is widened by one.
		if (maxX == minX) {
			maxX = minX + 1;
		}
		// A round step on the y axis, so the labels read as whole numbers when they can.
		double step = niceStep((maxY - minY) / Y_STEPS);
		// E.g. minY 0 and maxY 83: rough 20.75 gives step 50, so maxY becomes 100 and the five
		// labels read 0, 25, 50, 75, 100.
		minY = Math.floor(minY / step) * step;
		// Math.max keeps the range at least one step, so all-zero data gives 0 to 1 instead of
		// zero height.
		maxY = Math.max(minY + step, Math.ceil(maxY / step) * step);

		float labelWidth = 0;
		for (int i = 0; i <= Y_STEPS; i++) {
			// Labels are measured before the plot is placed, so the widest one sets the left
			// margin.
			labelWidth = Math.max(labelWidth, paint.measureText(format(minY + (maxY - minY) * i / Y_STEPS)));
		}
		left += labelWidth + dp(4);
		bottom -= textSize + dp(4);
		// A view too small for a plot area stops drawing here, after the titles and legend.
		if (right <= left || bottom <= top) {
			return;
		}

		// Grid lines and y labels.
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setStrokeWidth(1);
		for (int i = 0; i <= Y_STEPS; i++) {
			double value = minY + (maxY - minY) * i / Y_STEPS;
			// Maps a value to pixels, with bottom standing for minY and top for maxY.
			float y = (float) (bottom - (value - minY) / (maxY - minY) * (bottom - top));
			paint.setColor(GRID_COLOR);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(TEXT_COLOR);
			canvas.drawText(format(value), left - dp(4), y + textSize / 3, paint);
		}
		// X labels, about six of them.
		paint.setTextAlign(Paint.Align.CENTER);
		double xStep = niceStep((maxX - minX) / 6);
		// Starts at the first multiple of xStep at or after minX; the xStep/1000 slack keeps a
		// last label equal to maxX despite floating-point drift, e.g. x from 0 to 10 gives step 2
		// and labels 0 to 10.
		for (double x = Math.ceil(minX / xStep) * xStep; x <= maxX + xStep / 1000; x += xStep) {
			float px = (float) (left + (x - minX) / (maxX - minX) * (right - left));
			canvas.drawText(format(x), px, bottom + textSize + dp(2), paint);
		}
		// Axes.
		paint.setColor(AXIS_COLOR);
		paint.setStrokeWidth(dp(1));
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// One polyline per series.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(2));
		for (int s = 0; s < values.size(); s++) {
			List<Double> series = values.get(s);
			path.reset();
			for (int i = 0; i < series.size(); i++) {
				float px = (float) (left + (xAt(s, i) - minX) / (maxX - minX) * (right - left));
				float py = (float) (bottom - (series.get(i) - minY) / (maxY - minY) * (bottom - top));
				// Each series starts its own subpath, so series are never joined; a series with a
				// single point draws nothing visible.
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			// Colours repeat after five series, and the legend picks by the same index, so a line
			// and its key match.
			paint.setColor(COLORS[s % COLORS.length]);
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	/** Draws the series titles in a row from the right edge; returns the top of the plot area. */
	private float drawLegend(Canvas canvas, float left, float top, float right, float textSize) {
		if (seriesTitles.length == 0) {
			return top;
		}
		float baseline = top + textSize;
		float x = right;
		paint.setTextAlign(Paint.Align.LEFT);
		// Walks backwards from the right edge so titles keep their order left to right; a title
		// that would cross left stops the loop and drops it and all before it.
		for (int s = seriesTitles.length - 1; s >= 0; s--) {
			String title = seriesTitles[s] != null ? seriesTitles[s] : "";
			// Each entry is a 16dp swatch, a 4dp gap and the title, with 12dp between entries.
			float width = dp(16) + dp(4) + paint.measureText(title);
			x -= width;
			if (x < left) {
				break;
			}
			paint.setColor(COLORS[s % COLORS.length]);
			canvas.drawRect(x, baseline - textSize / 2 - dp(1), x + dp(16), baseline - textSize / 2 + dp(1), paint);
			paint.setColor(TEXT_COLOR);
			canvas.drawText(title, x + dp(20), baseline, paint);
			x -= dp(12);
		}
		// The plot starts 8dp below the legend's baseline.
		return baseline + dp(8);
	}

	/** The x value of point i of series s; the point's index when no x value is given. */
	private double xAt(int s, int i) {
		// Missing or short x arrays fall back to the index, so x values may be left out entirely.
		if (s < xValues.size() && i < xValues.get(s).length) {
			return xValues.get(s)[i];
		}
		return i;
	}

	private static double niceStep(double rough) {
		// Zero or negative spread, such as all-equal y values, gives a step of 1.
		if (rough <= 0) {
			return 1;
		}
		// Rounds up to 1, 2, 5 or 10 times a power of ten; e.g. 0.37 has magnitude 0.1 and
		// fraction 3.7, giving 0.5, and 120 gives 200.
		double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		double fraction = rough / magnitude;
		double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
		return nice * magnitude;
	}

	private static String format(double value) {
		// Whole values print without a decimal point; others are rounded to two decimals, e.g.
		// 1.2345 gives 1.23.
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		return String.valueOf(Math.round(value * 100) / 100d);
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private int dp(float value) {
		// Adding 0.5 before truncating rounds to the nearest whole pixel.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
