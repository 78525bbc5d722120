package eu.dorvivia.epv

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UserDao {
    /**
     * @return The user with this number, or null if none is stored
     */
    @Query("SELECT * FROM User WHERE uid = :uid")
    fun findById(uid: Long): User?

    @Insert
    fun insert(user: User)

    /**
     * If no row has this uid, nothing changes and no row is inserted.
     */
    @Query("UPDATE User SET privilegien = :privilegien, name = :name WHERE uid = :uid")
    fun update(uid: Long, privilegien: Int, name: String)
}
