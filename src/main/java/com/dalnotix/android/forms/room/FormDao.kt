/*
 * Declares the Room queries over the UserForm and TeamsData tables that FormDatabase implements.
 * Single-form lookups filter by user, form and submission ids and return at most one row. List
 * queries for one user, form type and team come back as Flows ordered by savedTime, newest first,
 * so collectors get a new list whenever the table changes. Both inserts replace any row with the
 * same primary key.
 */
package com.dalnotix.android.forms.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalnotix.android.forms.api.FormType
import kotlinx.coroutines.flow.Flow

@Dao
interface FormDao {
    @Query(
        value = "SELECT * from UserForm WHERE formId = :formId and userId = :userId LIMIT 1",
    )
    fun getUserAssignedForm(
        userId: String,
        formId: String,
        formType: FormType = FormType.NEW,
    ): UserForm?

    @Query(
        value = "SELECT * from UserForm WHERE formId = :formId and userId = :userId and submissionId = :submissionId LIMIT 1",
    )
    /**
     * Because this returns a Flow, the collector gets the matching form again after each change to
     * UserForm, and null while no row matches.
     */
    fun getSelectedForm(
        userId: String,
        formId: String,
        submissionId: String,
    ): Flow<UserForm?>

    /**
     * REPLACE overwrites the row with the same id, and the returned Long is the row id, so a form
     * built with id 0 learns its generated id here.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(userForm: UserForm): Long

    @Query(
        value = """SELECT * FROM UserForm 
            where userId = :userId 
            and formType = :formType
            and teamId = :teamId
            ORDER by savedTime desc""",
    )
    /**
     * savedTime is a String column, so the descending order is text order.
     */
    fun loadUserActiveForms(
        userId: String,
        formType: FormType,
        teamId: String,
    ): Flow<List<UserForm>>

    @Query(
        value = """SELECT * FROM UserForm 
            where userId = :userId
            and formType = :formType
            and teamId = :teamId   
            ORDER by savedTime desc """,
    )
    fun loadUserSavedForms(
        userId: String,
        teamId: String,
        formType: FormType = FormType.STARTED,
    ): Flow<List<UserForm>>

    @Query(
        value = """SELECT * FROM UserForm 
            where userId = :userId
              and formId = :formId 
              and id = :id
              and submissionId = :submissionId LIMIT 1""",
    )
    suspend fun getUserForm(
        userId: String,
        formId: String,
        id: Long,
        submissionId: String?,
    ): UserForm?

    @Query("Delete from UserForm where id = :id")
    suspend fun deleteForm(id: Long)

    /**
     * Clears every saved form but leaves TeamsData untouched.
     */
    @Query("DELETE FROM UserForm")
    suspend fun deleteAllForms()

    /**
     * Teams whose id is already stored are overwritten, so inserting a fetched list again
     * refreshes names without creating duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTeams(teams: List<TeamsData>)

    @Query("Select * from TeamsData ")
    fun getAllTeams(): Flow<List<TeamsData>>
}
