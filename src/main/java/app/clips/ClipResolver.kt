package app.clips

import app.media.MediaLoader
import com.code.data.datastore.TwitchDataStore
import com.code.domain.app.model.MediaFile
import io.reactivex.rxjava3.core.Flowable

/**
 * The Twitch media source (SettingsInteractor's repository): video and clip links are resolved by
 * the Twitch data store, through its app token, the helix API and the page's streams.
 */
class ClipResolver(private val dataStore: TwitchDataStore) : MediaLoader {

    override fun loadMedia(path: String): Flowable<MediaFile> = dataStore.loadMedia(path)
}
