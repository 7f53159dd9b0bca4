package com.dalnotix.android.axis.learning.fragments

import android.view.View
import app.databinding.SignOffSectionBinding

class ProgressMessageUpdater(
    private val binding: SignOffSectionBinding
) : Function1<String?, Unit> {
    /**
     * Null and empty messages both count as no message.
     */
    override fun invoke(message: String?) {
        if (message.isNullOrEmpty()) {
            binding.progressSection.defaultMessage.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the section's layout space reserved.
            binding.progressSection.messageContainer.visibility = View.INVISIBLE
            binding.progressSection.secondaryButton.visibility = View.INVISIBLE
            binding.progressSection.actionButton.visibility = View.INVISIBLE
        } else {
            // secondaryButton is left as it was in this branch.
            binding.progressSection.defaultMessage.visibility = View.INVISIBLE
            binding.progressSection.messageContainer.visibility = View.VISIBLE
            binding.progressSection.messageText.text = message
            binding.progressSection.actionButton.visibility = View.VISIBLE
        }
    }
}
