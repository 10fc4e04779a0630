/*
 * Reads one group's contacts as name and phone pairs, ordered by id: all of them through a flow
 * that emits once, or only the rows whose active column is 1.
 */
package com.example.tens.data.repository

import com.example.tens.data.local.AppDatabase
import com.example.tens.domain.model.Contact
import kotlinx.coroutines.flow.flow

class ContactRepository(private val database: AppDatabase) {

    fun observeContactsByGroup(groupId: Long) = flow { emit(query(groupId, "")) }

    suspend fun getActiveContacts(groupId: Long) = query(groupId, " AND active = 1")

    /**
     * Builds one list element per cursor row and advances the cursor before each read.
     */
    private fun query(groupId: Long, filter: String) = database.readableDatabase.rawQuery(
        "SELECT name, phone_number FROM contacts WHERE group_id = ?$filter ORDER BY id", arrayOf(groupId.toString())
    ).use { c -> List(c.count) { c.moveToNext(); Contact(c.getString(0), c.getString(1)) } }
}
