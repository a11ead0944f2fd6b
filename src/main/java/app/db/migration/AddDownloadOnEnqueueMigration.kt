package app.db.migration

import y1.a_2

class AddDownloadOnEnqueueMigration : RequestMigration(4, 5) {


    override fun a(database: a_2) {
        // Existing rows get 1. The non-null default is what allows NOT NULL on an existing table.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1")
    }


}
