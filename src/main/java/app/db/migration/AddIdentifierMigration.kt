/*
 * Moves the requests table from version 3 to 4, adding a non-null integer column set to 0 for
 * existing rows.
 */
package app.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

class AddIdentifierMigration : RequestMigration(3, 4) {


    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_identifier' INTEGER NOT NULL DEFAULT 0")
    }


}
