/*
 * Backs a screen that edits and sends one group's message. It reads the group id from saved
 * navigation state and exposes the group, its contacts, the draft text, a sending flag and the
 * last results as state flows. Sending is handed to SmsDispatcher. Every edit to the draft is
 * written back to the group repository, and the init block fills the draft from the stored group
 * message.
 */
package com.example.tens.ui.message

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.tens.data.repository.ContactRepository
import com.example.tens.data.repository.GroupRepository
import com.example.tens.service.SendResult
import com.example.tens.service.SmsDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MessageViewModel(
    savedStateHandle: SavedStateHandle,
    private val groupRepository: GroupRepository,
    private val contactRepository: ContactRepository,
    private val smsDispatcher: SmsDispatcher
) : ViewModel() {

    /**
     * A missing id falls back to 0, and the repositories are queried with that value.
     */
    val groupId: Long = savedStateHandle.get<Long>("groupId") ?: 0L

    /**
     * The group is fetched when collection starts and stays null until the lookup emits.
     * WhileSubscribed(5000) stops the upstream five seconds after the last collector leaves.
     */
    val group = flow { emit(groupRepository.getGroupById(groupId)) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val contacts = contactRepository.observeContactsByGroup(groupId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _messageText = MutableStateFlow("")
    val messageText = _messageText.asStateFlow()

    private val _sendResults = MutableStateFlow<List<SendResult>?>(null)
    val sendResults = _sendResults.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending = _isSending.asStateFlow()

    init {
        // Load existing message text
        viewModelScope.launch {
            // If no group is found, the draft stays empty.
            groupRepository.getGroupById(groupId)?.let { _messageText.value = it.message }
        }
    }

    fun onMessageChanged(text: String) {
        _messageText.value = text
        viewModelScope.launch {
            // The untrimmed text is what gets saved, while sendSms trims before sending.
            groupRepository.updateMessage(groupId, text)
        }
    }

    fun sendSms() {
        // A blank draft returns at once and leaves any earlier results shown.
        val message = _messageText.value.trim()
        if (message.isBlank()) return
        viewModelScope.launch {
            _isSending.value = true
            // Results are cleared so the UI sees null while sending is true. Active contacts are
            // read once here rather than taken from the contacts flow.
            _sendResults.value = null
            val activeContacts = contactRepository.getActiveContacts(groupId)
            val results = smsDispatcher.sendToContacts(message, activeContacts)
            _sendResults.value = results
            _isSending.value = false
        }
    }

    fun clearResults() {
        _sendResults.value = null
    }
}
