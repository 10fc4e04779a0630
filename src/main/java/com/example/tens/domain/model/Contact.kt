/*
 * Holds a contact's display name and phone number.
 */
package com.example.tens.domain.model

data class Contact(val name: String, val phoneNumber: String)
