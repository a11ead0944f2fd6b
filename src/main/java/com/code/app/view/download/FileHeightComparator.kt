/*
 * Orders items ascending by their dimensions height. Each argument is cast to MediaFile, so other
 * types throw.
 */
package com.code.app.view.download

import com.code.domain.app.model.MediaFile
import java.util.Comparator

class FileHeightComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues((a as MediaFile).dimensions.height, (b as MediaFile).dimensions.height)
}
