/*
 * Opens the SQLite file tens.db at version 1 and creates a groups table with a name and a message,
 * and a contacts table tied to groups through group_id.
 */
package com.example.tens.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AppDatabase(context: Context) : SQLiteOpenHelper(context, "tens.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE groups (id INTEGER PRIMARY KEY, name TEXT, message TEXT)")
        db.execSQL("CREATE TABLE contacts (id INTEGER PRIMARY KEY, group_id INTEGER, name TEXT, phone_number TEXT, active INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
