/*
 * Handles a permission result by reading the emitted value as a Boolean grant flag. On a grant, it
 * opens the config's update URL through AppShareUtils.openWebUrl, unless the activity is null or
 * the URL is empty. On a denial, it shows a long toast.
 */
package com.code.app.view.more

import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.code.domain.app.model.AppConfig
import instadownload.advanceddownloader.com.R
import io.reactivex.rxjava3.functions.Consumer

class UpdatePermissionCallback<T : Any>(val activity: FragmentActivity?, val config: AppConfig) : Consumer<T> {
    override fun accept(value: T) {
        val granted = value as Boolean
        if (granted) {
            val url = config.updateUrl!!
            if (activity == null || TextUtils.isEmpty(url)) {
                return
            }
            AppShareUtils.openWebUrl(activity, url)
        } else {
            Toast.makeText(activity, R.string.message_permission_denied, Toast.LENGTH_LONG).show()
        }
    }
}
