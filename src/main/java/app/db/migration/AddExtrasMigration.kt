package app.db.migration

import y1.a_2

class AddExtrasMigration : RequestMigration(5, 6) {

    override fun a(database: a_2) {
        // Existing rows get '{}'. SQLite refuses to add a NOT NULL column without a non-null
        // default.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_extras' TEXT NOT NULL DEFAULT '{}'")
    }

}
