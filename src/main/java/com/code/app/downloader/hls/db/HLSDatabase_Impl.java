/*
 * Room database for a single HLSDownload table. createOpenHelper wraps a delegate that creates,
 * drops and validates the schema at version 7 and, on open, stores the database in mDatabase and
 * sets up the invalidation tracker before the user callbacks run. clearAllTables deletes every row
 * and then compacts the file. getDao lazily builds one HlsDownloadDaoImpl that all callers share.
 * The CREATE TABLE statement and the column map in onValidateSchema describe the same 33 columns
 * and must change together.
 */
package com.code.app.downloader.hls.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.code.app.downloader.hls.db.dao.HlsDownloadDao;
import com.code.app.downloader.hls.db.dao.HlsDownloadDaoImpl;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

public final class HLSDatabase_Impl extends HLSDatabase {
  /**
   * Volatile so the unlocked read in getDao sees either null or a fully built DAO, never a
   * half-built one.
   */
  public volatile HlsDownloadDaoImpl _hlsDownloadDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version; RoomOpenHelper calls this delegate's methods when the database is
    // created, migrated or opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // uid is the only primary key; every NOT NULL here must match notNull=true in
        // onValidateSchema, or validation reports a mismatch on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `HLSDownload` (`uid` INTEGER NOT NULL, `url` TEXT NOT NULL, `orig_url` TEXT NOT NULL, `title` TEXT NOT NULL, `file` TEXT NOT NULL, `thumbnail` TEXT, `group_uid` TEXT, `group_title` TEXT, `mime_type` TEXT, `isImage` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `metadata` TEXT, `downloadedBytes` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `status` TEXT NOT NULL, `totalSegments` INTEGER NOT NULL, `downloadedSegments` INTEGER NOT NULL, `downloadedSegmentsFilePos` INTEGER NOT NULL, `regionLength` INTEGER, `regionStart` INTEGER, `regionEnd` INTEGER, `fileUri` TEXT, `bandwidth` INTEGER, `mediaUrl` TEXT, `type` INTEGER NOT NULL, `downloadParentId` INTEGER NOT NULL, `mediaDownloadedBytes` INTEGER NOT NULL, `mediaTotalSize` INTEGER NOT NULL, `mediaStatus` TEXT NOT NULL, `mediaTotalSegments` INTEGER NOT NULL, `mediaDownloadedSegments` INTEGER NOT NULL, `mediaDownloadedSegmentsFilePos` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at one row, even if tables
        // are recreated; the stored identity hash is what RoomOpenHelper compares on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c9d4b93a709118e613776dbae255bb91')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only HLSDownload is dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `HLSDownload`");
        final List<? extends RoomDatabase.Callback> _callbacks = HLSDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          // each registered callback is only null-checked here
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = HLSDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          // each registered callback is only null-checked here
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker set up before any user callback
        // runs, so callbacks work against the instance this class just opened.
        HLSDatabase_Impl.this.mDatabase = db;
        HLSDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = HLSDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            // Unlike onCreate and dropAllTables, registered callbacks really receive onOpen here.
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers so that migrations do not run into them; they
        // are not put back in onPostMigrate, which does nothing.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 33 matches the 33 columns; each Column takes name, type affinity, notNull,
        // primary-key position (1 for uid, 0 for the rest) and default value (none here).
        final HashMap<String, TableInfo.Column> _columnsHLSDownload = new HashMap<String, TableInfo.Column>(33);
        _columnsHLSDownload.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("orig_url", new TableInfo.Column("orig_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("file", new TableInfo.Column("file", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("group_uid", new TableInfo.Column("group_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("group_title", new TableInfo.Column("group_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("isImage", new TableInfo.Column("isImage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("isVideo", new TableInfo.Column("isVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("downloadedBytes", new TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("totalSegments", new TableInfo.Column("totalSegments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("downloadedSegments", new TableInfo.Column("downloadedSegments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("downloadedSegmentsFilePos", new TableInfo.Column("downloadedSegmentsFilePos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("regionLength", new TableInfo.Column("regionLength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("regionStart", new TableInfo.Column("regionStart", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("regionEnd", new TableInfo.Column("regionEnd", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("fileUri", new TableInfo.Column("fileUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("bandwidth", new TableInfo.Column("bandwidth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("downloadParentId", new TableInfo.Column("downloadParentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaDownloadedBytes", new TableInfo.Column("mediaDownloadedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaTotalSize", new TableInfo.Column("mediaTotalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaStatus", new TableInfo.Column("mediaStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaTotalSegments", new TableInfo.Column("mediaTotalSegments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaDownloadedSegments", new TableInfo.Column("mediaDownloadedSegments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHLSDownload.put("mediaDownloadedSegmentsFilePos", new TableInfo.Column("mediaDownloadedSegmentsFilePos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table declares no foreign keys and no indices.
        final HashSet _foreignKeysHLSDownload = new HashSet(0);
        final HashSet _indicesHLSDownload = new HashSet(0);
        final TableInfo _infoHLSDownload = new TableInfo("HLSDownload", _columnsHLSDownload, _foreignKeysHLSDownload, _indicesHLSDownload);
        // TableInfo.read describes the table as it exists on disk; for example, a missing column
        // or a changed NOT NULL makes equals false.
        final TableInfo _existingHLSDownload = TableInfo.read(db, "HLSDownload");
        if (!_infoHLSDownload.equals(_existingHLSDownload)) {
          // The message holds both the expected and the found description, which is what a
          // developer sees when opening fails validation.
          return new RoomOpenHelper.ValidationResult(false, "HLSDownload(com.code.app.downloader.hls.db.entity.HLSDownload).\n"
                  + " Expected:\n" + _infoHLSDownload + "\n"
                  + " Found:\n" + _existingHLSDownload);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c9d4b93a709118e613776dbae255bb91", "4f29bfa2d54e40eb3e002c52fa04faf5");
    final Context _context = configuration.context;
    if (_context == null) {
      // Checked before building the SQLite configuration, since the builder takes the context as
      // its first input.
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // configuration.name is passed on as is; a null name gives an in-memory database in
    // SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so that it either commits in full or, if an exception
      // occurs, rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `HLSDownload`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the delete succeeded; it commits only if setTransactionSuccessful was
      // reached.
      super.endTransaction();
      // A full WAL checkpoint moves logged changes into the main database file before it is
      // compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction,
      // opened by the caller, is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so the tracker watches only HLSDownload itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HLSDownload");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so its list is empty.
    _typeConvertersMap.put(HlsDownloadDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because the database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns an empty list because this database has no auto-migrations; schema changes must come
    // through manual migrations or a rebuild.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public HlsDownloadDao getDao() {
    // Fast path without a lock once the DAO exists; the second null check inside synchronized
    // stops two threads that both saw null from building two instances.
    if (_hlsDownloadDao != null) {
      return _hlsDownloadDao;
    } else {
      synchronized(this) {
        if(_hlsDownloadDao == null) {
          _hlsDownloadDao = new HlsDownloadDaoImpl(this);
        }
        return _hlsDownloadDao;
      }
    }
  }
}
