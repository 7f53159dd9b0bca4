/*
 * Drives the trainer sign-off screen shown while a course is being completed, using the
 * activity-scoped CourseDetailViewModel as both data source and completion contract. onCreateView
 * reads the selected course and whether remote sign-off is on, and onViewCreated uses that mode to
 * lay out the screen, fill the steps list and wire listeners. The submit button's enabled state
 * depends on both initials fields being filled in local mode and on the model's internetConnection
 * value in both modes. Submitting calls completeCourse, and the observed courseCompletionState
 * either pops back with the model flagged as completed or shows an error toast.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.TrainerSignOffEvents
import com.dalnotix.android.axis.learning.courseAdapters.CourseSignOffAdapter
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseSignOffViewModelContract
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.SignoffParams
import app.databinding.TrainerSignOffBinding
import java.util.Locale

/**
 * This handles the course signoff step UI
 * created when user tries marking a course as "completed"
 * and trainer signoff is required
 */
class TrainerSignOffFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if it is read
     * outside that window, so listeners must not outlive the view.
     */
    private var _binding: TrainerSignOffBinding? = null
    private val binding get() = _binding!!

    /**
     * Shared with the hosting activity, so completion flags written here stay visible after this
     * fragment is popped.
     */
    private val model: CourseDetailViewModel by activityViewModels()

    /**
     * Assigned from model in onCreateView; every completeCourse call and completion observation
     * goes through this contract type.
     */
    private lateinit var viewModelContract: CourseSignOffViewModelContract

    /**
     * Taken from selectedCourseAssignment with a non-null assertion, so the model must already
     * hold a selected course before this fragment is created.
     */
    private lateinit var course: CourseAssignment

    /**
     * Read once in onCreateView; in remote mode the initials fields are hidden, not checked, and
     * sent as null.
     */
    private var remoteSignOffEnabled = false

    /**
     * check whether both initials has been input
     * if both are present, enable the submit button
     * else, disable the submit button
     */
    private fun areInitialsEntered() {
        // Remote mode skips the initials check entirely, so only connectivity decides the button
        // state.
        if (!remoteSignOffEnabled) {
            // An empty field disables the button and returns early, so connectivity is consulted
            // only when both fields have text.
            if (binding.courseSignOff.initials.signOffName.text.isNullOrEmpty()) {
                binding.courseSignOff.submitButton.enableButton(false)
                return
            } else if (binding.courseSignOff.initials.signOffUserName.text.isNullOrEmpty()) {
                binding.courseSignOff.submitButton.enableButton(false)
                return
            }
        }

        // Enables only when the latest connectivity value is true; the assertion requires
        // internetConnection to already hold a value whenever an edit triggers this check.
        binding.courseSignOff.submitButton.enableButton(model.internetConnection.value!!)
    }

    /**
     * this handles set focus listeners and text change listeners
     * on the edit texts
     */
    private fun handleEditText() {
        // Recomputes the button state after every edit to the name field.
        binding.courseSignOff.initials.signOffName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
                areInitialsEntered()
            }

            override fun beforeTextChanged(
                arg0: CharSequence?,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence?,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

        })
        // b is false when this field loses focus; the event is logged only when focus moves
        // straight to the username field and the name field holds text.
        binding.courseSignOff.initials.signOffName.setOnFocusChangeListener { view: View, b: Boolean ->
            if(!b) {
                if (binding.courseSignOff.initials.signOffUserName.hasFocus()) {
                    //if focus moves to another edittext inside the signoff view
                    //then it has engaged with the trainer sign off feature
                    if ((view as EditText).text.toString().isNotEmpty()) {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                                EventTypes.TRAINER_SIGN_OFF_EVENT,
                                TrainerSignOffEvents.INPUT_TRAINER_NAME.lookupKey
                        )
                    }
                }
            }
        }
        // Mirror of the name listener: it logs the username event when focus moves from a
        // non-empty username field to the name field.
        binding.courseSignOff.initials.signOffUserName.setOnFocusChangeListener { view: View, b: Boolean ->
            if(!b) {
                if (binding.courseSignOff.initials.signOffName.hasFocus()) {
                    //if focus moves to another edittext inside the signoff view
                    //then it has engaged with the trainer sign off feature
                    if ((view as EditText).text.toString().isNotEmpty()) {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                                EventTypes.TRAINER_SIGN_OFF_EVENT,
                                TrainerSignOffEvents.INPUT_TRAINER_USERNAME.lookupKey
                        )
                    }
                }
            }
        }
        // Same recomputation for the username field, so clearing either field disables submit.
        binding.courseSignOff.initials.signOffUserName.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
                areInitialsEntered()
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }
        })
    }

    /**
     * initial submit button click listener
     * this handles the click on submit button of signoff view
     */
    private fun handleSubmitButtonClick() {
        binding.courseSignOff.submitButton.setOnClickListener {
            // In remote mode both values are null; otherwise raw text is sent, which the enable
            // check keeps non-empty in local mode.
            val nameInput = if (remoteSignOffEnabled) null else binding.courseSignOff.initials.signOffName.text.toString()
            val usernameInput = if (remoteSignOffEnabled) null else binding.courseSignOff.initials.signOffUserName.text.toString()
            viewModelContract.completeCourse(SignoffParams(nameInput, usernameInput))
        }
        // Tied to viewLifecycleOwner, so it stops with the view; any state other than LOADING or
        // LOADED is treated as a failure and shows a toast.
        viewModelContract.courseCompletionState.observe(viewLifecycleOwner) {
            if (it == NetworkState.LOADING) {
                binding.progressBar.visibility = View.VISIBLE
            } else if (it == NetworkState.LOADED) {
                // Conversion and submit analytics are sent only for courses that require
                // course-level sign-off, but navigation happens either way.
                if(course.courseLevelSignOffRequired) {
                    DalnotixApplication.get(requireContext()).logAnalyticsEvent(
                            EventTypes.CONVERSION_EVENT,
                            ConversionEvents.COURSE_SIGN_OFF_COMPLETE.lookupKey
                    )
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                            EventTypes.TRAINER_SIGN_OFF_EVENT,
                            TrainerSignOffEvents.SUBMIT_BUTTON.lookupKey
                    );
                }
                binding.progressBar.visibility = View.GONE
                // The flag is set before popping so the previous screen reads the completion from
                // the shared model.
                model.userCompletedCourse = true
                findNavController().popBackStack()
            } else {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(
                    context,
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * this is to handle the toolbar update for TrainerSignOff screen
     * the method in course detail screen is called to get the
     * resources for updating the toolbar
     */
    private fun updateToolBar()
    {
        // The title is chosen by mode, but it is used only on phone layouts.
        val title = if (remoteSignOffEnabled) {
            resources.getString(R.string.course_request_sign_off)
        } else {
            resources.getString(R.string.trainer_sign_off_text)
        }
        // On tablets the activity's parameterless updateToolBar is used instead of the themed
        // colours and title.
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            (activity as CourseDetailActivity?)?.updateToolBar()
        } else {
            activity?.let {
                val activity = it as CourseDetailActivity
                // Colours and the back icon are resolved against the activity theme, so they
                // follow its current styling.
                val toolBarColor = resources.getColor(R.color.neutral_50,activity.theme)
                val navIcon = resources.getDrawable(R.drawable.ic_arrow_back_black, activity.theme)
                val textColor = resources.getColor(R.color.neutral_900,activity.theme)

                activity.updateToolBar(navIcon, toolBarColor, textColor, title)

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the container supplies layout params only.
        _binding = TrainerSignOffBinding.inflate(inflater, container, false)
        (activity as CourseDetailActivity?)?.setLayoutDirection(
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        )
        viewModelContract = model
        // Any null here throws during view creation.
        course = model.selectedCourseAssignment.value!!
        // Fixed for this view's lifetime; a setting change is picked up only when the view is
        // created again.
        remoteSignOffEnabled = OrgUtils.isRemoteTrainerSignoffEnabled(activity)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Remote mode replaces the initials form, acknowledgement text and divider with the remote
        // sign-off view.
        if (remoteSignOffEnabled) {
            binding.courseSignOff.remoteSignOffView.visibility = View.VISIBLE
            binding.courseSignOff.initials.root.visibility = View.GONE
            binding.courseSignOff.acknowledgeText.visibility = View.GONE
            binding.courseSignOff.divider.visibility = View.GONE
        }

        //set the submit button text
        binding.courseSignOff.submitButton.text = resources
            .getString(R.string.submit).uppercase(Locale.getDefault())

        //handle toolbar
        updateToolBar()

        //set adapter
        val adapter = CourseSignOffAdapter()
        binding.courseSignOff.stepsList.adapter = adapter
        val courseDetailUtils = CourseDetailsUtils()
        // The step order depends on the mode, because getSortedSteps receives
        // remoteSignOffEnabled.
        adapter.submitList(courseDetailUtils.getSortedSteps(course.steps, remoteSignOffEnabled))
        //display text for sign off
        val message = resources.getString(
            R.string.acknowledge_message_for_trainer,
            course.title
        )

        // Tablets hide the acknowledgement and divider, and the auto-scroll below is skipped.
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            binding.courseSignOff.acknowledgeText.visibility = View.GONE
            binding.courseSignOff.divider.visibility = View.GONE
        } else {
            // The message embeds the course title and is rendered as HTML.
            binding.courseSignOff.acknowledgeText.text = FormatHtmlString.fromHtml(message)
            //scroll to the bottom once the scroll container is laid out
            binding.courseSignOff.scrollContainer.let {
                // Scrolls immediately only if layout is finished and none is pending; otherwise it
                // waits for the next layout pass, when heights are valid.
                if (ViewCompat.isLaidOut(it) && !it.isLayoutRequested) {
                    binding.courseSignOff.scrollContainer.let { scrollView ->
                        val scrollViewHeight = binding.courseSignOff.scrollContainer.height
                        // A zero height means the container has not been measured, so no scroll is
                        // attempted.
                        if (scrollViewHeight > 0) {
                            val lastChild = scrollView.getChildAt(scrollView.childCount - 1)
                            val bottom = lastChild.bottom + scrollView.paddingBottom
                            // Example: last child bottom 1500 plus padding 20 gives 1520; with
                            // scrollY 0 and height 800, delta is 720, so the view scrolls down 720
                            // px to show the end.
                            val delta = bottom - (scrollView.scrollY + scrollViewHeight)
                            scrollView.smoothScrollBy(0, delta)
                        }
                    }
                } else {
                    // Fires on the next layout of the container, when its measured height becomes
                    // available.
                    it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // Removed first so the scroll runs on only one layout pass, not on
                            // each relayout.
                            view?.removeOnLayoutChangeListener(this)
                            binding.courseSignOff.scrollContainer.let { scrollView ->
                                val scrollViewHeight = binding.courseSignOff.scrollContainer.height
                                if (scrollViewHeight > 0) {
                                    val lastChild =
                                        scrollView.getChildAt(scrollView.childCount - 1)
                                    val bottom = lastChild.bottom + scrollView.paddingBottom
                                    // The same delta formula as the immediate path is used here.
                                    val delta = bottom - (scrollView.scrollY + scrollViewHeight)
                                    scrollView.smoothScrollBy(0, delta)
                                }
                            }
                        }
                    })
                }
            }
        }

        //observe connection to enable/disable button
        val isInternetConnected = model.internetConnection
        // true re-runs the initials check, false disables submit, and null leaves the button as it
        // is.
        isInternetConnected.observe(viewLifecycleOwner) { isNetworkAvailable ->
            if (isNetworkAvailable == true) {
                areInitialsEntered()
            } else if (isNetworkAvailable == false) {
                binding.courseSignOff.submitButton.enableButton(false)
            }
        }
        //add text edit listeners
        handleEditText()
        //add click handlers
        handleSubmitButtonClick()
    }

}
