package app.db.migration

import y1.a_2

class AddTagMigration : RequestMigration(1, 2)  {

    override fun a(database: a_2) {
        // The column is nullable, so existing rows hold NULL and need no value.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL")
    }

}
