/*
 * Room database for UserModel rows at schema version 2, with user access through userDao.
 */
package vn.talritix.veltania.Manager.local

import androidx.room.Database
import androidx.room.RoomDatabase
import vn.talritix.veltania.model.UserModel

@Database(entities = [(UserModel::class)], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
