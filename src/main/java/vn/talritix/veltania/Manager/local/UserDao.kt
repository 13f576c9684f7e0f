package vn.talritix.veltania.Manager.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import vn.talritix.veltania.model.UserModel

@Dao
interface UserDao {

    /**
     * The logged-in user is the stored row. It returns null when nobody is logged in.
     */
    @Query("SELECT * FROM UserModel LIMIT 1")
    fun getCurrentUser(): UserModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateCurrentUser(userModel: UserModel)

    /**
     * This logs out by deleting the stored user.
     */
    @Query("DELETE FROM UserModel")
    fun removeUser()

    @Delete
    fun removeUser(userModel: UserModel)
}
