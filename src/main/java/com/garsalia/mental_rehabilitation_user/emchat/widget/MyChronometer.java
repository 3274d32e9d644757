/*
 * A Chronometer that always passes View.VISIBLE to its superclass, whatever window visibility it
 * is given, so the base class treats it as visible and keeps running while its window is hidden.
 * The constructors only forward their arguments.
 */
package com.garsalia.mental_rehabilitation_user.emchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

    public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context) {
        super(context);
    }

    // always report visible so the chronometer keeps ticking
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(View.VISIBLE);
    }

}
