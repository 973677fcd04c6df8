/*
 * Stand-in for the ChartFactory of the AChartEngine library, written for this app: it makes the
 * pie chart view that CustomerStatPieChart shows.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * A view that draws the series as a pie; slice i takes the colour of series renderer i (the
	 * renderers repeat when there are fewer of them than slices).
	 */
	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("Dataset and renderer must not be null");
		}
		return new GraphicalView(context, dataset, renderer);
	}
}
