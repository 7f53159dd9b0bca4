/*
 * Builds one Room database named "form_database" that holds the UserForm and TeamsData tables, and
 * hands out its FormDao. The schema is at version 5, and each Migration moves it one version
 * forward by adding the columns or table that the entities gained. As a result, an installed
 * database at any version from 1 to 4 is upgraded step by step. getDatabase caches the built
 * instance in a volatile field so that later callers reuse it.
 */
package com.dalnotix.android.forms.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [UserForm::class, TeamsData::class], version = 5, exportSchema = false)
@TypeConverters(Converter::class)
abstract class FormDatabase : RoomDatabase() {
    abstract fun formDao(): FormDao

    companion object {
        /**
         * Volatile so that a database built on one thread is seen by other threads that read it
         * outside the synchronized block.
         */
        @Volatile
        private var Instance: FormDatabase? = null

        /**
         * Existing rows get the text 'DEFAULT' for formType, because SQLite needs a default to add
         * a NOT NULL column to a table that already has rows.
         */
        private val MIGRATION_1_2 =
            object : Migration(1, 2) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "ALTER TABLE UserForm " +
                            "ADD COLUMN formType TEXT NOT NULL DEFAULT 'DEFAULT'",
                    )
                }
            }

        /**
         * Adds the four columns UserForm gained at version 3. calculations and submissionCount
         * need defaults because they are NOT NULL, while submissionPermission and createdAt stay
         * null for old rows, matching their nullable entity fields.
         */
        private val MIGRATION_2_3 =
            object : Migration(2, 3) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL("ALTER TABLE UserForm ADD COLUMN calculations TEXT NOT NULL DEFAULT ''")
                    db.execSQL("ALTER TABLE UserForm ADD COLUMN submissionCount INTEGER NOT NULL DEFAULT 0")
                    db.execSQL("ALTER TABLE UserForm ADD COLUMN submissionPermission TEXT NULL")
                    db.execSQL("ALTER TABLE UserForm ADD COLUMN createdAt TEXT NULL")
                }
            }

        private val MIGRATION_3_4 =
            object : Migration(3, 4) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Older forms get an empty teamId, so the team-filtered list queries return
                    // them only when called with an empty team id.
                    db.execSQL("ALTER TABLE UserForm ADD COLUMN teamId TEXT NOT NULL DEFAULT ''")
                }
            }

        /**
         * IF NOT EXISTS keeps this step from failing when the table is already present.
         */
        private val MIGRATION_4_5 =
            object : Migration(4, 5) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS TeamsData (id TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL)",
                    )
                }
            }

        /**
         * No destructive fallback is set, so opening a database whose version has no migration
         * path throws rather than dropping the stored forms.
         */
        fun getDatabase(context: Context): FormDatabase {
            return Instance ?: synchronized(this) {
                // if an instance is not created, create one
                Room.databaseBuilder(
                    context,
                    FormDatabase::class.java,
                    "form_database",
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .build()
                    .also {
                        // save the instance to instance variable
                        Instance = it
                    }
            }
        }
    }
}
