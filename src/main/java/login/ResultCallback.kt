package login

import com.code.domain.app.model.MediaFile

/**
 * What SocialInteractor.startInteractor reports to: the media found at the url, or the error.
 */
typealias ResultCallback = (MediaFile?, Throwable?) -> Unit
