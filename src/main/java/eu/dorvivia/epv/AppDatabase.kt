/*
 * Keeps one process-wide Room database holding the User table, built lazily on the first
 * getInstance call and reused afterwards. The singleton is guarded so that concurrent first calls
 * build only one instance.
 */
package eu.dorvivia.epv

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [(User::class)], version = 3)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {
        private const val DB_NAME = "UserDatabase.db"

        @Volatile
        private var appDatabase: AppDatabase? = null

        /**
         * Synchronized makes the null check and the create call one step, and Volatile makes the
         * stored instance visible to other threads.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            if (appDatabase == null) {
                appDatabase = create(context)
            }
            return appDatabase!!
        }

        private fun create(context: Context): AppDatabase {
            // With destructive fallback, a schema version change that has no migration drops and
            // recreates the tables, so stored users are lost.
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                DB_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
