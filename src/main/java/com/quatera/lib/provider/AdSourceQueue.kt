/*
 * Ordered, de-duplicated list of ad providers for one placement. It picks the next loaded provider
 * and starts loading any unloaded ones it passes over. currentIndex is the shared cursor:
 * getFirstAdSource resets it, findAvailableSource moves it to the provider it returns, and
 * createProvider starts searching one past it, wrapping to 0 at the end. preloadAndWait works
 * through a separate list, one provider at a time.
 */
package com.quatera.lib.provider

import app.ads.AdProvider
import app.ads.AdProviderFactory
import app.ads.AdSettings
import app.function.Function1
import timber.log.Timber
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

class AdSourceQueue : AdProviderFactory {
    var sources: ConcurrentLinkedQueue<AdProvider?> = ConcurrentLinkedQueue<AdProvider?>()
    private var currentIndex = 0

    fun getFirstAdSource(adSettings: AdSettings): AdProvider? {
        currentIndex = 0
        return findAvailableSource(currentIndex, sources.toList())
    }

    override fun createProvider(adSettings: AdSettings): AdProvider? {
        // The scan runs only from nextIndex to the end. For example, with 3 sources and
        // currentIndex 0, it checks indexes 1 and 2; a loaded provider at 0 is not returned in
        // this call.
        val nextIndex: Int = if ((currentIndex + 1) >= sources.size) 0 else (currentIndex + 1)
        return findAvailableSource(nextIndex, sources.toList())
    }

    /**
     * Returns the first loaded provider at or after index and calls load() on each unloaded one it
     * skips. Null entries are passed over, and an index at or past the end returns null.
     */
    fun findAvailableSource(index: Int, list: List<AdProvider?>): AdProvider? {
        for (i in index..<list.size) {
            val provider = list[i]
            if (provider != null) {
                if (provider.isLoaded()) {
                    currentIndex = i
                    return provider
                } else {
                    provider.load()
                }
            }
        }
        return null
    }

    /**
     * A placement's queue is enabled once an ad network has been added to it.
     */
    fun isEnabled(): Boolean {
        return !sources.isEmpty()
    }

    fun hasAvailableSource(): Boolean {
        for (next in sources) {
            if (next != null && next.isLoaded()) {
                return true
            }
        }
        return false
    }

    /**
     * Consumes ads from the front, removing each provider before waiting on it. On an error, or
     * when the provider is still not loaded, it recurses to the next one, so onFinished gets null
     * on the first success or the empty-source message once the list runs out.
     */
    fun preloadAndWait(ads: LinkedList<AdProvider?>, onFinished: Function1<String?, Unit>) {
        Timber.i("Ad source preload and wait with size " + ads.size)
        if (ads.isEmpty()) {
            onFinished.invoke("Ad source is empty")
            return
        }
        val provider = if (ads.isEmpty()) null else ads.removeAt(0)
        if (provider != null) {
            Timber.i("Ad source preload and wait for " + provider.getAdAsset().adSourceName)
            provider.loadAndWait(
                { e: String? ->
                    if (e == null && provider.isLoaded()) {
                        onFinished.invoke(null)
                    } else {
                        Timber.i("Ad source preload and wait error or no reward available " + provider.getAdAsset().adSourceName + ", error " + e)
                        preloadAndWait(ads, onFinished)
                    }
                }
            )
        }
    }

    fun releaseAll() {
        val retrieveSources: MutableList<AdProvider?> = ArrayList<AdProvider?>(sources)
        // The sources are copied and the queue cleared before destroying them, so a destroy that
        // throws is logged, does not stop the others, and does not leave that provider queued.
        sources.clear()
        for (source in retrieveSources) {
            try {
                source?.destroy()
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    fun prepareAll(adSettings: AdSettings) {
        for (source in sources) {
            source?.load()
        }
    }

    fun addSource(adSource: AdProvider) {
        // contains compares with equals, so adding the same provider twice keeps a single entry.
        if (!sources.contains(adSource)) {
            sources.add(adSource)
        }
    }

    /**
     * Rebuilds the queue in the order of the given names. Providers whose name is not listed are
     * dropped, and a name shared by several providers keeps all of them. Example: names [b, a]
     * over sources a, b, c gives b, a.
     */
    fun reorderSources(orderedSources: List<String?>) {
        val result = ArrayList<AdProvider?>()
        for (s in orderedSources) {
            for (source in sources) {
                if (s == source?.getAdAsset()?.adSourceName) {
                    result.add(source)
                }
            }
        }
        sources = ConcurrentLinkedQueue<AdProvider?>(result)
    }
}
