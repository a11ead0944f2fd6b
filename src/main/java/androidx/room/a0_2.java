package androidx.room;

import db.Database;

/**
 * Declares no members of its own; it only carries the Database type.
 */
public final class a0_2 implements Database {
}
