/*
 * Shows a course's acknowledgement screen to the trainee, using the selected course assignment
 * from the view model that the fragment shares with its activity. The screen fills a sorted step
 * list and a message, then scrolls to the bottom. The submit button either moves on to trainer
 * sign-off, when the course needs course-level sign-off, or asks the view model to complete the
 * course. Completion progress comes back through courseCompletionState, and connectivity from
 * internetConnection enables or disables the button. Because the view model is activity-scoped,
 * flags such as navigatingFromCourseDetailsToTrainerSignOff and userCompletedCourse persist across
 * screens and view re-creation.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.databinding.CourseSignOffBinding
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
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
import java.util.Locale

class CourseSignOffFragment : Fragment() {

    private var _binding: CourseSignOffBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so it is the same instance that CourseDetailActivity and its other
     * fragments use.
     */
    private val model: CourseDetailViewModel by activityViewModels()

    /**
     * Points at the same object as model, seen through the contract; it is assigned in
     * onCreateView, so setValuesToViews can only run after that.
     */
    private lateinit var viewModelContract: CourseSignOffViewModelContract

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var course: CourseAssignment

    private var remoteSignOffEnabled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CourseSignOffBinding.inflate(inflater, container, false)
        viewModelContract = model
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so it does not hold on to the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val locale = Locale.getDefault()

        val direction = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
        (activity as CourseDetailActivity?)?.setLayoutDirection(direction)

        remoteSignOffEnabled = OrgUtils.isRemoteTrainerSignoffEnabled(activity)

        // Throws if no course has been selected in the shared view model.
        course = model.selectedCourseAssignment.value!!

        if (course.courseLevelSignOffRequired) {

            // This is a one-shot flag: the start events are logged only on the first arrival from
            // course details, and clearing it stops a re-created view from logging them again.
            if (model.navigatingFromCourseDetailsToTrainerSignOff) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.TRAINER_SIGN_OFF_EVENT,
                    TrainerSignOffEvents.SCREEN_NAME.lookupKey
                )
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.TRAINER_SIGN_OFF_EVENT,
                    TrainerSignOffEvents.START_TRAINER_SIGN_OFF.lookupKey,
                    course.title
                )
                model.navigatingFromCourseDetailsToTrainerSignOff = false
            }

            // The callback is tied to viewLifecycleOwner, so it is removed with the view; because
            // it is created enabled, it replaces the default back handling with logging the exit
            // and then navigating up.
            activity?.onBackPressedDispatcher?.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                            EventTypes.TRAINER_SIGN_OFF_EVENT,
                            TrainerSignOffEvents.EXIT_TRAINER_SIGN_OFF.lookupKey,
                            course.title
                        )
                        findNavController().navigateUp()
                    }
                }
            )
        }

        setValuesToViews()
    }

    private fun setValuesToViews() {

        binding.courseSignOff.initials.root.visibility = View.GONE

        binding.courseSignOff.submitButton.text = resources.getString(R.string.acknowledge)

        // Tablets keep the default toolbar, while phones get an explicit background, title colour
        // and back arrow.
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            (activity as CourseDetailActivity?)?.updateToolBar()
        } else {
            activity?.let {
                val courseDetailActivity = it as CourseDetailActivity
                val backgroundColor = resources.getColor(R.color.neutral_50, courseDetailActivity.theme)
                val navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back_black, courseDetailActivity.theme)
                val titleColor = resources.getColor(R.color.neutral_900, courseDetailActivity.theme)
                courseDetailActivity.updateToolBar(navigationIcon!!, backgroundColor, titleColor)
            }
        }

        val listAdapter = CourseSignOffAdapter()
        binding.courseSignOff.stepsList.adapter = listAdapter

        listAdapter.submitList(CourseDetailsUtils().getSortedSteps(course.steps, remoteSignOffEnabled))

        val userMsgOnFinishOfCourse = resources.getString(R.string.acknowledge_message_for_trainee, course.title)
        binding.courseSignOff.acknowledgeText.text = FormatHtmlString.fromHtml(userMsgOnFinishOfCourse)

        // Scroll to the bottom of the content once the scroll container has been laid out
        binding.courseSignOff.scrollContainer.apply {
            // Before the first layout, or while a new one is pending, heights are not final, so
            // the scroll waits for the next layout pass; the listener removes itself so it scrolls
            // only once.
            if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v!!.removeOnLayoutChangeListener(this)
                        binding.courseSignOff.scrollContainer.apply {
                            val myHeight = binding.courseSignOff.scrollContainer.height
                            if (myHeight > 0) {
                                // Scroll distance is content end minus viewport minus current
                                // offset: last child bottom 1500, padding 20, height 800 and
                                // scrollY 0 give a scroll of 720, which reaches the end; a height
                                // of 0 skips the scroll.
                                val childHeight = getChildAt(childCount - 1).bottom + paddingBottom
                                smoothScrollBy(0, childHeight - myHeight - scrollY)
                            }
                        }
                    }
                })
            } else {
                val myHeight = binding.courseSignOff.scrollContainer.height
                if (myHeight > 0) {
                    val childHeight = getChildAt(childCount - 1).bottom + paddingBottom
                    smoothScrollBy(0, childHeight - myHeight - scrollY)
                }
            }
        }

        binding.courseSignOff.submitButton.setOnClickListener {
            if (course.courseLevelSignOffRequired) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.TRAINER_SIGN_OFF_EVENT,
                    TrainerSignOffEvents.ACKNOWLEDGE_BUTTON.lookupKey
                )
                val navDirections = CourseSignOffFragmentDirections.courseSignOffToTrainerSignOff()
                findNavController().navigate(navDirections)
            } else {
                // Completes with no trainer data; the result arrives through the
                // courseCompletionState observer below.
                viewModelContract.completeCourse(SignoffParams(null, null))
            }
        }

        // Any state other than LOADING or LOADED is treated as a failure and shows a toast.
        viewModelContract.courseCompletionState.observe(viewLifecycleOwner) { networkState ->
            if (networkState == NetworkState.LOADING) {
                binding.progressBar.visibility = View.VISIBLE
            } else if (networkState == NetworkState.LOADED) {
                binding.progressBar.visibility = View.GONE
                // The flag survives view re-creation, so the check below navigates straight back
                // up if this screen is shown again.
                model.userCompletedCourse = true
                findNavController().navigateUp()
            } else {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(
                    context,
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        if (model.userCompletedCourse) {
            findNavController().navigateUp()
        }

        // A null value leaves the button in whatever state it already has.
        model.internetConnection.observe(viewLifecycleOwner) { connected ->
            when (connected) {
                true -> binding.courseSignOff.submitButton.enableButton(true)
                false -> binding.courseSignOff.submitButton.enableButton(false)
                null -> {}
            }
        }
    }
}
