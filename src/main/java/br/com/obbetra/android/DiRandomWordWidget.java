/*
 * App widget provider that passes widget events to DiUpdateWidgetsService as enqueued work.
 * Enabling the first widget schedules periodic updates and an early alarm, and disabling the last
 * widget cancels both. Broadcasts that carry an ACTION extra are forwarded with all their extras,
 * a reload action becomes a reload request, and other actions are dropped.
 */
package br.com.obbetra.android;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DiRandomWordWidget extends AppWidgetProvider {
    String tag = "RND_WIDGET";

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        util.UpdateRNDWidgetReceiver.cancelRndWidgetAlarm(context);
        util.cancelWidgetUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        util.scheduleWidgetUpdates(context);
        util.UpdateRNDWidgetReceiver.scheduleRndAlarmSoon(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Intent service = new Intent(context, DiUpdateWidgetsService.class);

        // Any intent with an ACTION extra is forwarded with all its extras, whatever its action.
        if (intent.hasExtra("ACTION")){
            Bundle bundle = intent.getExtras();
            service.putExtras(bundle);
        }else {
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)){
                util.cancelWidgetUpdates(context);
                return;
            }
            // super.onReceive has already passed this to onUpdate, which enqueues the reload, so
            // returning here avoids a second request.
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
                return;
            }
            if (intent.getAction().equals("android.appwidget.action.RND_WIDGET_RELOAD")){
                service.setAction("android.intent.action.RND_WIDGET_RELOAD");
                service.putExtra("ACTION", "RELOAD_WIDGET_RND");
            }else {
                return;
            }
        }

        DiUpdateWidgetsService.enqueueWork(context, service);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent service = new Intent(context, DiUpdateWidgetsService.class);
        service.setAction("android.intent.action.RND_WIDGET_RELOAD");
        service.putExtra("ACTION", "RELOAD_WIDGET_RND");

        DiUpdateWidgetsService.enqueueWork(context, service);
    }
}
