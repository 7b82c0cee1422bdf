/*
 * Holds drawing constants, plus a singleton with the default pen width and colour that is created
 * when the class loads.
 */
package com.obrilio.baby.draw;

import android.graphics.Color;

public class PenConfig {

	public static float DIS_VEL_CAL_FACTOR = 0.02f;
	public static float DEFAULT_BITMAP_WIDTH = 600;
	public static float DEFAULT_BITMAP_HEIGHT = 800;
	public static int STEPFACTOR = 10;
	public static float WIDTH_THRES_MAX = 0.8f;
	/**
	 * Default pen stroke width: 5px
	 */
	public static int PEN_WIDTH = 5;

	/**
	 * Built during class initialisation after PEN_WIDTH's initialiser, so init replaces 5 with
	 * 2dip in pixels. At density 3, (int)6.5 gives 6.
	 */
	private static PenConfig instance = new PenConfig();

	private int PEN_COLOUR = Color.parseColor("#FFFF6900");

	private PenConfig() {
		init();
	}

	public static PenConfig getConfig() {
		return instance;
	}

	private void init() {
		/**
		 * Default pen stroke width: 2dip
		 */
		PEN_WIDTH = (int) DisplayUtils.dip2px(2);
	}

	public int getDefaultPenWidth() {
		return PEN_WIDTH;
	}

	public int getDefaultPenColor() {
		return PEN_COLOUR;
	}

}
