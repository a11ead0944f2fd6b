/*
 * Gathers callbacks that act on one captured target object, cast on each call to the type that
 * method needs, with id choosing the branch in invoke. The methods update frame-timing values when
 * the display changes, open a database transaction, return a session, and wire an analytics
 * listener into a crash-reporting proxy once the analytics component appears. They also forward
 * player events to listeners. target is fixed at construction and shared by every method, so
 * calling a method whose cast does not match the target's type fails with ClassCastException.
 */
package androidx.room;

import android.util.Log;
import android.view.Display;

import com.google.android.exoplayer2.c1_2;
import com.google.android.exoplayer2.e1_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import adapter.BaseRecyclerAdapter;
import analytics.AnalyticsHub;
import analytics.ListenerHandle;
import breadcrumbs.EventReceiver;
import breadcrumbs.TimedEventLogger;
import crash.AnalyticsListener;
import crash.AnalyticsProxy;
import db.Database;
import decoder.DecoderConstants;
import deferred.ComponentProvider;
import deferred.LazyComponent;
import handlers.BreadcrumbHandler;
import player.ResultStore;
import playerevents.PlaybackListener;
import prefs.PrefsManager;
import store.SessionStore;
import tasks.HubEventLogger;
import ui.ActivityUtils;
import util.Function;
import video.FrameTimingHelper;
import work.WorkRunner;

public final class e0_2 implements Function, WorkRunner.Task, BaseRecyclerAdapter.Callback,
        PrefsManager.PrefsListener, ResultStore.ResultListener, FrameTimingHelper.DisplayHelper.Listener,
        LazyComponent.Handler {
    public final int id;
    /**
     * The object every method casts and acts on; its type decides which methods can be called on
     * this instance.
     */
    public final Object target;

    public e0_2(Object o, int i) {
        id = i;
        target = o;
    }

    public final void onDisplayChanged(Display display) {
        FrameTimingHelper helper = (FrameTimingHelper) target;
        if (display != null) {
            // Refresh period in ns is 1e9 divided by the rate, and the offset is 80% of it, with
            // the multiply done first to keep precision: 60 Hz gives 16666666 ns and an offset of
            // 13333332 ns.
            long refreshRate = (long) (1E09 / display.getRefreshRate());
            helper.refreshPeriodNs = refreshRate;
            helper.vsyncOffsetNs = refreshRate * 80L / 100L;
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // With no display, both values fall back to Long.MIN_VALUE + 1.
            helper.refreshPeriodNs = -9223372036854775807L;
            helper.vsyncOffsetNs = -9223372036854775807L;
        }
    }

    @Override
    public final Object apply(Object o) {
        g0_2 database = (g0_2) target;
        // a() runs before the writable database is fetched, and e.e() receives it before any
        // transaction starts. The transaction is non-exclusive when write-ahead logging is on and
        // exclusive otherwise. It is left open on return.
        database.a();
        Database writable = database.d.J0();
        database.e.e(writable);
        if (writable.isWriteAheadLoggingEnabled()) {
            writable.beginTransactionNonExclusive();
        } else {
            writable.beginTransaction();
        }
        return null;
    }

    @Override
    public final Object getSession() {
        return ((SessionStore) target).getSession();
    }

    @Override
    public final void onAnalyticsAvailable(ComponentProvider provider) {
        AnalyticsProxy proxy = (AnalyticsProxy) target;
        ActivityUtils logger = ActivityUtils.INSTANCE;
        logger.debug("AnalyticsConnector now available.");
        AnalyticsHub hub = (AnalyticsHub) provider.get();
        HubEventLogger eventLogger = new HubEventLogger(hub, 5);
        AnalyticsListener listener = new AnalyticsListener();
        // Tries the "clx" origin first and falls back to "crash"; if both return null, no receiver
        // or logger is wired.
        ListenerHandle handle = hub.registerListener("clx", listener);
        if (handle == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.",
                        null);
            }
            handle = hub.registerListener("crash", listener);
            if (handle != null) {
                Log.w("FirebaseCrashlytics",
                        "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                        null);
            }
        }
        if (handle != null) {
            logger.debug("Registered Firebase Analytics listener.");
            EventReceiver receiver = new EventReceiver();
            TimedEventLogger timedLogger = new TimedEventLogger(eventLogger, TimeUnit.MILLISECONDS);
            // The handler copy and all four assignments happen while holding proxy's monitor, so
            // other code that synchronizes on proxy sees them together.
            synchronized (proxy) {
                for (BreadcrumbHandler handler : (ArrayList<BreadcrumbHandler>) proxy.handlers) {
                    receiver.addHandler(handler);
                }
                listener.receiver = receiver;
                listener.logger = timedLogger;
                proxy.receiver = receiver;
                proxy.logger = timedLogger;
            }
        } else {
            logger.warn("Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void invoke(Object o) {
        // id 4 passes playerInfo.i.d to the listener's J(), and id 5 forwards a player event.
        int kind = id;
        Object value = target;
        switch (kind) {
            case 4:
                {
                    c1_2 playerInfo = (c1_2) value;
                    e1_2.c_2 listener = (e1_2.c_2) o;
                    int ignored = com.google.android.exoplayer2.e0_2.n0;
                    listener.J(playerInfo.i.d);
                    return;
                }
            case 5:
                ((PlaybackListener) o).onPlayerEvent();
                return;
            default:
                {
                    androidx.recyclerview.widget.b_2.i(value);
                    int ignored = DecoderConstants.DEFAULT_VALUE;
                    throw null;
                }
        }
    }
}
