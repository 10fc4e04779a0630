/*
 * Builds a screen for editing and sending one group's message, wiring views by hand to a
 * MessageViewModel. The group id comes from the intent extra, and the view model gets both
 * repositories and an SmsDispatcher over one database. Edits, send taps and taps on the results
 * view go to the view model. Coroutines on a main-thread scope collect its state streams back into
 * the title, the contact list, the edit box, the button and the results. The scope is cancelled in
 * onDestroy, which ends those collectors.
 */
package com.example.tens.ui.message

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import com.example.tens.data.local.AppDatabase
import com.example.tens.data.repository.ContactRepository
import com.example.tens.data.repository.GroupRepository
import com.example.tens.service.SmsDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MessageActivity : Activity() {

    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val database = AppDatabase(this)
        // A missing groupId extra falls back to 0.
        val viewModel = MessageViewModel(
            SavedStateHandle(mapOf("groupId" to intent.getLongExtra("groupId", 0L))),
            GroupRepository(database), ContactRepository(database), SmsDispatcher(this)
        )
        val contacts = TextView(this)
        val message = EditText(this)
        val send = Button(this).apply { text = "Send"; setOnClickListener { viewModel.sendSms() } }
        val results = TextView(this).apply { setOnClickListener { viewModel.clearResults() } }
        message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Forwards only text that differs from the view model's value, so the box being
                // set by the messageText collector does not loop back as a new edit.
                if ("$s" != viewModel.messageText.value) viewModel.onMessageChanged("$s")
            }
        })
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(contacts, message, send, results).forEach(::addView)
        })
        scope.launch { viewModel.group.collect { title = it?.name } }
        scope.launch { viewModel.contacts.collect { contacts.text = it.joinToString("\n") { c -> "${c.name} ${c.phoneNumber}" } } }
        scope.launch { viewModel.messageText.collect { if (it != message.text.toString()) message.setText(it) } }
        scope.launch { viewModel.isSending.collect { send.isEnabled = !it } }
        scope.launch {
            viewModel.sendResults.collect {
                // A null result list leaves the view empty.
                results.text = it?.joinToString("\n") { r -> "${r.contactName}: ${if (r.success) "sent" else r.error}" }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
