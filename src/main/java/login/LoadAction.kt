/*
 * Packs one request for a MediaLoader as a tagged pair: kind 0 carries a URL and kind 1 carries a
 * NetworkException. createFlowable turns the pair into a stream, either loading media for the URL
 * or failing at once.
 */
package login

import failures.NetworkException
import app.media.MediaLoader
import app.usecase.FlowableSource
import java.io.Serializable
import io.reactivex.rxjava3.core.Flowable
import com.code.domain.app.model.MediaFile

class LoadAction : FlowableSource<MediaLoader, MediaFile> {

    val kind: Int
    val arg: Serializable

    constructor(url: String) {
        this.kind = 0
        this.arg = url
    }

    constructor(throwable: NetworkException) {
        this.kind = 1
        this.arg = throwable
    }

    override fun createFlowable(repo: MediaLoader): Flowable<MediaFile> {
        return when (kind) {
            0 -> {
                val url = arg as String
                repo.loadMedia(url)
            }
            else -> {
                val throwable = arg as Throwable
                Flowable.error(throwable)
            }
        }
    }
}
