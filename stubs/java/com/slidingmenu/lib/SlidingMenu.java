/*
 * Stand-in for the SlidingMenu library, which no registry serves: a container holding a menu layer
 * behind the activity's content; toggle() slides the content aside to show the menu, and a
 * horizontal swipe on the content does the same unless the touch mode is NONE or the touch starts
 * in an ignored view. Only the members the app calls; only the SLIDING_CONTENT style.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends ViewGroup
{
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mContent;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final int mSlop;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mOpen;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context)
	{
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenu = new FrameLayout(context);
		mMenu.setVisibility(View.INVISIBLE);
		mContent = new FrameLayout(context);
		addView(mMenu);
		addView(mContent);
	}

	/** Takes the activity's content view out of the window and puts it in the content layer. */
	public void attachToActivity(Activity activity, int slideStyle)
	{
		// slideStyle is ignored, so the content layer always slides as with SLIDING_CONTENT; in
		// the real library, SLIDING_WINDOW would move the window's decor view instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		if (content != null)
			mContent.addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes)
	{
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
	}

	public void toggle()
	{
		// The menu opens or closes at once, with no animation, where the real library scrolls the
		// content aside.
		mOpen = !mOpen;
		mMenu.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	public boolean isMenuShowing()
	{
		return mOpen;
	}

	public void setTouchModeAbove(int mode)
	{
		mTouchMode = mode;
	}

	public void addIgnoredView(View v)
	{
		if (!mIgnoredViews.contains(v))
			mIgnoredViews.add(v);
	}

	public void removeIgnoredView(View v)
	{
		mIgnoredViews.remove(v);
	}

	public void setShadowWidthRes(int resId)
	{
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId)
	{
		mShadow = getResources().getDrawable(resId, getContext().getTheme());
	}

	/** Width of the content left visible when the menu is open. */
	public void setBehindOffsetRes(int resId)
	{
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Stored only: the stand-in does not fade the menu. */
	public void setFadeDegree(float degree)
	{
		mFadeDegree = degree;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int w = r - l;
		int h = b - t;
		int x = mOpen ? Math.max(0, w - mBehindOffset) : 0;
		mMenu.layout(0, 0, Math.max(0, w - mBehindOffset), h);
		mContent.layout(x, 0, x + w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mOpen && mShadow != null)
		{
			mShadow.setBounds(mContent.getLeft() - mShadowWidth, 0, mContent.getLeft(), getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return track(ev) || mTracking;
	}

	/** A swipe right opens the menu, a swipe left closes it; returns true once it has toggled. */
	private boolean track(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mTouchMode != TOUCHMODE_NONE && !inIgnoredView(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Past the touch slop the menu toggles in one step; the content does not follow the
			// finger as it does in the real library's drag.
			if (mTracking && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (dx > 0) != mOpen)
			{
				mTracking = false;
				toggle();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return false;
		default:
			return false;
		}
	}

	private boolean inIgnoredView(MotionEvent ev)
	{
		int[] loc = new int[2];
		for (View v : mIgnoredViews)
		{
			if (!v.isShown())
				continue;
			v.getLocationOnScreen(loc);
			float x = ev.getRawX() - loc[0];
			float y = ev.getRawY() - loc[1];
			if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight())
				return true;
		}
		return false;
	}
}
