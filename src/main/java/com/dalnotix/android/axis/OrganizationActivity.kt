/*
 * Lets the user enter an organization slug, asks OrganizationViewModel to look up the matching
 * Site, and moves to a login screen once the view model publishes that site. onCreate inflates the
 * binding, builds the view model around the site repository taken from ServiceLocator, and
 * observes its streams: alert and not-operational events, a request status that toggles the
 * in-progress state, the resolved site, an operational flag, and a dev-mode flag that reveals an
 * endpoint switcher. Submitting the slug by button or editor action hides the keyboard and calls
 * the view model's getSiteInfo. onResume resets the session and site and may refill the slug from
 * the SUGGESTED_ORGANIZATION extra. A global layout listener tightens margins once on small, dense
 * screens.
 */
package com.dalnotix.android.axis

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.databinding.OrganizationBinding
import com.dalnotix.android.LoginActivity
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.android.axis.login.viewmodel.OrganizationViewModel
import com.dalnotix.android.axis.login.viewmodel.OrganizationViewModelProviderFactory
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.BrowserUtils
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Site

class OrganizationActivity : FragmentActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var model: OrganizationViewModel
    /**
     * Holds the suggested slug from the launching intent, or an empty string when the extra is
     * absent; onResume uses it only when it is not blank.
     */
    private lateinit var defaultOrg: String
    /**
     * Set in onCreate; the binding getter throws if it is read before then.
     */
    private var _binding: OrganizationBinding? = null
    internal val binding: OrganizationBinding get() = _binding!!

    /**
     * Works as a one-shot flag whatever its name says: it starts true and onGlobalLayout sets it
     * false after applying the compact margins, so they are applied at most once per activity
     * instance.
     */
    private var isKeyboardShowing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = OrganizationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast assumes ServiceLocator hands back a SiteRepository for the SITE type; any other
        // type throws ClassCastException here.
        val repository = ServiceLocator.instance(this).
        getRepository(DalnotixRepository.Type.SITE) as SiteRepository
        val viewModelProviderFactory = OrganizationViewModelProviderFactory(repository)
        // ViewModelProvider returns the existing view model after a configuration change, so the
        // factory and its repository are used only when none exists yet.
        model = ViewModelProvider(
                this,
                viewModelProviderFactory
        )[OrganizationViewModel::class.java]



        defaultOrg = intent.getStringExtra(SUGGESTED_ORGANIZATION) ?: ""
        // Registered here and removed in onDestroy; onGlobalLayout then runs on every layout pass
        // of the scroll view's tree.
        binding.organizationScroll.viewTreeObserver.addOnGlobalLayoutListener(this)


        // Shows the view model's message in a dialog that cannot be cancelled and has only a
        // dismiss button, then clears the in-progress state and refocuses the slug field so the
        // user can retry.
        model.handleAlertEvent.observe(this, EventObserver { state ->
            AlertDialog.Builder(
                this,
                R.style.AlertDialogTheme
            )
                .setTitle(null)
                .setMessage(state.stringId!!)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dismiss_button_title, null)
                .show()
            disableInProgress()
        })

        model.handleNotOperationalEvent.observe(this, EventObserver {
            // recreate runs onCreate again with a new binding, which registers every observer
            // afresh.
            this.recreate()
        })

        model.updateSiteResponseState.observe(
                this
        ) { state: SiteResponseState ->
            val status: SiteResponseStatus = state.status
            // Only RUNNING and SUCCESS change the UI; any other status leaves the progress state
            // as it is, and the alert handler above clears it instead.
            when (status) {
                SiteResponseStatus.RUNNING -> setInProgressBar(true)
                SiteResponseStatus.SUCCESS -> setInProgressBar(false)
                else -> {}
            }
        }

        // A resolved site ends this screen; navigateToSiteLogin picks the next activity and calls
        // finish.
        model.site.observe(
                this
        ) { site: Site -> navigateToSiteLogin(site) }

        model.isOperational.observe(
                this
        ) { isOperational ->
            if (!isOperational) {
                // Cannot be cancelled, so the only way out is dismissListener, which also resets
                // the user profile.
                AlertDialog.Builder(
                    this,
                        R.style.AlertDialogTheme
                )
                        .setTitle(null)
                        .setMessage(R.string.auth_error_profile_corrupted)
                        .setCancelable(false)
                        .setPositiveButton(R.string.auth_error_dissmiss, dismissListener)
                        .show()
            }
        }

        val button = binding.getStartedButton
        button.setOnClickListener { v: View -> getSiteInfo(v) }

        val organization = binding.organizationSlug

        // The clear button shows only while the field has text; INVISIBLE rather than GONE keeps
        // its space in the layout.
        organization.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.clearGetStarted.visibility = View.VISIBLE
                } else {
                    binding.clearGetStarted.visibility = View.INVISIBLE
                }
            }
        })

        // Only action id 0 starts a lookup and is consumed by returning true; returning false
        // leaves every other action to the default handling.
        organization.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == 0) {
                getSiteInfo(v)
                true
            } else {
                false
            }
        }

        // Emptying the field also hides this button through the text watcher.
        binding.clearGetStarted.setOnClickListener {
            binding.organizationSlug.setText("")
        }

        model.devModeEnabled.observe(
                this
        ) {
            // Comparing with true treats a null value the same as disabled.
            if (it == true) {
                binding.footerSeparator.visibility = View.VISIBLE
                binding.switchEndpoint.visibility = View.VISIBLE
            } else {
                binding.footerSeparator.visibility = View.GONE
                binding.switchEndpoint.visibility = View.GONE
            }
        }

        binding.switchEndpoint.setOnClickListener { v ->
            val popup = PopupMenu(this, v)
            popup.inflate(R.menu.login_activity_dev)
            popup.setOnMenuItemClickListener { item: MenuItem ->
                val endpoint: Endpoint?
                endpoint = when (item.itemId) {
                    R.id.login_menu_use_stable_api -> {
                        Endpoint.RELEASE_ENDPOINT
                    }
                    R.id.login_menu_use_testing_api -> {
                        Endpoint.TESTING_ENDPOINT
                    }
                    else -> null
                }
                // A menu item other than the two known ids yields null, and no endpoint switch is
                // made.
                endpoint?.let { model.switchEndpoint(it) }
                Toast.makeText(
                    this,
                    "Switched to endpoint " + endpoint!!.apiEndpoint,
                    Toast.LENGTH_LONG
                ).show()
                true
            }
            popup.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.organizationScroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val logoHeight = binding.loginSplashLogo.height
        // Worked example: 200 dp becomes 200 × density px, so it equals 600 only at density 3.0; a
        // root view 1920 px tall at that density meets the condition.
        val mDefaultKeyboardDP = KEYBOARD_HEIGHT

        // Only small screens with the expected density get the compact layout, and only once
        if (binding.organizationScroll.rootView.height <= SMALL_SCREEN_CUTOFF && dpToPx(
                this,
                mDefaultKeyboardDP.toFloat()
            ) == KEYBOARD_HEIGHT_SMALL.toFloat() && isKeyboardShowing
        ) {
            val loginTitleMessage = binding.loginTitleMessage
            // With a 300 px logo the title's top margin becomes 300 - 200 / 2 = 200 px, and the
            // slug field gets a 10 px top margin; these values are raw pixels and are not scaled
            // by density.
            setUpParams(loginTitleMessage, 0, logoHeight - KEYBOARD_HEIGHT / 2, 0, 0)
            val organizationSlug = binding.organizationSlug
            setUpParams(organizationSlug, 0, 0 + SMALL_FOOTER_VERTICAL_PADDING, 0, 0)
            isKeyboardShowing = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any earlier auth session and site every time the screen returns to the
        // foreground, before the field is refilled.
        model.resetAuthSessionAndSite()
        // The suggested slug fills the field only when it is empty, so text the user typed
        // survives a pause and resume.
        if (TextUtils.isEmpty(binding.organizationSlug.text)) {
            if (!defaultOrg.isBlank()) {
                binding.organizationSlug.setText(defaultOrg)
            }
        }

        disableInProgress()
    }

    fun startAboutActivity(view: View?) {
        val aboutActivity = Intent(this, AboutAxisActivity::class.java)
        startActivity(aboutActivity)
    }

    fun viewPrivacyPolicy(view: View?) {
        BrowserUtils.openPrivacyPolicy(this)
    }

    private fun setUpParams(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The cast requires the view's parent to be a ConstraintLayout. Assigning layoutParams
        // back requests a new layout, which fires onGlobalLayout again, and the one-shot flag
        // stops that from repeating.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(left, top, right, bottom)
        view.layoutParams = layoutParams
    }

    private val dismissListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        // Dismissing the corrupted-profile dialog clears the stored profile through the view
        // model.
        model.resetUserProfile()
    }

    private fun disableInProgress() {
        setInProgressBar(false)
        // Moving focus back to the slug field lets the user edit it and submit again.
        binding.organizationSlug.requestFocus()
    }

    private fun dismissKeyboard(windowToken: IBinder) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Converts with the display density, so px = dp × density; for example 200 dp at density 2.0
     * is 400 px.
     */
    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
        )
    }

    private fun getSiteInfo(v: View) {
        // The text is read at submit time and passed on unchanged, even if empty; the view model
        // decides how to handle it.
        val organization = binding.organizationSlug.text.toString()
        dismissKeyboard(
            v.windowToken
        )

        model.getSiteInfo(organization)
    }

    private fun navigateToSiteLogin(site: Site) {
        val intent: Intent
        // TextUtils.isEmpty treats null and "" alike: a site with no identity provider id goes to
        // LoginActivity and any other site to WelcomeActivity. finish removes this screen from the
        // back stack.
        intent = if (TextUtils.isEmpty(site.identityProviderId)) {
            Intent(this, LoginActivity::class.java)
        } else {
            Intent(this, WelcomeActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    private fun setInProgressBar(inProgress: Boolean) {
        val getStartedButton = binding.getStartedButton
        val progress = binding.axisGetStartedProgress
        // While a request runs, the field, the clear button and the start button are disabled, and
        // the button's label is blanked so the spinner shows in its place. Clearing the state
        // restores the label from resources.
        binding.organizationSlug.isEnabled = !inProgress
        binding.clearGetStarted.isEnabled = !inProgress
        if (inProgress) {
            progress.visibility = View.VISIBLE
            getStartedButton.text = ""
            getStartedButton.isEnabled = false
        } else {
            progress.clearAnimation()
            progress.visibility = View.GONE
            getStartedButton.text = getString(R.string.axis_getting_started)
            getStartedButton.isEnabled = true
        }
    }

    companion object {
        /**
         * The public key callers use for the suggested-slug extra; the private constants are the
         * pixel and dp thresholds used only by onGlobalLayout.
         */
        const val SUGGESTED_ORGANIZATION = "suggested_organization"
        private const val KEYBOARD_HEIGHT = 200
        private const val KEYBOARD_HEIGHT_SMALL = 600
        private const val SMALL_FOOTER_VERTICAL_PADDING = 10
        private const val SMALL_SCREEN_CUTOFF = 1920
    }
}
