package androidx.room;

import db.SqlQuery;

/**
 * Declares no members of its own; it only carries the SqlQuery type.
 */
public final class c0_2 implements SqlQuery {
}
