/*
 * Builds the assessment step screen as a Compose view from the step in the navigation args. It
 * uses two view models: a fragment-scoped CourseDetailViewModel, seen through
 * StepViewModelContract and built from the activity model's selected course assignment, and an
 * InkdocTocViewModel seeded with the step inkdoc's bundle history id. onCreateView must assign
 * viewModelContract before the composition or exhibitUrl reads it. The composition collects
 * connectivity, web-view visibility, the selected exhibit and completion state, and passes them
 * with callbacks into DisplayAssessmentStepUi. Button callbacks call back into the contract, and
 * its LiveData then drives recomposition.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.LocalConnectivityAppState
import com.dalnotix.android.LinkActivity
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.fragments.views.DisplayAssessmentStepUi
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.InkdocTocViewModel
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.rememberConnectivityAppState
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.home.getInkdocLinkUrlData
import com.dalnotix.android.utils.ScreenLayoutUtils
import theme.AppTheme

/**
 * The assessment step of a course (course_detail_to_assessment_step): shows the assessment, opens
 * the inkdoc that holds it in the step's web view, and marks the step complete. Set up like
 * [InkdocStepFragment], with the activity's [CourseDetailViewModel].
 */
class AssessmentStepFragment : Fragment() {

    /**
     * Supplies assessmentStep, which is read by tocModel's extras, onCreateView and exhibitUrl.
     */
    private val args: AssessmentStepFragmentArgs by navArgs()
    /**
     * This is the activity-scoped instance, and it is used here only for selectedCourseAssignment.
     * That value must already be set when the view is created, or the !! in onCreateView throws.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    /**
     * A separate, fragment-scoped CourseDetailViewModel, typed as the step contract. It is set in
     * onCreateView, and reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModelContract: StepViewModelContract

    /**
     * Created on first access. The extras put bundleHistoryId under DEFAULT_ARGS_KEY, where a
     * SavedStateHandle reads its default arguments. The id is null when the step has no inkdoc.
     */
    private val tocModel: InkdocTocViewModel by viewModels(
        extrasProducer = {
            MutableCreationExtras(defaultViewModelCreationExtras).apply {
                set(DEFAULT_ARGS_KEY, bundleOf("bundleHistoryId" to args.assessmentStep.inkDoc?.bundleHistoryId))
            }
        },
        factoryProducer = { InkdocTocViewModel.Factory }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The same step object feeds the toolbar title and every parameter of the UI below.
        val step = args.assessmentStep
        // ViewModelProvider returns any existing instance for this fragment, so the factory and
        // its arguments are used only on first creation.
        viewModelContract = ViewModelProvider(
            this,
            CourseDetailViewModelProviderFactory(
                model.selectedCourseAssignment.value!!,
                ServiceLocator.instance(requireContext())
                    .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository,
                orgFeaturesLiveData = OrgFeaturesLiveData.get(requireActivity().applicationContext)
            )
        )[CourseDetailViewModel::class.java]
        (activity as? CourseDetailActivity)?.updateToolBar(title = step.title)
        // The whole UI is a ComposeView; no layout is inflated.
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle owner is destroyed, tying it to
            // the fragment's view rather than to window detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // remember keeps one connectivity state across recompositions of this content.
                val connectivityAppState = rememberConnectivityAppState(DalnotixApplication.get(context).networkMonitor)
                // Collection pauses while the view's lifecycle is below STARTED.
                val online by connectivityAppState.isOnline().collectAsStateWithLifecycle()
                // The web view starts hidden (true) until the contract emits. The Open button
                // passes false to shouldHideInkdocWebView.
                val hideWebView by viewModelContract.hideInkdocWebView.observeAsState(true)
                val selectedExhibit by viewModelContract.selectedExhibitId.observeAsState(null)
                // Null until the contract reports a completion state.
                val stepCompletionState by viewModelContract.stepCompletionState.observeAsState(null)
                // Null when the step has no inkdoc or no url. The chapter id passed to tocModel is
                // then null too.
                val urlData = step.inkDoc?.url?.toUri()?.pathSegments?.getInkdocLinkUrlData()
                // This call runs again on each recomposition of this block, and its LiveData's
                // latest value becomes inkdocData.
                val inkdocData by tocModel.getMyCoursesInkdocStepViewData(urlData?.chapterId).observeAsState()
                // The step buttons read the connectivity state from LocalConnectivityAppState.
                AppTheme { CompositionLocalProvider(LocalConnectivityAppState provides connectivityAppState) {
                    // stepsCount is empty when the host isn't a CourseDetailActivity. Mark
                    // complete sends an empty extras map, and is enabled only when gatedResult is
                    // exactly true, so a null gatedStepCompletion disables it. Once the step
                    // completes, onStepCompletion goes back through the activity's back
                    // dispatcher.
                    DisplayAssessmentStepUi(
                        isPhone = !ScreenLayoutUtils.isTabletLayout(context),
                        hideWebView = hideWebView,
                        assessmentStep = step,
                        deviceConnected = online,
                        stepsCount = (activity as? CourseDetailActivity)?.getStepCount(step)?.toString().orEmpty(),
                        onOpenButtonClicked = { viewModelContract.shouldHideInkdocWebView(false) },
                        onMarkCompleteButtonClicked = {
                            viewModelContract.completeStep(step.assignedCourseId, step.assignedCourseStepId, hashMapOf())
                        },
                        data = urlData,
                        inkdocData = inkdocData,
                        inkdocUrl = step.inkDoc?.url.orEmpty(),
                        getCookieForUrl = { tocModel.cookieForUrl(it).orEmpty() },
                        scrollState = rememberScrollState(),
                        setSelectedExhibitId = viewModelContract::setSelectedExhibitId,
                        selectedExhibitId = selectedExhibit,
                        getExhibitUrl = ::exhibitUrl,
                        viewExternalLink = { url ->
                            startActivity(Intent(requireContext(), LinkActivity::class.java)
                                .putExtra("com.dalnotix.android.DISPLAY_URL", url))
                        },
                        inkdocExists = tocModel.inkdocExistsInLibrary(step.inkDoc?.bundleHistoryId.orEmpty()),
                        stepCompletionState = stepCompletionState,
                        onStepCompletion = { (activity as? CourseDetailActivity)?.onBackPressedDispatcher?.onBackPressed() },
                        markCompleteButtonEnabled = step.gatedStepCompletion?.gatedResult == true,
                        onShowCustomView = {},
                    )
                } }
            }
        }
    }

    /**
     * Resolves the exhibit within this step's inkdoc bundle; with no inkdoc, an empty id is
     * passed.
     */
    private fun exhibitUrl(exhibitId: String): String =
        viewModelContract.getExhibitUrl(exhibitId, args.assessmentStep.inkDoc?.bundleHistoryId.orEmpty())
}
