package app.db.migration

import we.b_2
import y1.a_2

class AddEnqueueActionMigration : RequestMigration(2, 3) {

    override fun a(database: a_2) {
        // The default is the value of REPLACE_EXISTING.a() when this runs, fixed into the column
        // definition.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${b_2.REPLACE_EXISTING.a()}")
    }

}
