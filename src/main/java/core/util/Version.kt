/*
 * Version value fixed at 1.8.20, ordered and compared through one packed integer.
 */
package core.util

class Version : Comparable<Version> {

    companion object {
        @JvmField
        val CURRENT = Version()
    }

    val major: Int = 1
    val minor: Int = 8
    val patch: Int = 20

    val packedVersion: Int

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        // Packs one byte per component, so 1.8.20 gives 65536+2048+20=67604; the range check above
        // keeps the components from overlapping.
        packedVersion = (major shl 16) + (minor shl 8) + patch
    }

    /**
     * The subtraction cannot overflow, because packed values stay below 2^24.
     */
    override fun compareTo(other: Version): Int = packedVersion - other.packedVersion

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return packedVersion == other.packedVersion
    }

    override fun hashCode(): Int = packedVersion

    override fun toString(): String = "$major.$minor.$patch"
}
