package app.dictionary.ads;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Routes content, menu and lifecycle calls through one AppCompatDelegate, so a plain
 * PreferenceActivity can use an appcompat action bar.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created on first use and kept for the life of the activity. Every override therefore talks
     * to the same delegate instance.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().e(view, params);
    }

    public androidx.appcompat.app.a_2 getSupportActionBar() {
        return getDelegate().s();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().q();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().u();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * The delegate is prepared before super.onCreate runs. It is then in place when the framework
     * or a subclass sets content during creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().t();
        getDelegate().y(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Framework teardown runs first, and the delegate is released last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().z();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().A(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().B();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().E();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().J(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().K(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().L(view, params);
    }
}
