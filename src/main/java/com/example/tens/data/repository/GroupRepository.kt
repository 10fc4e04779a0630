/*
 * Loads a group's name and message by id and rewrites its message, binding both values as query
 * arguments.
 */
package com.example.tens.data.repository

import com.example.tens.data.local.AppDatabase
import com.example.tens.domain.model.Group

class GroupRepository(private val database: AppDatabase) {

    /**
     * Returns null when no row has this id.
     */
    suspend fun getGroupById(id: Long): Group? =
        database.readableDatabase.rawQuery("SELECT name, message FROM groups WHERE id = ?", arrayOf(id.toString()))
            .use { if (it.moveToFirst()) Group(it.getString(0), it.getString(1)) else null }

    suspend fun updateMessage(id: Long, message: String) =
        database.writableDatabase.execSQL("UPDATE groups SET message = ? WHERE id = ?", arrayOf<Any>(message, id))
}
