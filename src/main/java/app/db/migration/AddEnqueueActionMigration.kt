/*
 * Moves the requests table from version 2 to 3, adding a non-null integer column whose existing
 * rows take the value of EnqueueAction.REPLACE_EXISTING.
 */
package app.db.migration

import com.tonyodev.fetch2.EnqueueAction
import androidx.sqlite.db.SupportSQLiteDatabase

class AddEnqueueActionMigration : RequestMigration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${EnqueueAction.REPLACE_EXISTING.value}")
    }

}
