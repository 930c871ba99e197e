/*
 * Base screen that gives subclasses a log tag and a shorthand for findViewById.
 */
package com.cts.live.base;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens: gives the class's simple name as a log tag and a short view lookup.
 */
public class BaseActivity extends Activity {
    /**
     * getClass runs on the instance, so the tag is the concrete subclass's name.
     */
    protected String simpleName = getClass().getSimpleName();

    public View findView(int id) {
        return findViewById(id);
    }
}
