/*
 * Moves the requests table from version 1 to 2, adding a nullable text column left null for
 * existing rows.
 */
package app.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

class AddTagMigration : RequestMigration(1, 2)  {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL")
    }

}
