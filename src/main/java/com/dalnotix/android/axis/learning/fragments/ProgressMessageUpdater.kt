/*
 * Switches the sign-off section between a default message and a message with its action button,
 * depending on whether a message is present.
 */
package com.dalnotix.android.axis.learning.fragments

import android.view.View
import app.databinding.SignOffSectionBinding

class ProgressMessageUpdater(
    private val binding: SignOffSectionBinding
) : Function1<String?, Unit> {
    override fun invoke(message: String?) {
        // Null and empty strings both take the default branch, and INVISIBLE keeps the hidden
        // views' layout space.
        if (message.isNullOrEmpty()) {
            binding.defaultMessage.visibility = View.VISIBLE
            binding.messageContainer.visibility = View.INVISIBLE
            binding.secondaryButton.visibility = View.INVISIBLE
            binding.actionButton.visibility = View.INVISIBLE
        } else {
            binding.defaultMessage.visibility = View.INVISIBLE
            binding.messageContainer.visibility = View.VISIBLE
            binding.messageText.text = message
            binding.actionButton.visibility = View.VISIBLE
        }
    }
}
