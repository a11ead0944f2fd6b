/*
 * Moves the requests table from version 4 to 5, adding a non-null integer column set to 1 for
 * existing rows.
 */
package app.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

class AddDownloadOnEnqueueMigration : RequestMigration(4, 5) {


    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1")
    }


}
