/*
 * Feedback screen that lets the user send free-text feedback for the FeedbackData passed in the
 * launching Intent. Its layout direction and strings follow the language and direction extras
 * rather than the app's locale. The submit button and the toolbar item are enabled only when the
 * text is non-empty and the connection monitor reports a connection. Both connectivity changes and
 * text edits re-evaluate this. On a successful post it logs a conversion event, returns RESULT_OK
 * and finishes. On failure it shows a toast.
 */
package com.dalnotix.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Toast
import app.databinding.FeedbackBinding
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.utils.IntentExtras
import com.dalnotix.api.FeedbackData
import retrofit2.Call
import retrofit2.Callback
import com.dalnotix.api.NodeResponse
import retrofit2.Response
import java.util.Locale

class FeedbackActivity : LoggedInActivity(){
    private var _binding: FeedbackBinding? = null
    /**
     * Valid only between onCreate and onDestroy. The network callbacks use _binding directly
     * because a response can arrive after onDestroy has cleared it.
     */
    val binding get() = _binding!!
    private lateinit var feedback: FeedbackData
    private lateinit var bundleLanguage : String
    /**
     * Holds the latest connectivity value from the monitor. It starts true until the first update
     * arrives.
     */
    private var documentContentFeedback = true

    private fun finishFromNavigation(view: View?) {
        finish()
    }

    private fun handleMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar item submits with isRating false, which logs SPECIFIC_CONTENT_FEEDBACK.
            // The bottom button passes true, which logs DOCUMENT_CONTENT_FEEDBACK.
            R.id.menu_item_submit -> submitFeedback(false)
        }
        return true
    }

    private fun onSubmitClick(v: View) {
        submitFeedback(true)
    }

    private fun submitFeedback(isRating : Boolean) {
        binding.progressBar.visibility =  View.VISIBLE
        val dalnotixApplication = DalnotixApplication.get(this)
        val accountManager = dalnotixApplication.accountManager
        val feedbackApi = accountManager.feedbackApi
        // Keeps every other field of the passed feedback and replaces only the message with the
        // text as typed, untrimmed.
        val feedbackData = feedback.copy(message = binding.feedbackText.text.toString())
        feedbackApi.postFeedback(feedbackData).enqueue(object : Callback<NodeResponse<Any>> {
            override fun onFailure(call: Call<NodeResponse<Any>>, t: Throwable) {
                _binding?.progressBar?.visibility =  View.GONE
                showSubmitError()
            }

            override fun onResponse(call: Call<NodeResponse<Any>>, response: Response<NodeResponse<Any>>) {
                _binding?.progressBar?.visibility =  View.GONE
                // A non-2xx response is treated like a network failure. It shows the toast and
                // keeps the screen open so the user can retry.
                if (response.isSuccessful) {
                    if(isRating) dalnotixApplication.logAnalyticsEvent(EventTypes.CONVERSION_EVENT,ConversionEvents.DOCUMENT_CONTENT_FEEDBACK.lookupKey)
                    else dalnotixApplication.logAnalyticsEvent(EventTypes.CONVERSION_EVENT,ConversionEvents.SPECIFIC_CONTENT_FEEDBACK.lookupKey)
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                } else
                    showSubmitError()
            }
        })
    }

    private fun applyLocalizedStrings(language : String){
        val app = DalnotixApplication.get(this)
        // Strings come from resources for the requested language, independent of the app's current
        // locale.
        val localizedResources = app.getLocalizedResources(language)
        binding.textDescription.text = localizedResources.getString(R.string.feedback_description)
        binding.feedbackText.hint = localizedResources.getString(R.string.feedback_hint)
        binding.textDescriptionTwo.text = localizedResources.getString(R.string.feedback_note)
        (binding.sendFeedback.contentView as Button).text = localizedResources.getString(R.string.submit)
        binding.feedbackToolbar.title = localizedResources.getString(R.string.feedback)
    }

    fun setSubmitEnabled(enable : Boolean){
        val app = DalnotixApplication.get(this)
        val feedbackSubmit = binding.feedbackToolbar.menu.findItem(R.id.menu_item_submit).apply {
            isEnabled = enable
        }
        // Show the title in the feedback language.
        feedbackSubmit.title = app.getLocalizedResources(bundleLanguage).getString(R.string.submit)

        val btnView = binding.sendFeedback.root
        btnView.isEnabled = enable
        // A disabled button is shown at half opacity.
        btnView.alpha = if(enable) 1F else 0.5F
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            // A tap outside the focused feedback field clears its focus and hides the keyboard.
            // The event is still dispatched normally afterwards.
            if (binding.feedbackText.isFocused) {
                val outRect = Rect()
                binding.feedbackText.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    binding.feedbackText.clearFocus()
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(binding.root.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun showSubmitError(){
        Toast.makeText(this, this.resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
    }

    fun getDocumentContentFeedback(): Boolean = documentContentFeedback

    /**
     * Called by the connectivity observer. The parameter is the current connection state.
     */
    fun setDocumentContentFeedback(isConnected : Boolean){
        documentContentFeedback = isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(resources.getBoolean(R.bool.portrait_only)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Set the direction and language.
        val direction = intent.getIntExtra("com.dalnotix.android.FEEDBACK_DIRECTION", View.LAYOUT_DIRECTION_LTR)
        // Falls back to English when no language extra is given. The layout direction defaults to
        // left-to-right.
        bundleLanguage = intent.getStringExtra("com.dalnotix.android.FEEDBACK_LANGUAGE")?:Locale.ENGLISH.language

        window.decorView.layoutDirection = direction

        // Show basic UI.
        _binding = FeedbackBinding.inflate(layoutInflater)
        // Strings are applied after inflation and before the view is attached.
        applyLocalizedStrings(bundleLanguage)
        setContentView(binding.root)
        //extract feedback
        feedback = IntentExtras.getExtra(intent, "com.dalnotix.android.FEEDBACK_EXTRA", FeedbackData::class.java)!!

        // Keep the keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        binding.feedbackToolbar.setNavigationOnClickListener {
            finishFromNavigation(it)
        }

        binding.feedbackToolbar.inflateMenu(R.menu.feedback_submit)
        binding.feedbackToolbar.setOnMenuItemClickListener {
            handleMenuItemClick(it)
        }

        val highlightedText = feedback.selection
        highlightedText?.let {
            binding.highlightedText.text = it
            binding.highlightedText.visibility = View.VISIBLE
        }

        val connectionObserver = ConnectionStateMonitor(this)
        connectionObserver.observe( this, androidx.lifecycle.Observer<Boolean> {
            // On each connectivity change, submit is enabled only when online and the field holds
            // any text, spaces included. The no-internet banner shows while offline.
            setDocumentContentFeedback(it!!)
            val validText = (binding.feedbackText.text?.isNotEmpty() ?: false) && it
            setSubmitEnabled(validText)
            binding.noInternetCourseDetail.root.visibility = if(it) View.GONE else View.VISIBLE
        })

        binding.feedbackText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // The text watcher trims first, so "   " counts as empty and keeps submit
                // disabled. Submit also needs the stored connectivity value to be true.
                val validText = editable?.trim()?.isNotEmpty() ?: false
                setSubmitEnabled(validText && getDocumentContentFeedback())
            }
        })

        binding.sendFeedback.root.setOnClickListener {
            onSubmitClick(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the app's preferred locale after this screen, which may have loaded resources
        // in another language.
        DalnotixApplication.get(this).applyPreferredLocale()
        _binding = null
    }
}
