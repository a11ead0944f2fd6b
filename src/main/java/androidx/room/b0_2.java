package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Declares no members of its own; it only carries the SqlProgram type.
 * Nothing creates one (R8 stripped the members of a class that is never instantiated), so it is
 * abstract.
 */
public abstract class b0_2 implements SupportSQLiteProgram {
}
