/*
 * Spinner that tracks whether its dropdown is open and reports opening and closing to an optional
 * listener. A click marks it open, and the window regaining focus while it is marked open marks it
 * closed.
 */
package br.com.obbetra.android;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class DiCustomSpinner extends AppCompatSpinner {
    private boolean opened = false;
    private SpinnerEventsListener eventsListener;

    public boolean isOpened() { return opened; }
    public void closeSpinner() {
        opened = false;
        if (eventsListener != null){
            eventsListener.onSpinnerClosed();
        }
    }

    public DiCustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus while marked opened is taken to mean the dropdown has been
        // dismissed.
        if (isOpened() && hasFocus){
            closeSpinner();
        }
    }

    @Override
    public boolean performClick() {
        // The flag and the listener are updated before the superclass shows the popup.
        opened = true;
        if (eventsListener != null){
            eventsListener.onSpinnerOpened();
        }

        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpened();
        void onSpinnerClosed();
    }
}
