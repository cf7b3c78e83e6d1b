package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
* Implementation for marquee effect.  Basically just overrides the methods
* that indicate to the Framework that this widget is focused.
*/
public class ScrollingTextView extends TextView 
{
	public ScrollingTextView(Context context)
	{
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Always reporting focus lets the marquee scroll without the view holding real focus.
	 */
	@Override
	public boolean isFocused()
	{
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previousFocusedRect)
	{
		// Focus loss is not passed on, so the marquee keeps running.
		if (focused)
			super.onFocusChanged(focused, direction, previousFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if (focused)
			super.onWindowFocusChanged(focused);
	}
}
