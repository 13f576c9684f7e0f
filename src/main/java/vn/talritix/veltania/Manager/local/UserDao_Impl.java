/*
 * Keeps one UserModel record in the local SQLite table `UserModel` through Room, mapping 61
 * columns to and from the model's getters and setters. Writes use three prepared statements that
 * the constructor builds once and every call shares: an insert-or-replace of the whole row, a
 * delete keyed on UserId, and a delete of every row. Each write method wraps its statement in its
 * own transaction and commits only if the statement finishes without throwing. getCurrentUser is
 * the only read. It takes the first row of the table, returns null when the table is empty, and
 * rebuilds the model field by field, finding each column by name.
 */
package vn.talritix.veltania.Manager.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import vn.talritix.veltania.model.UserModel;

/**
 * Implements UserDao against one RoomDatabase. Each write opens and closes its own transaction,
 * and no method here combines a read and a write in one transaction.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Database that owns every statement below. All transactions begin and end on it, and the three
   * adapters are built against it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full row with INSERT OR REPLACE, so saving a model whose UserId already exists
   * overwrites that row instead of failing on the key.
   */
  private final EntityInsertionAdapter<UserModel> __insertionAdapterOfUserModel;

  /**
   * Deletes one row matched by UserId. The adapter binds only that column, so every other field of
   * the passed model is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<UserModel> __deletionAdapterOfUserModel;

  /**
   * Parameterless statement that empties the table. It is acquired and released around each use,
   * so one compiled statement is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveUser;

  /**
   * Only builds the three statement holders; no SQL runs here. All three share the database
   * reference that the transaction and query methods below also use.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions used in bind below: FirstName is 1 and UserId
        // is 61, with one ? per column. Adding, removing or reordering a column means changing
        // this list, the placeholder count and every bind index together, or values land in the
        // wrong columns.
        return "INSERT OR REPLACE INTO `UserModel` (`FirstName`,`LastName`,`AccountTypeId`,`AccountTypeName`,`TeamId`,`Picture`,`PersonalIncomeTaxCode`,`EnterpriseId`,`Rating`,`IsDeleted`,`Status`,`CreatedByUserId`,`CreatedOnDate`,`LastModifiedByUserId`,`LastModifiedOnDate`,`Description`,`PhoneOffice`,`Email`,`PersonalId`,`BirthDate`,`Gender`,`RegisterPlaceId`,`RegisterPlaceName`,`RegisterSiteId`,`RegisterSiteName`,`ReferenceCode`,`ReferenceAccountId`,`ReferenceAccountRefCode`,`AddressStreet`,`AddressDistrict`,`AddressCityId`,`AddressDistrictId`,`AddressCity`,`BillingAddressStreet`,`BillingAddressDistrict`,`BillingAddressCity`,`ShippingAddressDistrict`,`ShippingAddressStreet`,`ShippingAddressCity`,`IsReceiveEmail`,`IsReceiveSMS`,`OnlineId`,`IsInvalidEmail`,`TotalAccumulatedPoints`,`TotalBillPayment`,`AvailablePoint`,`TotalPoint`,`AccountId`,`FullName`,`Code`,`ClassId`,`CardId`,`CardNumber`,`ApplicationId`,`ClassName`,`ClassCode`,`Token`,`QuantityOfVoucher`,`AlmostExpiredPoint`,`AlmostExpiredPointDate`,`UserId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        // Position 1 is FirstName. Every text field follows this null check followed by
        // bindString.
        if (value.getFirstName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLastName());
        }
        if (value.getAccountTypeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountTypeId());
        }
        if (value.getAccountTypeName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAccountTypeName());
        }
        if (value.getTeamId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTeamId());
        }
        if (value.getPicture() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPicture());
        }
        if (value.getPersonalIncomeTaxCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPersonalIncomeTaxCode());
        }
        if (value.getEnterpriseId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEnterpriseId());
        }
        // Integer fields such as Rating are widened to long for bindLong, and null stays NULL.
        if (value.getRating() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getRating());
        }
        // SQLite has no boolean type, so IsDeleted goes through an intermediate Integer. True
        // becomes 1, false becomes 0, and null stays null, so the column can still tell unknown
        // from false. getCurrentUser reverses this encoding.
        final Integer _tmp;
        if (value.getIsDeleted() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsDeleted() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        // Status, like Rating, is a nullable Integer stored through bindLong.
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getStatus());
        }
        if (value.getCreatedByUserId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreatedByUserId());
        }
        if (value.getCreatedOnDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreatedOnDate());
        }
        if (value.getLastModifiedByUserId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLastModifiedByUserId());
        }
        if (value.getLastModifiedOnDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLastModifiedOnDate());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDescription());
        }
        if (value.getPhoneOffice() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPhoneOffice());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEmail());
        }
        if (value.getPersonalId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPersonalId());
        }
        if (value.getBirthDate() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getBirthDate());
        }
        // Gender is a nullable Integer at position 21, sitting between the BirthDate and
        // RegisterPlaceId text fields.
        if (value.getGender() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getGender());
        }
        if (value.getRegisterPlaceId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getRegisterPlaceId());
        }
        if (value.getRegisterPlaceName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getRegisterPlaceName());
        }
        if (value.getRegisterSiteId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRegisterSiteId());
        }
        if (value.getRegisterSiteName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getRegisterSiteName());
        }
        if (value.getReferenceCode() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getReferenceCode());
        }
        if (value.getReferenceAccountId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getReferenceAccountId());
        }
        if (value.getReferenceAccountRefCode() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getReferenceAccountRefCode());
        }
        // Three address groups follow. The main address takes 29 to 33, with city and district ids
        // next to their names, billing takes 34 to 36, and shipping takes 37 to 39. Shipping puts
        // district before street, exactly as the column list does.
        if (value.getAddressStreet() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getAddressStreet());
        }
        if (value.getAddressDistrict() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAddressDistrict());
        }
        if (value.getAddressCityId() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAddressCityId());
        }
        if (value.getAddressDistrictId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAddressDistrictId());
        }
        if (value.getAddressCity() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAddressCity());
        }
        if (value.getBillingAddressStreet() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getBillingAddressStreet());
        }
        if (value.getBillingAddressDistrict() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getBillingAddressDistrict());
        }
        if (value.getBillingAddressCity() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getBillingAddressCity());
        }
        if (value.getShippingAddressDistrict() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getShippingAddressDistrict());
        }
        if (value.getShippingAddressStreet() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getShippingAddressStreet());
        }
        if (value.getShippingAddressCity() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getShippingAddressCity());
        }
        // IsReceiveEmail uses the same three-way Boolean encoding as IsDeleted (1, 0 or NULL), at
        // position 40.
        final Integer _tmp_1;
        if (value.getIsReceiveEmail() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getIsReceiveEmail() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, _tmp_1);
        }
        // Same encoding for IsReceiveSMS at position 41.
        final Integer _tmp_2;
        if (value.getIsReceiveSMS() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getIsReceiveSMS() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindLong(41, _tmp_2);
        }
        if (value.getOnlineId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getOnlineId());
        }
        // IsInvalidEmail uses the same encoding at position 43, between OnlineId and the point
        // totals.
        final Integer _tmp_3;
        if (value.getIsInvalidEmail() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getIsInvalidEmail() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindLong(43, _tmp_3);
        }
        // The four point and payment totals at positions 44 to 47 are nullable Integers and keep
        // NULL when absent.
        if (value.getTotalAccumulatedPoints() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindLong(44, value.getTotalAccumulatedPoints());
        }
        if (value.getTotalBillPayment() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindLong(45, value.getTotalBillPayment());
        }
        if (value.getAvailablePoint() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindLong(46, value.getAvailablePoint());
        }
        if (value.getTotalPoint() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindLong(47, value.getTotalPoint());
        }
        // Positions 48 to 57 are all text fields bound with the same null check.
        if (value.getAccountId() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getAccountId());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.getFullName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.getCode());
        }
        if (value.getClassId() == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.getClassId());
        }
        if (value.getCardId() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.getCardId());
        }
        if (value.getCardNumber() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, value.getCardNumber());
        }
        if (value.getApplicationId() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.getApplicationId());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.getClassName());
        }
        if (value.getClassCode() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.getClassCode());
        }
        if (value.getToken() == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.getToken());
        }
        // QuantityOfVoucher and AlmostExpiredPoint are bound without a null branch, so this path
        // always stores a number at positions 58 and 59, never NULL.
        stmt.bindLong(58, value.getQuantityOfVoucher());
        stmt.bindLong(59, value.getAlmostExpiredPoint());
        if (value.getAlmostExpiredPointDate() == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, value.getAlmostExpiredPointDate());
        }
        // UserId is bound last, at 61, matching its place at the end of the column list. It is
        // also the only value the delete adapter reads.
        if (value.getUserId() == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindString(61, value.getUserId());
        }
      }
    };
    // Delete-by-entity adapter whose WHERE clause compares only UserId.
    this.__deletionAdapterOfUserModel = new EntityDeletionOrUpdateAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserModel` WHERE `UserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        // A null UserId binds NULL, and in SQL `UserId = NULL` is never true. So removing a model
        // without a UserId deletes no rows rather than throwing.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
    // Statement behind removeUser() with no arguments. It clears every row regardless of UserId,
    // so getCurrentUser returns null afterwards.
    this.__preparedStmtOfRemoveUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no placeholders, so nothing has to be bound before it runs.
        final String _query = "DELETE FROM UserModel";
        return _query;
      }
    };
  }

  /**
   * Saves the model as the stored user by insert-or-replace. It replaces a row only when the
   * UserId matches. A model with a different UserId is added as another row, and getCurrentUser's
   * LIMIT 1 with no ORDER BY then does not fix which row is read.
   */
  @Override
  public void updateCurrentUser(final UserModel userModel) {
    // Fails fast if called from inside a suspending transaction. The check runs before
    // beginTransaction, so nothing is left open when it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserModel.insert(userModel);
      // Marking success before endTransaction is what makes endTransaction commit. If insert
      // throws, this line is skipped and the finally block rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally, so the transaction is closed on every path, whether success or exception.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the stored row whose UserId equals the model's. handle's affected-row count is
   * discarded, so a model that matches nothing completes silently.
   */
  @Override
  public void removeUser(final UserModel userModel) {
    __db.assertNotSuspendingTransaction();
    // The transaction opens before handle, so the delete commits only if handle returns normally.
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserModel.handle(userModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the whole table in one transaction, without needing to know the stored UserId.
   */
  @Override
  public void removeUser() {
    // Same suspending-transaction check as the other writes, done before the shared statement is
    // acquired.
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction opens. It is released only in
    // finally, after endTransaction, so it goes back for reuse on both success and failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUser.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is ignored. Running this on
      // an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, so the statement is handed back only after the
      // transaction is closed.
      __db.endTransaction();
      __preparedStmtOfRemoveUser.release(_stmt);
    }
  }

  /**
   * Returns the first row of the table as a new UserModel, or null when the table has no rows. If
   * more than one row is stored, SQLite decides which comes first, because the query has no ORDER
   * BY.
   */
  @Override
  public UserModel getCurrentUser() {
    final String _sql = "SELECT * FROM UserModel LIMIT 1";
    // Pooled query object with zero bind arguments. It is released in finally so the pool gets it
    // back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread. false asks Room not to copy the cursor, and null
    // passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name rather than assumed from SELECT *, so the table's
      // physical column order need not match the insert list. Each lookup throws if its column is
      // missing, so a table lacking any one of these columns fails here, before any field is read.
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "FirstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastName");
      final int _cursorIndexOfAccountTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountTypeId");
      final int _cursorIndexOfAccountTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountTypeName");
      final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "TeamId");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfPersonalIncomeTaxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PersonalIncomeTaxCode");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "EnterpriseId");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "Rating");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDeleted");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
      final int _cursorIndexOfCreatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedByUserId");
      final int _cursorIndexOfCreatedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedOnDate");
      final int _cursorIndexOfLastModifiedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModifiedByUserId");
      final int _cursorIndexOfLastModifiedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModifiedOnDate");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfPhoneOffice = CursorUtil.getColumnIndexOrThrow(_cursor, "PhoneOffice");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "Email");
      final int _cursorIndexOfPersonalId = CursorUtil.getColumnIndexOrThrow(_cursor, "PersonalId");
      final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "BirthDate");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "Gender");
      final int _cursorIndexOfRegisterPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "RegisterPlaceId");
      final int _cursorIndexOfRegisterPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "RegisterPlaceName");
      final int _cursorIndexOfRegisterSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "RegisterSiteId");
      final int _cursorIndexOfRegisterSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "RegisterSiteName");
      final int _cursorIndexOfReferenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ReferenceCode");
      final int _cursorIndexOfReferenceAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "ReferenceAccountId");
      final int _cursorIndexOfReferenceAccountRefCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ReferenceAccountRefCode");
      final int _cursorIndexOfAddressStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressStreet");
      final int _cursorIndexOfAddressDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressDistrict");
      final int _cursorIndexOfAddressCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressCityId");
      final int _cursorIndexOfAddressDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressDistrictId");
      final int _cursorIndexOfAddressCity = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressCity");
      final int _cursorIndexOfBillingAddressStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "BillingAddressStreet");
      final int _cursorIndexOfBillingAddressDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "BillingAddressDistrict");
      final int _cursorIndexOfBillingAddressCity = CursorUtil.getColumnIndexOrThrow(_cursor, "BillingAddressCity");
      final int _cursorIndexOfShippingAddressDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "ShippingAddressDistrict");
      final int _cursorIndexOfShippingAddressStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "ShippingAddressStreet");
      final int _cursorIndexOfShippingAddressCity = CursorUtil.getColumnIndexOrThrow(_cursor, "ShippingAddressCity");
      final int _cursorIndexOfIsReceiveEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "IsReceiveEmail");
      final int _cursorIndexOfIsReceiveSMS = CursorUtil.getColumnIndexOrThrow(_cursor, "IsReceiveSMS");
      final int _cursorIndexOfOnlineId = CursorUtil.getColumnIndexOrThrow(_cursor, "OnlineId");
      final int _cursorIndexOfIsInvalidEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "IsInvalidEmail");
      final int _cursorIndexOfTotalAccumulatedPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalAccumulatedPoints");
      final int _cursorIndexOfTotalBillPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalBillPayment");
      final int _cursorIndexOfAvailablePoint = CursorUtil.getColumnIndexOrThrow(_cursor, "AvailablePoint");
      final int _cursorIndexOfTotalPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalPoint");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountId");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Code");
      final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "ClassId");
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "CardId");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "CardNumber");
      final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "ApplicationId");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "ClassName");
      final int _cursorIndexOfClassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ClassCode");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "Token");
      // These two columns are resolved by name like the rest, even though their values are later
      // read without a null check.
      final int _cursorIndexOfQuantityOfVoucher = CursorUtil.getColumnIndexOrThrow(_cursor, "QuantityOfVoucher");
      final int _cursorIndexOfAlmostExpiredPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "AlmostExpiredPoint");
      final int _cursorIndexOfAlmostExpiredPointDate = CursorUtil.getColumnIndexOrThrow(_cursor, "AlmostExpiredPointDate");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
      // Declared final and assigned exactly once in either branch, which the compiler checks.
      final UserModel _result;
      // moveToFirst returns false for an empty result, which leads to the null branch below. Only
      // the first row is ever read, matching LIMIT 1.
      if(_cursor.moveToFirst()) {
        _result = new UserModel();
        // Each text column is checked with isNull before getString, so SQL NULL becomes a Java
        // null instead of depending on what the cursor returns for NULL.
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLastName);
        final String _tmpAccountTypeId;
        if (_cursor.isNull(_cursorIndexOfAccountTypeId)) {
          _tmpAccountTypeId = null;
        } else {
          _tmpAccountTypeId = _cursor.getString(_cursorIndexOfAccountTypeId);
        }
        _result.setAccountTypeId(_tmpAccountTypeId);
        final String _tmpAccountTypeName;
        if (_cursor.isNull(_cursorIndexOfAccountTypeName)) {
          _tmpAccountTypeName = null;
        } else {
          _tmpAccountTypeName = _cursor.getString(_cursorIndexOfAccountTypeName);
        }
        _result.setAccountTypeName(_tmpAccountTypeName);
        final String _tmpTeamId;
        if (_cursor.isNull(_cursorIndexOfTeamId)) {
          _tmpTeamId = null;
        } else {
          _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
        }
        _result.setTeamId(_tmpTeamId);
        final String _tmpPicture;
        if (_cursor.isNull(_cursorIndexOfPicture)) {
          _tmpPicture = null;
        } else {
          _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
        }
        _result.setPicture(_tmpPicture);
        final String _tmpPersonalIncomeTaxCode;
        if (_cursor.isNull(_cursorIndexOfPersonalIncomeTaxCode)) {
          _tmpPersonalIncomeTaxCode = null;
        } else {
          _tmpPersonalIncomeTaxCode = _cursor.getString(_cursorIndexOfPersonalIncomeTaxCode);
        }
        _result.setPersonalIncomeTaxCode(_tmpPersonalIncomeTaxCode);
        final String _tmpEnterpriseId;
        if (_cursor.isNull(_cursorIndexOfEnterpriseId)) {
          _tmpEnterpriseId = null;
        } else {
          _tmpEnterpriseId = _cursor.getString(_cursorIndexOfEnterpriseId);
        }
        _result.setEnterpriseId(_tmpEnterpriseId);
        // Integer columns such as Rating follow the same pattern through getInt, so NULL stays
        // null instead of turning into 0.
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        _result.setRating(_tmpRating);
        // Decodes the 1/0/NULL form written by bind. NULL gives null, 0 gives false, and any other
        // value gives true, so a stored 1 and a stored 2 both read back as true.
        final Boolean _tmpIsDeleted;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsDeleted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        }
        if(_tmp == null) {
          _tmpIsDeleted = null;
        } else {
          _tmpIsDeleted = _tmp != 0;
        }
        // Assigning through the setter keeps all three states; a null here means the column held
        // NULL.
        _result.setIsDeleted(_tmpIsDeleted);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpCreatedByUserId;
        if (_cursor.isNull(_cursorIndexOfCreatedByUserId)) {
          _tmpCreatedByUserId = null;
        } else {
          _tmpCreatedByUserId = _cursor.getString(_cursorIndexOfCreatedByUserId);
        }
        _result.setCreatedByUserId(_tmpCreatedByUserId);
        final String _tmpCreatedOnDate;
        if (_cursor.isNull(_cursorIndexOfCreatedOnDate)) {
          _tmpCreatedOnDate = null;
        } else {
          _tmpCreatedOnDate = _cursor.getString(_cursorIndexOfCreatedOnDate);
        }
        _result.setCreatedOnDate(_tmpCreatedOnDate);
        final String _tmpLastModifiedByUserId;
        if (_cursor.isNull(_cursorIndexOfLastModifiedByUserId)) {
          _tmpLastModifiedByUserId = null;
        } else {
          _tmpLastModifiedByUserId = _cursor.getString(_cursorIndexOfLastModifiedByUserId);
        }
        _result.setLastModifiedByUserId(_tmpLastModifiedByUserId);
        final String _tmpLastModifiedOnDate;
        if (_cursor.isNull(_cursorIndexOfLastModifiedOnDate)) {
          _tmpLastModifiedOnDate = null;
        } else {
          _tmpLastModifiedOnDate = _cursor.getString(_cursorIndexOfLastModifiedOnDate);
        }
        _result.setLastModifiedOnDate(_tmpLastModifiedOnDate);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpPhoneOffice;
        if (_cursor.isNull(_cursorIndexOfPhoneOffice)) {
          _tmpPhoneOffice = null;
        } else {
          _tmpPhoneOffice = _cursor.getString(_cursorIndexOfPhoneOffice);
        }
        _result.setPhoneOffice(_tmpPhoneOffice);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail);
        final String _tmpPersonalId;
        if (_cursor.isNull(_cursorIndexOfPersonalId)) {
          _tmpPersonalId = null;
        } else {
          _tmpPersonalId = _cursor.getString(_cursorIndexOfPersonalId);
        }
        _result.setPersonalId(_tmpPersonalId);
        final String _tmpBirthDate;
        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
          _tmpBirthDate = null;
        } else {
          _tmpBirthDate = _cursor.getString(_cursorIndexOfBirthDate);
        }
        _result.setBirthDate(_tmpBirthDate);
        // Gender is read back as a nullable Integer, the same type bind stored it from.
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        _result.setGender(_tmpGender);
        final String _tmpRegisterPlaceId;
        if (_cursor.isNull(_cursorIndexOfRegisterPlaceId)) {
          _tmpRegisterPlaceId = null;
        } else {
          _tmpRegisterPlaceId = _cursor.getString(_cursorIndexOfRegisterPlaceId);
        }
        _result.setRegisterPlaceId(_tmpRegisterPlaceId);
        final String _tmpRegisterPlaceName;
        if (_cursor.isNull(_cursorIndexOfRegisterPlaceName)) {
          _tmpRegisterPlaceName = null;
        } else {
          _tmpRegisterPlaceName = _cursor.getString(_cursorIndexOfRegisterPlaceName);
        }
        _result.setRegisterPlaceName(_tmpRegisterPlaceName);
        final String _tmpRegisterSiteId;
        if (_cursor.isNull(_cursorIndexOfRegisterSiteId)) {
          _tmpRegisterSiteId = null;
        } else {
          _tmpRegisterSiteId = _cursor.getString(_cursorIndexOfRegisterSiteId);
        }
        _result.setRegisterSiteId(_tmpRegisterSiteId);
        final String _tmpRegisterSiteName;
        if (_cursor.isNull(_cursorIndexOfRegisterSiteName)) {
          _tmpRegisterSiteName = null;
        } else {
          _tmpRegisterSiteName = _cursor.getString(_cursorIndexOfRegisterSiteName);
        }
        _result.setRegisterSiteName(_tmpRegisterSiteName);
        final String _tmpReferenceCode;
        if (_cursor.isNull(_cursorIndexOfReferenceCode)) {
          _tmpReferenceCode = null;
        } else {
          _tmpReferenceCode = _cursor.getString(_cursorIndexOfReferenceCode);
        }
        _result.setReferenceCode(_tmpReferenceCode);
        final String _tmpReferenceAccountId;
        if (_cursor.isNull(_cursorIndexOfReferenceAccountId)) {
          _tmpReferenceAccountId = null;
        } else {
          _tmpReferenceAccountId = _cursor.getString(_cursorIndexOfReferenceAccountId);
        }
        _result.setReferenceAccountId(_tmpReferenceAccountId);
        final String _tmpReferenceAccountRefCode;
        if (_cursor.isNull(_cursorIndexOfReferenceAccountRefCode)) {
          _tmpReferenceAccountRefCode = null;
        } else {
          _tmpReferenceAccountRefCode = _cursor.getString(_cursorIndexOfReferenceAccountRefCode);
        }
        _result.setReferenceAccountRefCode(_tmpReferenceAccountRefCode);
        final String _tmpAddressStreet;
        if (_cursor.isNull(_cursorIndexOfAddressStreet)) {
          _tmpAddressStreet = null;
        } else {
          _tmpAddressStreet = _cursor.getString(_cursorIndexOfAddressStreet);
        }
        _result.setAddressStreet(_tmpAddressStreet);
        final String _tmpAddressDistrict;
        if (_cursor.isNull(_cursorIndexOfAddressDistrict)) {
          _tmpAddressDistrict = null;
        } else {
          _tmpAddressDistrict = _cursor.getString(_cursorIndexOfAddressDistrict);
        }
        _result.setAddressDistrict(_tmpAddressDistrict);
        final String _tmpAddressCityId;
        if (_cursor.isNull(_cursorIndexOfAddressCityId)) {
          _tmpAddressCityId = null;
        } else {
          _tmpAddressCityId = _cursor.getString(_cursorIndexOfAddressCityId);
        }
        _result.setAddressCityId(_tmpAddressCityId);
        final String _tmpAddressDistrictId;
        if (_cursor.isNull(_cursorIndexOfAddressDistrictId)) {
          _tmpAddressDistrictId = null;
        } else {
          _tmpAddressDistrictId = _cursor.getString(_cursorIndexOfAddressDistrictId);
        }
        _result.setAddressDistrictId(_tmpAddressDistrictId);
        final String _tmpAddressCity;
        if (_cursor.isNull(_cursorIndexOfAddressCity)) {
          _tmpAddressCity = null;
        } else {
          _tmpAddressCity = _cursor.getString(_cursorIndexOfAddressCity);
        }
        _result.setAddressCity(_tmpAddressCity);
        final String _tmpBillingAddressStreet;
        if (_cursor.isNull(_cursorIndexOfBillingAddressStreet)) {
          _tmpBillingAddressStreet = null;
        } else {
          _tmpBillingAddressStreet = _cursor.getString(_cursorIndexOfBillingAddressStreet);
        }
        _result.setBillingAddressStreet(_tmpBillingAddressStreet);
        final String _tmpBillingAddressDistrict;
        if (_cursor.isNull(_cursorIndexOfBillingAddressDistrict)) {
          _tmpBillingAddressDistrict = null;
        } else {
          _tmpBillingAddressDistrict = _cursor.getString(_cursorIndexOfBillingAddressDistrict);
        }
        _result.setBillingAddressDistrict(_tmpBillingAddressDistrict);
        final String _tmpBillingAddressCity;
        if (_cursor.isNull(_cursorIndexOfBillingAddressCity)) {
          _tmpBillingAddressCity = null;
        } else {
          _tmpBillingAddressCity = _cursor.getString(_cursorIndexOfBillingAddressCity);
        }
        _result.setBillingAddressCity(_tmpBillingAddressCity);
        final String _tmpShippingAddressDistrict;
        if (_cursor.isNull(_cursorIndexOfShippingAddressDistrict)) {
          _tmpShippingAddressDistrict = null;
        } else {
          _tmpShippingAddressDistrict = _cursor.getString(_cursorIndexOfShippingAddressDistrict);
        }
        _result.setShippingAddressDistrict(_tmpShippingAddressDistrict);
        final String _tmpShippingAddressStreet;
        if (_cursor.isNull(_cursorIndexOfShippingAddressStreet)) {
          _tmpShippingAddressStreet = null;
        } else {
          _tmpShippingAddressStreet = _cursor.getString(_cursorIndexOfShippingAddressStreet);
        }
        _result.setShippingAddressStreet(_tmpShippingAddressStreet);
        final String _tmpShippingAddressCity;
        if (_cursor.isNull(_cursorIndexOfShippingAddressCity)) {
          _tmpShippingAddressCity = null;
        } else {
          _tmpShippingAddressCity = _cursor.getString(_cursorIndexOfShippingAddressCity);
        }
        _result.setShippingAddressCity(_tmpShippingAddressCity);
        // IsReceiveEmail is decoded the same way as IsDeleted. It needs its own temporary because
        // _tmp is final and already assigned.
        final Boolean _tmpIsReceiveEmail;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsReceiveEmail)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsReceiveEmail);
        }
        if(_tmp_1 == null) {
          _tmpIsReceiveEmail = null;
        } else {
          _tmpIsReceiveEmail = _tmp_1 != 0;
        }
        _result.setIsReceiveEmail(_tmpIsReceiveEmail);
        // IsReceiveSMS is decoded the same way, through _tmp_2.
        final Boolean _tmpIsReceiveSMS;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsReceiveSMS)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsReceiveSMS);
        }
        if(_tmp_2 == null) {
          _tmpIsReceiveSMS = null;
        } else {
          _tmpIsReceiveSMS = _tmp_2 != 0;
        }
        _result.setIsReceiveSMS(_tmpIsReceiveSMS);
        final String _tmpOnlineId;
        if (_cursor.isNull(_cursorIndexOfOnlineId)) {
          _tmpOnlineId = null;
        } else {
          _tmpOnlineId = _cursor.getString(_cursorIndexOfOnlineId);
        }
        _result.setOnlineId(_tmpOnlineId);
        // IsInvalidEmail is decoded the same way, through _tmp_3.
        final Boolean _tmpIsInvalidEmail;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsInvalidEmail)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsInvalidEmail);
        }
        if(_tmp_3 == null) {
          _tmpIsInvalidEmail = null;
        } else {
          _tmpIsInvalidEmail = _tmp_3 != 0;
        }
        _result.setIsInvalidEmail(_tmpIsInvalidEmail);
        // The point and payment totals are nullable Integers, read with getInt only after the null
        // check.
        final Integer _tmpTotalAccumulatedPoints;
        if (_cursor.isNull(_cursorIndexOfTotalAccumulatedPoints)) {
          _tmpTotalAccumulatedPoints = null;
        } else {
          _tmpTotalAccumulatedPoints = _cursor.getInt(_cursorIndexOfTotalAccumulatedPoints);
        }
        _result.setTotalAccumulatedPoints(_tmpTotalAccumulatedPoints);
        final Integer _tmpTotalBillPayment;
        if (_cursor.isNull(_cursorIndexOfTotalBillPayment)) {
          _tmpTotalBillPayment = null;
        } else {
          _tmpTotalBillPayment = _cursor.getInt(_cursorIndexOfTotalBillPayment);
        }
        _result.setTotalBillPayment(_tmpTotalBillPayment);
        final Integer _tmpAvailablePoint;
        if (_cursor.isNull(_cursorIndexOfAvailablePoint)) {
          _tmpAvailablePoint = null;
        } else {
          _tmpAvailablePoint = _cursor.getInt(_cursorIndexOfAvailablePoint);
        }
        _result.setAvailablePoint(_tmpAvailablePoint);
        final Integer _tmpTotalPoint;
        if (_cursor.isNull(_cursorIndexOfTotalPoint)) {
          _tmpTotalPoint = null;
        } else {
          _tmpTotalPoint = _cursor.getInt(_cursorIndexOfTotalPoint);
        }
        _result.setTotalPoint(_tmpTotalPoint);
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        // AccountId and the text fields after it, down to Token, use the same null-checked
        // getString read.
        _result.setAccountId(_tmpAccountId);
        final String _tmpFullName;
        if (_cursor.isNull(_cursorIndexOfFullName)) {
          _tmpFullName = null;
        } else {
          _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        }
        _result.setFullName(_tmpFullName);
        final String _tmpCode;
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        _result.setCode(_tmpCode);
        final String _tmpClassId;
        if (_cursor.isNull(_cursorIndexOfClassId)) {
          _tmpClassId = null;
        } else {
          _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        }
        _result.setClassId(_tmpClassId);
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        _result.setCardId(_tmpCardId);
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        _result.setCardNumber(_tmpCardNumber);
        final String _tmpApplicationId;
        if (_cursor.isNull(_cursorIndexOfApplicationId)) {
          _tmpApplicationId = null;
        } else {
          _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
        }
        _result.setApplicationId(_tmpApplicationId);
        final String _tmpClassName;
        if (_cursor.isNull(_cursorIndexOfClassName)) {
          _tmpClassName = null;
        } else {
          _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        }
        _result.setClassName(_tmpClassName);
        final String _tmpClassCode;
        if (_cursor.isNull(_cursorIndexOfClassCode)) {
          _tmpClassCode = null;
        } else {
          _tmpClassCode = _cursor.getString(_cursorIndexOfClassCode);
        }
        _result.setClassCode(_tmpClassCode);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _result.setToken(_tmpToken);
        // QuantityOfVoucher and AlmostExpiredPoint are read with no isNull check, mirroring bind,
        // which always writes a number for them.
        _result.setQuantityOfVoucher(_cursor.getInt(_cursorIndexOfQuantityOfVoucher));
        _result.setAlmostExpiredPoint(_cursor.getInt(_cursorIndexOfAlmostExpiredPoint));
        final String _tmpAlmostExpiredPointDate;
        if (_cursor.isNull(_cursorIndexOfAlmostExpiredPointDate)) {
          _tmpAlmostExpiredPointDate = null;
        } else {
          _tmpAlmostExpiredPointDate = _cursor.getString(_cursorIndexOfAlmostExpiredPointDate);
        }
        _result.setAlmostExpiredPointDate(_tmpAlmostExpiredPointDate);
        // UserId is read last. removeUser(UserModel) later matches on this value, so it must
        // survive the round trip unchanged for that delete to find this row.
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
      } else {
        // Empty table: the caller gets null, not an empty model.
        _result = null;
      }
      // Returned after the if, so both branches leave through the same finally block.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally covers a missing-column
      // exception as well as the normal return.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns no type converters. Every field maps straight to TEXT or INTEGER, and the Boolean
   * fields are converted inline in bind and getCurrentUser.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
