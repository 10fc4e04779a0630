/*
 * Holds a group's name and the message text for it.
 */
package com.example.tens.domain.model

data class Group(val name: String, val message: String)
