/*
 * A linear layout that, on creation, reads an optional duration attribute, loads a fade animation
 * and builds an animation listener bound to this panel.
 */
package com.mivorio.dev449259.app409722;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
* Container for a view that will open and close with a slide
*/
public class SlidingPanel
extends LinearLayout
{
	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;
	Animation.AnimationListener animationListener;


	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.animationListener = new SlidingAnimationListener(this);
		TypedArray sp = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// The XML duration attribute overrides the 300 ms default, and 300 is also used when the
		// attribute is absent.
		animationDuration = sp.getInt(R.styleable.SlidingPanel_duration, 300);
		// recycle returns the typed array to the framework, so sp must not be read after this
		// line.
		sp.recycle();
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
}
