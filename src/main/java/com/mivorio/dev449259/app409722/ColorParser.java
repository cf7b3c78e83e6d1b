package com.mivorio.dev449259.app409722;

import android.graphics.Color;

final class ColorParser {
	/**
	 * "#rrggbb" or "#aarrggbb" to a colour int.
	 */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
