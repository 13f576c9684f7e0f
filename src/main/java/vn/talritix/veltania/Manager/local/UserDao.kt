package vn.talritix.veltania.Manager.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import vn.talritix.veltania.model.UserModel

@Dao
interface UserDao {

    /**
     * The logged-in user is the row flagged isLogin = 1. It returns null when nobody is logged in.
     */
    @Query("SELECT * FROM user WHERE user.isLogin = 1")
    fun getCurrentUser(): UserModel?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateCurrentUser(userModel: UserModel)

    /**
     * This logs out by clearing the flag. The user row stays in the table.
     */
    @Query("UPDATE user SET isLogin = '0' where isLogin ='1'")
    fun removeUser()

    @Delete
    fun removeUser(userModel: UserModel)
}
