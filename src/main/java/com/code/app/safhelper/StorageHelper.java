/*
 * Two static helpers. One asks a StorageVolume for its access-request Intent with a null directory
 * name, and the other returns the first entry of a LocaleList.
 */
package com.code.app.safhelper;

import android.content.Intent;
import android.os.LocaleList;
import android.os.storage.StorageVolume;

import java.util.Locale;

public final class StorageHelper {
    public static Intent buildAccessIntent(StorageVolume storageVolume) {
        return storageVolume.createAccessIntent(null);
    }

    public static Locale getPrimaryLocale(LocaleList localeList) {
        return localeList.get(0);
    }
}
