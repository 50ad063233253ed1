/*
 * Gives a framework PreferenceActivity AppCompat styling by routing its view, menu and title calls
 * and its lifecycle callbacks to a lazily created AppCompatDelegate. The delegate must receive
 * installViewFactory and onCreate before the superclass onCreate, and the later lifecycle events
 * after the superclass has handled them.
 */
package com.android.inputmethod.latin.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created with no callback on first use; every override goes through here, so all of them
     * share one delegate.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null)
            delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Content is added through the delegate so that it lands in AppCompat's decor view rather
        // than the framework's.
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // The inflater comes from the delegate, so menus use the AppCompat theme.
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle state) {
        // The view factory has to be in place before any view is inflated, so it is installed
        // ahead of super.onCreate.
        getDelegate().installViewFactory();
        getDelegate().onCreate(state);
        super.onCreate(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle state) {
        super.onPostCreate(state);
        // The delegate finishes setting up its decor only after the framework has run its own
        // post-create step.
        getDelegate().onPostCreate(state);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat title in step with the framework title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
