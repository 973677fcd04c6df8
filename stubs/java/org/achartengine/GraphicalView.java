/*
 * Stand-in for the GraphicalView of the AChartEngine library, written for this app: a view that
 * draws a pie chart of a CategorySeries with the looks of a DefaultRenderer. The series and the
 * renderer are read on every draw, so changing them and calling repaint() shows the new values.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	/** Redraws the chart; may be called from any thread. */
	public void repaint() {
		postInvalidate();
	}

	/**
	 * No legend or zoom buttons are drawn here, whatever the renderer says; AChartEngine draws
	 * them when they are enabled.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] margins = renderer.getMargins();
		float left = getPaddingLeft() + margins[1];
		float top = getPaddingTop() + margins[0];
		float right = getWidth() - getPaddingRight() - margins[3];
		float bottom = getHeight() - getPaddingBottom() - margins[2];

		paint.setTypeface(Typeface.create(renderer.getTextTypefaceName(), renderer.getTextTypefaceStyle()));

		String title = series.getTitle();
		if (title != null && title.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getLabelsColor());
			paint.setTextSize(renderer.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			top += renderer.getChartTitleTextSize();
			canvas.drawText(title, (left + right) / 2, top, paint);
			top += renderer.getChartTitleTextSize() / 2;
		}

		double total = 0;
		int count = series.getItemCount();
		for (int i = 0; i < count; i++) {
			total += Math.max(0, series.getValue(i));
		}
		int renderers = renderer.getSeriesRendererCount();
		if (total <= 0 || renderers == 0 || right <= left || bottom <= top) {
			return;
		}

		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		float radius = Math.min(right - left, bottom - top) / 2;
		float labelRoom = renderer.getLabelsTextSize() * 1.5f;
		if (renderer.isShowLabels()) {
			// Room beside the pie for the lines and the widest label text.
			paint.setTextSize(renderer.getLabelsTextSize());
			float widest = 0;
			for (int i = 0; i < count; i++) {
				String label = series.getCategory(i);
				if (label != null) {
					widest = Math.max(widest, paint.measureText(label));
				}
			}
			radius = Math.min(radius - labelRoom, (right - left) / 2 - labelRoom - 4 - widest);
		}
		if (radius <= 0) {
			return;
		}
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// Slices start at the top here; AChartEngine's pie starts at angle 0, the three o'clock
		// position.
		float start = -90;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			float sweep = (float) (Math.max(0, series.getValue(i)) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i % renderers).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}

		if (!renderer.isShowLabels()) {
			return;
		}
		start = -90;
		paint.setColor(renderer.getLabelsColor());
		paint.setStrokeWidth(1);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		for (int i = 0; i < count; i++) {
			float sweep = (float) (Math.max(0, series.getValue(i)) / total * 360);
			double middle = Math.toRadians(start + sweep / 2);
			start += sweep;
			String label = series.getCategory(i);
			if (label == null || label.length() == 0) {
				continue;
			}
			float cos = (float) Math.cos(middle);
			float sin = (float) Math.sin(middle);
			float edgeX = cx + radius * cos;
			float edgeY = cy + radius * sin;
			float outX = cx + (radius + labelRoom * 0.6f) * cos;
			float outY = cy + (radius + labelRoom * 0.6f) * sin;
			float endX = cos >= 0 ? outX + labelRoom * 0.4f : outX - labelRoom * 0.4f;
			canvas.drawLine(edgeX, edgeY, outX, outY, paint);
			canvas.drawLine(outX, outY, endX, outY, paint);
			paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			float textX = cos >= 0 ? endX + 4 : endX - 4;
			canvas.drawText(label, textX, outY - (metrics.ascent + metrics.descent) / 2, paint);
		}
	}
}
