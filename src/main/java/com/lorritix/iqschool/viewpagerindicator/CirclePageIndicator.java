/*
 * Follows page changes by becoming the pager's page-change listener and passing each event on to
 * the listener set through setOnPageChangeListener. Measuring and drawing both use one radius of 4
 * dp, with circle centres 3 radii apart, and the row is centred in the view. setViewPager must be
 * called before setCurrentItem; until then the count is 0 and nothing is drawn.
 */
package com.lorritix.iqschool.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager: the current page filled, the others stroked.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(0xFF3B5998);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(0xFF888888);
	}

	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already on the pager, so other code must listen through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Set directly so the drawn page doesn't wait for the pager's callback.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 3 pages at density 2 give a radius of 8 and a width of 3 * 3 * 8 + 8 = 80
		// pixels plus padding; the height is 2 radii plus the stroke, 16 + 2 = 18.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getCount() * 3 * radius + radius);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		float inner = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row: with 80 pixels and no padding, a step of 24 puts the centres at 16, 40
		// and 64, leaving 8 pixels beside each outer circle.
		float x = getPaddingLeft() + (inner - (count - 1) * step) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Only the current page uses the fill paint; when currentPage is out of range, every
			// circle is drawn stroked.
			canvas.drawCircle(x + i * step, y, radius, i == currentPage ? paintFill : paintStroke);
		}
	}
}
