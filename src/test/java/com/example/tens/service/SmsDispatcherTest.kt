package com.example.tens.service

import com.example.tens.domain.model.Contact
import installSmsService
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class SmsDispatcherTest {

    @Test
    fun sendsToEachContactInOrderFiveSecondsApart() {
        installSmsService()
        var results: List<SendResult>? = null
        val contacts = listOf(Contact("A", "1"), Contact("B", ""), Contact("C", "3"))
        MainScope().launch { results = SmsDispatcher(getApplication()).sendToContacts("x".repeat(200), contacts) }
        idleMainLooper(9999, MILLISECONDS)
        assertNull(results)
        idleMainLooper(1, MILLISECONDS)
        val sms = shadowOf(getApplication().getSystemService(android.telephony.SmsManager::class.java))
        assertEquals("3", sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertEquals(listOf(SendResult("A", "1", true), SendResult("B", "", false, "Invalid destinationAddress"), SendResult("C", "3", true)), results)
    }
}
