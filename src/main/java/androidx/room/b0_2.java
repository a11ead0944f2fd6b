package androidx.room;

import db.SqlProgram;

/**
 * Declares no members of its own; it only carries the SqlProgram type.
 */
public final class b0_2 implements SqlProgram {
}
