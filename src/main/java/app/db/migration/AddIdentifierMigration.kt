package app.db.migration

import y1.a_2

class AddIdentifierMigration : RequestMigration(3, 4) {


    override fun a(database: a_2) {
        // Existing rows get 0. The non-null default is required for NOT NULL here.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_identifier' INTEGER NOT NULL DEFAULT 0")
    }


}
