/*
 * Records one contact's send outcome; error defaults to null.
 */
package com.example.tens.service

data class SendResult(val contactName: String, val phoneNumber: String, val success: Boolean, val error: String? = null)
