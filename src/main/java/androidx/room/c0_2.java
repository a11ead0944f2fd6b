package androidx.room;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Declares no members of its own; it only carries the SqlQuery type.
 * Nothing creates one (R8 stripped the members of a class that is never instantiated), so it is
 * abstract.
 */
public abstract class c0_2 implements SupportSQLiteQuery {
}
