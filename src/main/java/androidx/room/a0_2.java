package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Declares no members of its own; it only carries the Database type.
 * Nothing creates one (R8 stripped the members of a class that is never instantiated), so it is
 * abstract.
 */
public abstract class a0_2 implements SupportSQLiteDatabase {
}
