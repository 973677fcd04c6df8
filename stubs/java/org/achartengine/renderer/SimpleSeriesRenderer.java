/*
 * Stand-in for the SimpleSeriesRenderer of the AChartEngine library, written for this app: the
 * looks of one series (one pie slice). The colour is drawn; the gradient and the highlight are
 * kept but not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int color = Color.BLUE;
	/**
	 * No getters read these back in this stub, unlike AChartEngine, which has isGradientEnabled,
	 * isHighlighted and the like.
	 */
	private boolean gradientEnabled;
	private double gradientStartValue;
	private int gradientStartColor;
	private double gradientStopValue;
	private int gradientStopColor;
	private boolean highlighted;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setGradientEnabled(boolean enabled) {
		gradientEnabled = enabled;
	}

	public void setGradientStart(double value, int color) {
		gradientStartValue = value;
		gradientStartColor = color;
	}

	public void setGradientStop(double value, int color) {
		gradientStopValue = value;
		gradientStopColor = color;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
