/*
 * Places the random-word and word-of-day widgets through Robolectric's widget manager, delivers
 * their provider broadcasts and alarms directly, and runs the work they enqueue through one
 * DiUpdateWidgetsService on worker threads. setUp swaps in a job scheduler that records each
 * enqueued work intent in jobs, and swaps the widget manager's service for a proxy that applies
 * provider-wide and partial updates to the placed widgets and counts them. Enqueued work only runs
 * when a test calls runJobs, so a test can first check which action was queued, then await the
 * widget text against the server from AppDriver and the word data file.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.JobSchedulerImpl;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.android.internal.appwidget.IAppWidgetService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dictionaryserver.DictionaryServer;

/**
 * Both home-screen widgets run as Android runs them: the providers get their broadcasts, the work
 * they enqueue runs through DiUpdateWidgetsService, and the home screen shows each update.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Reload actions: the random-word alarm carries RND_RELOAD, which rndAlarm uses to tell it
     * apart, and both widgets reload on a broadcast of their own action.
     */
    private static final String RND_RELOAD = "android.appwidget.action.RND_WIDGET_RELOAD";
    private static final String WOD_RELOAD = "android.appwidget.action.WOD_WIDGET_RELOAD";

    /**
     * Work intents enqueued and not yet run, oldest first. Copy-on-write, so runJobs can remove
     * items while its loop walks the list: the loop sees a snapshot, and work added during a run
     * waits for the next call.
     */
    private final List<Intent> jobs = new CopyOnWriteArrayList<>();
    /**
     * One count for each provider-wide or partial update the proxy receives; atomic because those
     * updates can arrive from the worker threads that run the service.
     */
    private final AtomicInteger homeScreenUpdates = new AtomicInteger();
    private DictionaryServer server;
    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;
    /**
     * The single service instance that runJobs hands every work item to.
     */
    private DiUpdateWidgetsService service;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Robolectric's job scheduler keeps the job but drops its work: this one hands the work
        // on, and the job then runs it through the service as Android would (runJobs).
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.JOB_SCHEDULER_SERVICE,
                new JobSchedulerImpl(app, null) {
                    // JobIntentService caches one enqueuer per component in a static map, holding
                    // the scheduler it first got, so the map is cleared above; otherwise work
                    // could reach a scheduler from an earlier test and never land in jobs.
                    @Override
                    public int enqueue(JobInfo job, JobWorkItem work) {
                        jobs.add(work.getIntent());
                        return super.enqueue(job, work);
                    }
                });
        // Robolectric's AppWidgetManager drops updates sent by provider name and partial updates:
        // the home screen applies them to the widgets, a partial one merged into what the widget
        // shows, as Android's widget service keeps it.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    // A provider-wide update: args[0] is the provider and args[1] the views,
                    // applied to every widget id that provider has.
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        homeScreenUpdates.incrementAndGet();
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    } else if (method.getName().equals("partiallyUpdateAppWidgetIds")) {
                        homeScreenUpdates.incrementAndGet();
                        for (int id : (int[]) args[1]) {
                            // The views Robolectric last gave this widget, read from its private
                            // widget records.
                            RemoteViews shown = ReflectionHelpers.getField(
                                    ((Map<Integer, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).get(id), "lastRemoteViews");
                            // With nothing shown yet, there is nothing to merge into, so the
                            // partial views are applied as a full update.
                            if (shown == null) {
                                manager.updateAppWidget(id, (RemoteViews) args[2]);
                            } else {
                                // Merged into the stored views so that a later rebuild of the
                                // widget still shows this change, and reapplied to the live view
                                // so it shows now.
                                shown.mergeRemoteViews((RemoteViews) args[2]);
                                ((RemoteViews) args[2]).reapply(app, widgets.getViewFor(id));
                            }
                        }
                    }
                    // Every other call to the widget service does nothing here.
                    return null;
                }));
        // create() runs the service's onCreate, so it is set up before any work is handed to it.
        service = Robolectric.buildService(DiUpdateWidgetsService.class).create().get();
    }

    @Test
    public void randomWordWidgetIsEnabledReloadedVotedOpenedAndDisabled() throws Exception {
        View widget = place(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        deliver(new DiRandomWordWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling schedules two alarms: the random-word reload and a repeating service alarm that
        // updatesScheduled finds.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(updatesScheduled());
        // The first reload is due about 30 seconds out, with 2 seconds allowed for the time the
        // test takes.
        assertEquals(30000, rndAlarm().triggerAtTime - System.currentTimeMillis(), 2000);

        // the first update draws a random word: title, definition with the word in bold and the example, counts
        runJobs();
        // Placing the widget already queued its first update; running it replaces the placeholder
        // title with a drawn word.
        await(() -> !text(widget, R.id.widgetRndTitle).equals(app.getString(R.string.ID_result_word)));
        String word = text(widget, R.id.widgetRndTitle);
        assertDrawn(widget, R.id.widgetRndDefinition, word);
        assertNotNull(((ImageView) widget.findViewById(R.id.widgetRndVoteUpImg)).getDrawable());

        // Each arrow queues its own action and must raise its count by one.
        vote(widget, R.id.widgetRndVoteUpText, R.id.widgetRndVoteUp, "APPROVE_VOTE_RND");
        vote(widget, R.id.widgetRndVoteDownText, R.id.widgetRndVoteDown, "DENY_VOTE_RND");

        // a tap on the body opens the app on that word
        tap(widget.findViewById(R.id.widgetRndBody));
        // The tap on the body starts the app itself, and that intent is launched as Android would
        // launch it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.RND_WIDGET_INTENT", opened.getAction());
        DiHomeActivity activity = AppDriver.launch(opened);
        List<String> cards = AppDriver.waitForPage(activity, null);
        assertEquals("definition_header", AppDriver.viewType(activity, 0));
        // The first card is the word's definition header, compared in lower case, since the widget
        // title and the card may differ in case.
        assertTrue(cards.get(0).toLowerCase().startsWith(word.toLowerCase() + " |"));

        deliver(new DiRandomWordWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling the provider cancels every alarm, both the reload and the repeating one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void everyReloadOfTheRandomWordFetchesAWordAndTheAlarmFollowsTheSyncFrequency() throws Exception {
        View widget = place(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        deliver(new DiRandomWordWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling, the reload action, the update broadcast, the alarm and the reload button must
        // each queue exactly one reload, each drawn in full by assertReloads.
        assertReloads(widget, "RELOAD_WIDGET_RND");

        deliver(new DiRandomWordWidget(), new Intent(RND_RELOAD));
        assertReloads(widget, "RELOAD_WIDGET_RND");
        // the update broadcast enqueues its work once
        deliver(new DiRandomWordWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component(DiRandomWordWidget.class))));
        assertReloads(widget, "RELOAD_WIDGET_RND");
        // the early alarm, through util$UpdateRNDWidgetReceiver
        fire(rndAlarm());
        assertReloads(widget, "RELOAD_WIDGET_RND");
        tap(widget.findViewById(R.id.widgetRndReload));
        assertReloads(widget, "MANUAL_RELOAD_WIDGET_RND");

        // after a word is drawn, the next alarm is one sync interval (180 minutes) away
        assertEquals(180 * 60000, rndAlarm().triggerAtTime - System.currentTimeMillis(), 5000);
    }

    @Test
    public void failedRequestPutsThePlaceholderBackAndWithoutANetworkNothingHappens() throws Exception {
        View widget = place(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        // Runs the update that placing the widget queued, without enabling the provider first.
        runJobs();
        await(() -> !text(widget, R.id.widgetRndTitle).equals(app.getString(R.string.ID_result_word)));

        AppDriver.withServer("http://127.0.0.1:1", () -> {
            // Under this server, the vote work fails and the widget must fall back to its
            // placeholder title.
            tap(widget.findViewById(R.id.widgetRndVoteUpText));
            runJobs();
            await(() -> text(widget, R.id.widgetRndTitle).equals(app.getString(R.string.ID_result_word)));
            return null;
        });
        // The full placeholder: default definition text, "..." in both counts, and no vote arrow
        // image.
        assertEquals(app.getString(R.string.ID_result_def), text(widget, R.id.widgetRndDefinition));
        assertEquals("...", text(widget, R.id.widgetRndVoteUp));
        assertEquals("...", text(widget, R.id.widgetRndVoteDown));
        assertNull(((ImageView) widget.findViewById(R.id.widgetRndVoteUpImg)).getDrawable());
        // a tap on the placeholder loads a word again
        tap(widget.findViewById(R.id.widgetRndDefinition));
        assertReloads(widget, "MANUAL_RELOAD_WIDGET_RND");

        // From here the device reports no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.requests().size();
        int updates = homeScreenUpdates.get();
        deliver(new DiRandomWordWidget(), new Intent(RND_RELOAD));
        deliver(new DiWordOfDayWidget(), new Intent(WOD_RELOAD));
        // Both reload broadcasts still queue their work; the point is what running it does.
        assertEquals(2, jobs.size());
        runJobs();
        // The condition never holds, so this only lets about 500 ms pass for any late update; its
        // result is ignored.
        AppDriver.idleUntil(() -> false, 500);
        // With no network, the work neither updated a widget nor sent a request.
        assertEquals(updates, homeScreenUpdates.get());
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void wordOfDayWidgetShowsTodaysWordVotesAndOpensTheApp() throws Exception {
        View widget = place(DiWordOfDayWidget.class, R.layout.widget_wodlayout_new);
        deliver(new DiWordOfDayWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // The next alarm after enabling is the word-of-day reload, due about 30 seconds out.
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(WOD_RELOAD, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(30000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);

        runJobs();
        await(() -> !text(widget, R.id.widgetWordOfWeekDateNew).isEmpty());
        LocalDate today = LocalDate.now();
        // The date shows as day and month, zero-padded: 5 March gives "05/03".
        assertEquals(String.format("%02d/%02d", today.getDayOfMonth(), today.getMonthValue()),
                text(widget, R.id.widgetWordOfWeekDateNew));
        String word = text(widget, R.id.widgetWordOfWeekTitle);
        assertDrawn(widget, R.id.widgetWordOfWeekDefinition, word);

        vote(widget, R.id.widgetWordOfWeekVoteUpTextNew, R.id.widgetWordOfWeekVoteUpNew, "APPROVE_VOTE_WOD");
        vote(widget, R.id.widgetWordOfWeekVoteDownTextNew, R.id.widgetWordOfWeekVoteDownNew, "DENY_VOTE_WOD");

        tap(widget.findViewById(R.id.widgetWordOfWeekBody));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.WOD_WIDGET_INTENT", opened.getAction());
        // The app opens on the word in lower case, searched as a definition.
        assertEquals(word.toLowerCase(), opened.getStringExtra("WORD"));
        assertEquals("definicao", opened.getStringExtra("SEARCH_TYPE"));
    }

    @Test
    public void wordOfDayReloadsByActionAndAlarmAndFailsBackToThePlaceholder() throws Exception {
        View widget = place(DiWordOfDayWidget.class, R.layout.widget_wodlayout_new);
        deliver(new DiWordOfDayWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        runJobs();
        await(() -> !text(widget, R.id.widgetWordOfWeekDateNew).isEmpty());

        // the update broadcast enqueues its work once
        deliver(new DiWordOfDayWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component(DiWordOfDayWidget.class))));
        // The update broadcast must queue exactly one job, which is run before the reload
        // broadcast queues the next.
        assertEquals(1, jobs.size());
        runJobs();
        deliver(new DiWordOfDayWidget(), new Intent(WOD_RELOAD));
        assertEquals("RELOAD_WIDGET_WOD", jobs.get(0).getStringExtra("ACTION"));
        // Under this server, running the reload must put the placeholder back.
        AppDriver.withServer("http://127.0.0.1:1", () -> {
            runJobs();
            await(() -> text(widget, R.id.widgetWordOfWeekTitle).equals(app.getString(R.string.ID_result_word)));
            return null;
        });
        assertEquals(app.getString(R.string.ID_result_def), text(widget, R.id.widgetWordOfWeekDefinition));
        assertEquals("...", text(widget, R.id.widgetWordOfWeekVoteUpNew));

        // the alarm, through util$UpdateRNDWidgetReceiver, draws the word again
        fire(alarms.peekNextScheduledAlarm());
        assertEquals("RELOAD_WIDGET_WOD", jobs.get(0).getStringExtra("ACTION"));
        runJobs();
        await(() -> !text(widget, R.id.widgetWordOfWeekTitle).equals(app.getString(R.string.ID_result_word)));
    }

    @Test
    public void aVoteKeepsBothWidgetsWholeWhenTheHomeScreenRebuildsThem() throws Exception {
        // Widget ids are kept rather than views, since the rebuild below replaces each view and
        // getViewFor must be read again.
        int rndId = widgets.createWidget(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        int wodId = widgets.createWidget(DiWordOfDayWidget.class, R.layout.widget_wodlayout_new);
        runJobs();
        await(() -> !text(widgets.getViewFor(wodId), R.id.widgetWordOfWeekDateNew).isEmpty()
                && !text(widgets.getViewFor(rndId), R.id.widgetRndTitle).equals(app.getString(R.string.ID_result_word)));
        String word = text(widgets.getViewFor(rndId), R.id.widgetRndTitle);
        String wordOfDay = text(widgets.getViewFor(wodId), R.id.widgetWordOfWeekTitle);
        vote(widgets.getViewFor(rndId), R.id.widgetRndVoteUpText, R.id.widgetRndVoteUp, "APPROVE_VOTE_RND");
        String votes = text(widgets.getViewFor(rndId), R.id.widgetRndVoteUp);

        // as after a turn of the phone: each widget drawn anew from what it was last given
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(rndId);
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(wodId);
        View rnd = widgets.getViewFor(rndId);
        assertEquals(word, text(rnd, R.id.widgetRndTitle));
        assertDrawn(rnd, R.id.widgetRndDefinition, word);
        // The vote's new count, sent as a partial update, must survive the rebuild, and the body
        // must still open the app.
        assertEquals(votes, text(rnd, R.id.widgetRndVoteUp));
        tap(rnd.findViewById(R.id.widgetRndBody));
        assertEquals("android.intent.action.RND_WIDGET_INTENT", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(wordOfDay, text(widgets.getViewFor(wodId), R.id.widgetWordOfWeekTitle));
    }

    @Test
    public void aReplyWithoutTheWidgetsEntryPutsThePlaceholderBack() throws Exception {
        View rnd = place(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        View wod = place(DiWordOfDayWidget.class, R.layout.widget_wodlayout_new);
        runJobs();
        await(() -> !text(wod, R.id.widgetWordOfWeekDateNew).isEmpty()
                && !text(rnd, R.id.widgetRndTitle).equals(app.getString(R.string.ID_result_word)));

        // the reply for a word with no definition, and a day with no word
        service.updateRndWidget(new JSONObject("{\"dataset\": [{\"view_type\": \"incentivo_enviar\", \"word\": \"cassa\"}]}"));
        service.updateWodWidget(new JSONObject("{\"dataset\": []}"));
        assertEquals(app.getString(R.string.ID_result_word), text(rnd, R.id.widgetRndTitle));
        assertEquals(app.getString(R.string.ID_result_word), text(wod, R.id.widgetWordOfWeekTitle));
    }

    @Test
    public void enablingTheWordOfDayWidgetKeepsTheRandomWordAlarm() throws Exception {
        place(DiRandomWordWidget.class, R.layout.widget_randomword_new);
        deliver(new DiRandomWordWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        place(DiWordOfDayWidget.class, R.layout.widget_wodlayout_new);
        deliver(new DiWordOfDayWidget(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Enabling the second provider must not cancel the first provider's reload alarm.
        assertNotNull(rndAlarm());
    }

    /** A widget placed on the home screen, as Android places it (which sends its first update). */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget returns the new widget's id, whose view is then returned.
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    /**
     * A broadcast delivered to the receiver alone, as Android delivers an explicit broadcast
     * (Robolectric would also hand it to every other receiver whose filter has the action).
     */
    private void deliver(BroadcastReceiver receiver, Intent intent) {
        // Setting the component makes the broadcast explicit, and idling runs whatever the
        // receiver posted.
        receiver.onReceive(app, intent.setComponent(component(receiver.getClass())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An alarm going off: its broadcast goes to the receiver it names. */
    private void fire(ScheduledAlarm alarm) {
        // A copy of the alarm's saved intent, so marking it explicit in deliver leaves the alarm
        // itself unchanged.
        Intent intent = new Intent(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(component(util.UpdateRNDWidgetReceiver.class), intent.getComponent());
        deliver(new util.UpdateRNDWidgetReceiver(), intent);
    }

    private ComponentName component(Class<?> cls) {
        return new ComponentName(app, cls);
    }

    private void tap(View view) {
        // performClick returns false when the view has no click handler, so a tap on a view the
        // widget never wired fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The enqueued work, each item run by the service on a worker thread as the job runs it. */
    private void runJobs() throws InterruptedException {
        // Each item runs on a new thread and is joined for up to 10 seconds before the next one
        // starts, so work items run one at a time, in order.
        for (Intent work : jobs) {
            jobs.remove(work);
            Thread worker = new Thread(() -> service.onHandleWork(work));
            worker.start();
            worker.join(10000);
        }
    }

    private void assertReloads(View widget, String action) throws Exception {
        // Exactly one reload must be queued, carrying the expected action.
        assertEquals(1, jobs.size());
        assertEquals(action, jobs.get(0).getStringExtra("ACTION"));
        TextView title = widget.findViewById(R.id.widgetRndTitle);
        // The title is cleared first so the await below also sees a redraw of the same word.
        title.setText("");
        runJobs();
        await(() -> title.getText().length() > 0);
        assertDrawn(widget, R.id.widgetRndDefinition, title.getText().toString());
    }

    /** The word's first definition, a blank line and its example, with every use of the word in bold. */
    /** Taps a vote arrow: its count shows "..." until the server's new total, one more, comes back. */
    private void vote(View widget, int arrowId, int countId, String action) throws Exception {
        // The count must be a number before the tap, or parseInt throws.
        int before = Integer.parseInt(text(widget, countId));
        tap(widget.findViewById(arrowId));
        // The tap must have queued the vote action as the oldest job.
        assertEquals(action, jobs.get(0).getStringExtra("ACTION"));
        runJobs();
        // Right after the vote work ran, the count still shows "...", until the new total reaches
        // the widget.
        assertEquals("...", text(widget, countId));
        await(() -> text(widget, countId).equals(String.valueOf(before + 1)));
    }

    private void assertDrawn(View widget, int definitionId, String word) throws Exception {
        // The expected text is the first definition's text, a blank line, then its example, all
        // taken from the data file.
        JSONObject definition = firstDefinition(word);
        CharSequence shown = ((TextView) widget.findViewById(definitionId)).getText();
        assertEquals(definition.getString("texto") + "\n\n" + definition.getString("exemplo"), shown.toString());
        Spanned spanned = (Spanned) shown;
        int bold = 0;
        for (StyleSpan span : spanned.getSpans(0, spanned.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                // Every bold span must cover the word in lower case exactly.
                assertEquals(word.toLowerCase(), shown.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
                bold++;
            }
        }
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts uses of
        // the word: "a casa e casa" splits into "a ", " e " and "", giving 3 - 1 = 2 bold spans
        // expected.
        assertEquals(shown.toString().split(java.util.regex.Pattern.quote(word.toLowerCase()), -1).length - 1, bold);
    }

    private static JSONObject firstDefinition(String word) throws Exception {
        // The path is relative to the working directory, and the word must match the data's
        // spelling exactly, case included.
        JSONArray words = new JSONObject(Files.readString(Path.of("stubs/data/words.json"))).getJSONArray("palavras");
        for (int i = 0; i < words.length(); i++) {
            if (words.getJSONObject(i).getString("palavra").equals(word)) {
                return words.getJSONObject(i).getJSONArray("definicoes").getJSONObject(0);
            }
        }
        throw new AssertionError("not in the data: " + word);
    }

    /**
     * Returns null when no scheduled alarm carries the random-word reload action.
     */
    private ScheduledAlarm rndAlarm() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (RND_RELOAD.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private boolean updatesScheduled() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Finds the repeating alarm whose interval is 180 × 60000 ms and whose pending intent
            // starts a service.
            if (alarm.interval == 180 * 60000 && shadowOf(alarm.operation).isService()) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) {
        // Waits up to 20 seconds, failing the test if the condition never holds.
        assertTrue(AppDriver.idleUntil(condition, 20000));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
