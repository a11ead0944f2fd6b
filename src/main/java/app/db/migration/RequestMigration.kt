/*
 * Shared Room Migration base for requests-table schema steps, passing start and end versions
 * through.
 */
package app.db.migration

import androidx.room.migration.Migration

abstract class RequestMigration(startVersion: Int, endVersion: Int) :
    Migration(startVersion, endVersion)
