/*
 * WebView subclass that can limit its drawing to a rectangle of a set size at the current scroll
 * position and passes each scroll change on to one observer.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;

import com.dalnotix.android.view.readercardui.ReaderWebView;

public class PoptipWebView extends ReaderWebView {
	
	/**
	 * Size of the visible area; when either side is zero, onDraw draws nothing.
	 */
	Point clipSize;
	
	ScrollObserver scrollObserver;
	
	public PoptipWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipSize = new Point();
	}
	
	public void setClipSize(int w, int h) {
		clipSize.set(w, h);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (clipSize.x == 0 || clipSize.y == 0) return;
		
		int w = clipSize.x;
		int h = clipSize.y;
		
		// The clip follows the scroll offset; e.g. scroll (0, 500) and size 300 x 200 clip to (0,
		// 500)-(300, 700).
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + w, getScrollY() + h, Region.Op.INTERSECT);
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The observer is optional and is set through setWebViewScrollObserver.
		if (scrollObserver != null) {
			scrollObserver.onWebViewScrolled(l, t, oldl, oldt);
		}
	}
	
	public void setWebViewScrollObserver(ScrollObserver observer) {
		scrollObserver = observer;
	}
	
	public interface ScrollObserver {
		void onWebViewScrolled(int scrollX, int scrollY, int oldX, int oldY);
	}
}
