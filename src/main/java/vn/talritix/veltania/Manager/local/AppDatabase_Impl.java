/*
 * Implements the Room database behind AppDatabase with a single UserModel table, and CREATE_USER
 * is the one source for that table, its expected column names and its identity hash.
 * createOpenHelper gives Room a delegate that creates the table and records the hash. The delegate
 * also checks an existing table's column names and starts the invalidation tracker on open.
 * userDao builds one UserDao_Impl lazily, and clearAllTables empties the table and then compacts
 * the file.
 */
package vn.talritix.veltania.Manager.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room database for the one UserModel table that UserDao_Impl reads and writes. Its columns are
 * those of UserDao_Impl's INSERT statement, with UserId as the key.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Editing this statement changes identityHash(), which Room compares with the hash stored in
   * room_master_table when it opens an existing file.
   */
  private static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS `UserModel` (`FirstName` TEXT, `LastName` TEXT, `AccountTypeId` TEXT, `AccountTypeName` TEXT, `TeamId` TEXT, `Picture` TEXT, `PersonalIncomeTaxCode` TEXT, `EnterpriseId` TEXT, `Rating` INTEGER, `IsDeleted` INTEGER, `Status` INTEGER, `CreatedByUserId` TEXT, `CreatedOnDate` TEXT, `LastModifiedByUserId` TEXT, `LastModifiedOnDate` TEXT, `Description` TEXT, `PhoneOffice` TEXT, `Email` TEXT, `PersonalId` TEXT, `BirthDate` TEXT, `Gender` INTEGER, `RegisterPlaceId` TEXT, `RegisterPlaceName` TEXT, `RegisterSiteId` TEXT, `RegisterSiteName` TEXT, `ReferenceCode` TEXT, `ReferenceAccountId` TEXT, `ReferenceAccountRefCode` TEXT, `AddressStreet` TEXT, `AddressDistrict` TEXT, `AddressCityId` TEXT, `AddressDistrictId` TEXT, `AddressCity` TEXT, `BillingAddressStreet` TEXT, `BillingAddressDistrict` TEXT, `BillingAddressCity` TEXT, `ShippingAddressDistrict` TEXT, `ShippingAddressStreet` TEXT, `ShippingAddressCity` TEXT, `IsReceiveEmail` INTEGER, `IsReceiveSMS` INTEGER, `OnlineId` TEXT, `IsInvalidEmail` INTEGER, `TotalAccumulatedPoints` INTEGER, `TotalBillPayment` INTEGER, `AvailablePoint` INTEGER, `TotalPoint` INTEGER, `AccountId` TEXT, `FullName` TEXT, `Code` TEXT, `ClassId` TEXT, `CardId` TEXT, `CardNumber` TEXT, `ApplicationId` TEXT, `ClassName` TEXT, `ClassCode` TEXT, `Token` TEXT, `QuantityOfVoucher` INTEGER NOT NULL, `AlmostExpiredPoint` INTEGER NOT NULL, `AlmostExpiredPointDate` TEXT, `UserId` TEXT NOT NULL, PRIMARY KEY(`UserId`))";

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version given to Room, and identityHash() is passed as both the identity
    // hash and the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_USER);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the hash, and INSERT OR REPLACE keeps it to one row. The hash is plain hex
        // digits, for example "ffffffff" for a hashCode of -1, so it needs no escaping inside the
        // quotes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash() + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only UserModel is dropped, and room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `UserModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The tracker starts watching UserModel on the connection just stored in mDatabase.
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The table must have every column that UserDao_Impl binds and reads.
        final TableInfo _existing = TableInfo.read(_db, "UserModel");
        // Only names are compared, so a table with extra columns passes while one lacking, say,
        // AlmostExpiredPointDate fails. Types and NOT NULL are not checked.
        if (!_existing.columns.keySet().containsAll(expectedColumns())) {
          return new ValidationResult(false, "UserModel does not match:\n Expected: " + CREATE_USER + "\n Found: " + _existing);
        }
        return new ValidationResult(true, null);
      }
    }, identityHash(), identityHash());
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** The column names of CREATE_USER, in its order. */
  private static List<String> expectedColumns() {
    final java.util.ArrayList<String> _columns = new java.util.ArrayList<>();
    // Each match is a backquoted name followed by a space and TEXT or INTEGER, so "`Rating`
    // INTEGER" yields Rating. The table name and PRIMARY KEY(`UserId`) have no type after them and
    // are skipped.
    final java.util.regex.Matcher _matcher = java.util.regex.Pattern.compile("`(\\w+)` (TEXT|INTEGER)").matcher(CREATE_USER);
    while (_matcher.find()) {
      _columns.add(_matcher.group(1));
    }
    return _columns;
  }

  /** Changes whenever the table's definition changes, as Room's identity hash does. */
  private static String identityHash() {
    // String.hashCode is fixed by the Java specification, so the same statement yields the same
    // hash on every run, and toHexString prints it unsigned.
    return Integer.toHexString(CREATE_USER.hashCode());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserModel");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL is checkpointed after the transaction ends, and the returned cursor is closed at
      // once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when none is open on this
      // connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public UserDao userDao() {
    // This is double-checked locking with the volatile field: the lock is taken only while no DAO
    // exists, and the null check is repeated inside it so a single instance is created.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
