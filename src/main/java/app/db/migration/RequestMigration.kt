package app.db.migration

import u1.b_2

/**
 * Subclasses each step one version, from 1→2 through 6→7, and each adds columns to 'requests'.
 */
abstract class RequestMigration(startVersion: Int, endVersion: Int) :
    b_2(startVersion, endVersion)
