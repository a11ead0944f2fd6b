/*
 * Holds a serializable width and height pair with value equality, and converts it to and from the
 * "WIDTHxHEIGHT" text form.
 */
package com.code.app.downloader.model

import java.io.Serializable

class Dimensions(val width: Int, val height: Int) : Serializable {

    fun toString(suffix: String?): String {
        // For example, 1920, 1080 and suffix "p" give "1920x1080p"; a null or empty suffix adds
        // nothing.
        return "$width" + "x" + height + if (suffix.isNullOrEmpty()) "" else suffix
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Dimensions) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        return result
    }

    override fun toString(): String {
        return "Dimensions(width=$width, height=$height)"
    }

    companion object {
        /**
         * The text is split on "x" and the first two parts are parsed as integers, so "1280x720"
         * gives 1280×720. Fewer than two parts, or a part that is not an integer such as "720p",
         * gives 0×0 instead of throwing.
         */
        fun parse(dimen: String): Dimensions {
            val values = dimen.split("x")
            if (values.size >= 2) {
                try {
                    return Dimensions(values[0].toInt(), values[1].toInt())
                } catch (_: Throwable) {

                }
            }
            return Dimensions(0, 0)
        }
    }

}
