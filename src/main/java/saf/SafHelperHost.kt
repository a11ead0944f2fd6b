package saf

import com.code.app.safhelper.Storage

/**
 * An activity that keeps the storage helper of a running folder/permission request, so the
 * activity results of that request reach it (SettingsActivity, MainActivity).
 */
interface SafHelperHost {
    fun setSafHelper(helper: Storage?)
}
