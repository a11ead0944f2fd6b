package app.db.migration

import y1.a_2

class AddAutoRetryMigration : RequestMigration(6, 7) {

    override fun a(database: a_2) {
        // Both counters start at '0' for existing rows. SQLite stores the quoted '0' as integer 0.
        database.S("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'")
        database.S("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'")
    }

}
