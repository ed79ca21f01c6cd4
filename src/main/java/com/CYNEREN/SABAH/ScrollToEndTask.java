/*
 * Scrolls the given view to x 0 and Audio140656's trackInfoScrollY, which is read when the task
 * runs rather than when it is built.
 */
package com.CYNEREN.SABAH;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
final Audio140656 owner;
final ScrollView scrollView;
ScrollToEndTask(Audio140656 owner, ScrollView view) {this.owner = owner; this.scrollView = view;}
public final void run() {scrollView.scrollTo(0,owner.trackInfoScrollY);}
}
