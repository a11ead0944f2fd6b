/*
 * Holds a target object, tag, and an int selector, second, and serves many callback interfaces,
 * each of which casts tag to the one type it needs. One method cancels a scraper held in a Ref.
 * Another either delivers a result or starts a messaging topic sync. Others forward player state
 * to a listener, register a deferred handler, run a SQL statement or respond to a toolbar menu
 * click.
 */
package androidx.room

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.Checks
import callbacks.ResultCallback
import com.chartboost.sdk.impl.SuccessCallbacks
import com.code.app.view.main.reward.RewardInfoCallback
import com.code.app.view.main.reward.RewardManager
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.data.scrapper.webview.WebViewScrapper
import com.google.android.exoplayer2.ExoPlayerImpl
import com.google.android.exoplayer2.PlaybackInfo
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import deferred.Deferred
import deferred.DeferredHandler
import deferred.EmptyDeferred
import function.Function
import instadownload.advanceddownloader.com.R
import kotlin.jvm.internal.Ref
import timber.log.Timber
import messaging.TopicsSubscriber
import proxy.DeferredProxy
import reactive.Action
import sqlite.SupportSQLiteDatabase
import support.Callback
import util.FlagSet
import util.ListenerSet

/**
 * Callback whose behaviour depends on [second] and on the type of [tag].
 */
class TargetedCallback(@JvmField val tag: Any, @JvmField val second: Int) : Function<Any?, Any?>,
    OnSuccessListener<Any?>, Toolbar.OnMenuItemClickListener, Action, ListenerSet.Event<Any>,
    ListenerSet.IterationFinishedEvent<Any>, Callback, Deferred {
    override fun run() {
        val scrapper = tag as Ref.ObjectRef<*>
        Timber.d("TwitchService doOnCancel")
        // tag must be a Ref.ObjectRef; an unset element means there is no scraper to cancel, so
        // nothing happens.
        val element = scrapper.element as WebViewScrapper?
        if (element != null) {
            element.cancel()
        }
    }

    override fun onSuccess(o1: Any?) {
        // Selector 1 hands the value to a ResultCallback; any other value treats tag as
        // FirebaseMessaging and the value as a TopicsSubscriber.
        when (second) {
            1 -> SuccessCallbacks.deliver(tag as ResultCallback, o1)
            else -> {
                val firebaseMessaging = tag as FirebaseMessaging
                val topicsSubscriber = o1 as TopicsSubscriber
                // A sync starts only when auto-init is on and a topic operation is queued. The
                // flag is read under the subscriber's lock, and a zero-second sync is scheduled
                // only if none is already scheduled or running.
                if (firebaseMessaging.isAutoInitEnabled() && topicsSubscriber.store.getNextTopicOperation() != null) {
                    val syncScheduledOrRunning = synchronized(topicsSubscriber) {
                        topicsSubscriber.syncScheduledOrRunning
                    }
                    if (!syncScheduledOrRunning) {
                        topicsSubscriber.syncWithDelaySecondsInternal(0L)
                    }
                }
            }
        }
    }

    override fun invoke(listener: Any) {
        // Selector 5 sends the playback state, 6 sends the player's available commands, and any
        // other value sends the timeline with reason 1.
        when (second) {
            5 -> {
                val playbackInfo = tag as PlaybackInfo
                (listener as Player.Listener).onPlaybackStateChanged(playbackInfo.playbackState)
            }
            6 -> {
                val player = tag as ExoPlayerImpl
                (listener as Player.Listener).onAvailableCommandsChanged(player.availableCommands)
            }
            else -> {
                val timeline = tag as Timeline
                (listener as Player.Listener).onTimelineChanged(timeline, 1)
            }
        }
    }

    override fun invoke(listener: Any, eventFlags: FlagSet) {
        Checks.check(tag)
        throw NullPointerException()
    }

    override fun whenAvailable(handler: DeferredHandler) {
        val proxy = tag as DeferredProxy
        synchronized(proxy) {
            // Under the proxy's lock, a handler that arrives while the delegate is still an
            // EmptyDeferred is also added to pendingHandlers; whenAvailable is called on the
            // current delegate in both cases.
            if (proxy.delegate is EmptyDeferred) {
                proxy.pendingHandlers.add(handler)
            }
            proxy.delegate.whenAvailable(handler)
        }
    }

    override fun apply(t: Any?): Any? {
        // tag is the SQL statement and the argument is the database; the result is always null.
        val sql = tag as String
        (t as SupportSQLiteDatabase).execSQL(sql)
        return null
    }

    override fun onMenuItemClick(menuItem: MenuItem) : Boolean {
        val fragment = tag as RewardProfileFragment
        // Only the info item opens reward info, and only while the fragment has an activity.
        // Returning true for every item marks each click as handled.
        if (menuItem.itemId == R.id.action_info) {
            val activity = fragment.activity
            if (activity != null) {
                (fragment.getRewardManagerProvider().get() as RewardManager).showRewardInfo(
                    activity,
                    RewardInfoCallback(fragment, activity)
                )
            }
        }
        return true
    }

}
