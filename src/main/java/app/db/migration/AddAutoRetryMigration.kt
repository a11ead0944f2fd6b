/*
 * Moves the requests table from schema version 6 to 7 by adding two non-null integer columns, both
 * 0 for existing rows.
 */
package app.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

class AddAutoRetryMigration : RequestMigration(6, 7) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'")
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'")
    }

}
