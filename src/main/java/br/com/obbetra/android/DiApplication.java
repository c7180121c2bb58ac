/*
 * Application class that installs MultiDex first and keeps one FirebaseAnalytics instance for the
 * app, set in onCreate or created on first request.
 */
package br.com.obbetra.android;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;

public class DiApplication extends Application {
    private FirebaseAnalytics firebaseAnalytics;

    public synchronized FirebaseAnalytics getFirebaseAnalytics(){

        if (firebaseAnalytics == null){
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        return firebaseAnalytics;
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);

        // MultiDex must be installed in attachBaseContext, before classes from secondary dex files
        // are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
