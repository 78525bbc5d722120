package eu.dorvivia.epv

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A member, found by its number [uid], with its privilege count and name.
 */
@Entity
data class User(
    @PrimaryKey val uid: Long,
    val privilegien: Int,
    val name: String
)
