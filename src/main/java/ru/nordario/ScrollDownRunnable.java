/*
 * Scrolls the given ScrollView to its bottom whenever run, for example after being posted to that
 * view.
 */
package ru.nordario;

import android.widget.ScrollView;

public final class ScrollDownRunnable implements Runnable {
	public final ScrollView scrollView;
	public ScrollDownRunnable(ScrollView _scrollView){
		this.scrollView = _scrollView;
	}
	@Override
	public final void run(){
		this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
