/*
 * Runs MessageActivity under Robolectric against a database seeded with one group, then checks
 * loading, saving edits, delayed sending and clearing results. An SMS binder service is installed
 * first so that sends can reach the SmsManager shadow.
 */
package com.example.tens.ui.message

import android.content.Intent
import android.database.DatabaseUtils.stringForQuery
import android.telephony.SmsManager
import android.view.ViewGroup
import android.widget.TextView
import com.example.tens.data.local.AppDatabase
import installSmsService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Test
    fun editsAndSendsTheGroupMessage() {
        installSmsService()
        val database = AppDatabase(getApplication()).writableDatabase
        database.execSQL("INSERT INTO groups VALUES (7, 'Family', 'Hi')")
        // Group 7 gets Ann and Ed active, Bob inactive, and Di active with an empty number; Cy
        // belongs to group 8.
        database.execSQL("INSERT INTO contacts VALUES (1, 7, 'Ann', '1', 1), (2, 7, 'Bob', '2', 0), (3, 8, 'Cy', '3', 1), (4, 7, 'Di', '', 1), (5, 7, 'Ed', '5', 1)")
        val activity = Robolectric.buildActivity(MessageActivity::class.java, Intent().putExtra("groupId", 7L)).setup().get()
        val views = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val (contacts, message, send, results) = List(4) { views.getChildAt(it) as TextView }
        idleMainLooper()
        // The contact list shows every group 7 contact, inactive Bob included, but not Cy.
        assertEquals("Family Hi Ann 1\nBob 2\nDi \nEd 5", "${activity.title} ${message.text} ${contacts.text}")
        message.setText(" ")
        send.performClick()
        val text = "x".repeat(200)
        message.setText(" $text ")
        idleMainLooper()
        // Edits are saved with their surrounding spaces.
        assertEquals(" $text ", stringForQuery(database, "SELECT message FROM groups", null))
        send.performClick()
        // The results stay empty until 10000 ms of looper time have passed.
        idleMainLooper(9999, MILLISECONDS)
        assertEquals("", "${results.text}")
        idleMainLooper(1, MILLISECONDS)
        // Inactive Bob gets no attempt, and Di's empty number fails.
        assertEquals("Ann: sent\nDi: Invalid destinationAddress\nEd: sent", "${results.text}")
        val sms = shadowOf(getApplication().getSystemService(SmsManager::class.java))
        assertNull(sms.lastSentTextMessageParams)
        // The send trims the spaces and splits the 200 characters into one multipart message of
        // 153 and 47.
        assertEquals(listOf(text.take(153), text.drop(153)), sms.lastSentMultipartTextMessageParams.parts)
        results.performClick()
        idleMainLooper()
        assertEquals("", "${results.text}")
    }
}
