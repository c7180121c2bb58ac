/*
 * Turns widget events into work queued on DiUpdateWidgetsService with the ACTION extra
 * "RELOAD_WIDGET_WOD". onUpdate always queues a reload. onReceive queues one for intents that
 * carry an ACTION extra or the custom reload action, and returns on plain update broadcasts.
 * onEnabled leaves the first reload to an alarm scheduled through util.
 */
package br.com.obbetra.android;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Implementation of App Widget functionality.
 */
public class DiWordOfDayWidget extends AppWidgetProvider {
    String wodWidgetTag = "WOD_WIDGET";
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        final Context myContext = context;
        Runnable doThisOnEnabled = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(myContext, DiUpdateWidgetsService.class);
                intent.setAction("android.intent.action.WOD_WIDGET_RELOAD");
                intent.putExtra("ACTION", "RELOAD_WIDGET_WOD");
                DiUpdateWidgetsService.enqueueWork(myContext, intent);

            }
        };
        Handler h = new Handler();
        // When the widget is enabled, the first reload comes from this alarm rather than from a
        // service call here.
        util.UpdateRNDWidgetReceiver.scheduleWodAlarmSoon(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Intent i = new Intent(context, DiUpdateWidgetsService.class);
        // Extras that already carry ACTION are copied unchanged, and the service intent's action
        // stays unset in this branch.
        if(intent.hasExtra("ACTION")) {
            i.putExtras(intent.getExtras());
        } else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Returning avoids a second reload, because super.onReceive already routed this
            // broadcast to onUpdate, which queues one.
            return;
        } else if(intent.getAction().equals("android.appwidget.action.WOD_WIDGET_RELOAD")) {
            // Translates the incoming reload broadcast into the service's action plus the ACTION
            // extra it expects.
            i.setAction("android.intent.action.WOD_WIDGET_RELOAD");
            i.putExtra("ACTION", "RELOAD_WIDGET_WOD");
        } else {
            return;
        }


        DiUpdateWidgetsService.enqueueWork(context, i);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context, DiUpdateWidgetsService.class);
        intent.setAction("android.intent.action.WOD_WIDGET_RELOAD");
        intent.putExtra("ACTION", "RELOAD_WIDGET_WOD");
        DiUpdateWidgetsService.enqueueWork(context, intent);
    }
}
