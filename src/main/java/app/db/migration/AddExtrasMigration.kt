/*
 * Moves the requests table from version 5 to 6, adding a non-null text column whose existing rows
 * hold {}.
 */
package app.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

class AddExtrasMigration : RequestMigration(5, 6) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_extras' TEXT NOT NULL DEFAULT '{}'")
    }

}
