package com.branoro.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.Window;

import com.branoro.CoreInjectApplication;
import com.branoro.helper.CustomActionBar;
import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

/**
 * Base of the app's screens. Subclasses set noActionBar (no action bar at all) and
 * clearBackgroundWhenLoaded before super.onCreate. Unless noActionBar, the screen gets the
 * CustomActionBar, which shows the options menu's items as its buttons. A screen with onEvent*
 * handlers is registered on the default EventBus until it is destroyed (registerStickyEvent()
 * makes that a sticky registration).
 */
public class BaseActivity extends ActionBarActivity {

    protected BaseActivity activity;
    protected Context context;
    protected CoreInjectApplication application;
    /** The app's settings. */
    protected RyConfiguration configuration;
    /** Set before super.onCreate: the screen has no action bar. */
    protected boolean noActionBar = false;
    /** Set before super.onCreate: the theme's window background gives way to a plain colour once shown. */
    protected boolean clearBackgroundWhenLoaded = true;

    private CustomActionBar customActionBar;
    private boolean backgroundCleared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        context = this;
        application = (CoreInjectApplication) getApplication();
        configuration = new RySharePreferencesConfiguration(getApplicationContext());
        if (noActionBar) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (!noActionBar) {
            customActionBar = new CustomActionBar(this);
            customActionBar.onCreate();
        }
        EventRegistration.register(this, false);
    }

    public CustomActionBar getCustomActionBar() {
        return customActionBar;
    }

    /** Registers this screen again, as a sticky subscriber. */
    protected void registerStickyEvent() {
        EventRegistration.register(this, true);
    }

    /**
     * The menu's items become the custom action bar's buttons; the menu itself is then not shown,
     * so no item appears twice.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        if (customActionBar != null && customActionBar.getActionBarView() != null) {
            customActionBar.onCreateOptionsMenu(menu);
            return false;
        }
        return show;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && clearBackgroundWhenLoaded && !backgroundCleared) {
            backgroundCleared = true;
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            getWindow().setBackgroundDrawable(new ColorDrawable(value.data));
        }
    }

    @Override
    protected void onDestroy() {
        EventRegistration.unregister(this);
        super.onDestroy();
    }
}
