/*
 * Callback pair: attach receives an activity and a view, release takes nothing.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHook {

    public abstract void release();

    public abstract void attach(Activity activity, View view);
}
