/*
 * SwitchPreference subclass that adds no behaviour; its three constructors pass straight to the
 * superclass, so it can be built in code or inflated from XML, with or without a default style.
 */
package br.com.obbetra.android;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context){
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public CustomSwitchPreference(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
    }
}
