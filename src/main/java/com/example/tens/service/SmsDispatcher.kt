/*
 * Sends one text to a list of contacts through the platform SMS manager, one contact at a time,
 * and returns an outcome for each. The manager is looked up once per call. Each contact then gets
 * a single-part or a multipart send, depending on how the message splits. Between contacts there
 * is a five-second pause, so the call lasts about five seconds per contact after the first.
 */
package com.example.tens.service

import android.content.Context
import android.os.Build
import android.telephony.SmsManager
import com.example.tens.domain.model.Contact
import kotlinx.coroutines.delay

class SmsDispatcher(private val context: Context) {

    /**
     * Sends an SMS to each contact sequentially with a delay between sends.
     * Returns a list of [SendResult] for each contact.
     */
    suspend fun sendToContacts(message: String, contacts: List<Contact>): List<SendResult> {
        // From API 31 the manager comes from the context's system service, and older releases use
        // the deprecated default instance. The !! throws before any contact is tried if that
        // service is absent.
        val smsManager: SmsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }

        val results = mutableListOf<SendResult>()

        contacts.forEachIndexed { index, contact ->
            try {
                val parts = smsManager.divideMessage(message)
                if (parts.size == 1) {
                    smsManager.sendTextMessage(
                        contact.phoneNumber,
                        null,
                        message,
                        null,
                        null
                    )
                } else {
                    smsManager.sendMultipartTextMessage(
                        contact.phoneNumber,
                        null,
                        parts,
                        null,
                        null
                    )
                }
                // Sent and delivery intents are passed as null, so success here only means the
                // send call did not throw.
                results.add(SendResult(contact.name, contact.phoneNumber, true))
            } catch (e: Exception) {
                // Each contact's failure is caught on its own, so later contacts are still tried,
                // and the stored error text is the exception message, which may be null.
                results.add(SendResult(contact.name, contact.phoneNumber, false, e.message))
            }

            // Delay between sends (except after the last one)
            if (index < contacts.lastIndex) {
                // With three contacts this suspends twice, about ten seconds in total, and since
                // it sits outside the try, cancelling the caller ends the loop here.
                delay(5000L)
            }
        }

        return results
    }
}
