/*
 * Builds and runs the supervisor step of a course-assignment flow, showing the supervisors picked
 * so far and moving the user to search or to review. Supervisor state lives in the activity-scoped
 * SharedAssignAssigneesViewModel, so it outlives trips to the search screen and back. When the
 * view is created, the list is first seeded from checkedSupervisorListLiveData when that holds a
 * value. After that, each non-null selectedSupervisor emission is added to the shared lists, and a
 * fresh snapshot is pushed to the controller's adapter. Both navigation actions call
 * cleanSupervisorUserShared first, and the continue button's enabled state follows
 * AssignCourseViewModel.internetConnection.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.AddAssigneesBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignAssigneesController
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.s9object.User

class FragmentAddSupervisors : Fragment() {
    val args: FragmentAddSupervisorsArgs by navArgs()
    /**
     * Scoped to the activity, so picks made on the search screen reach this fragment.
     */
    private val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    private val viewModel: AssignCourseViewModel by activityViewModels()

    private var model: AssignAssigneesViewModel? = null
    private lateinit var controller: AssignAssigneesController
    private var _binding: AddAssigneesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = AddAssigneesBinding.inflate(inflater, container, false)
        // The first two step indicators get the success_300 tint.
        binding.bannerSearch.stepOne.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.success_300,
                ),
            )
        binding.bannerSearch.stepTwo.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.success_300,
                ),
            )
        binding.addAssigneesLabel.text = getString(R.string.add_supervisors)
        binding.continueButton.enableButton(true)
        // Pull-to-refresh is turned off on this screen.
        binding.assigneesRefresh.isEnabled = false

        val newView = binding.rootContainer

        // Attach the top of the list to the bottom of the label
        val set = ConstraintSet()
        set.clone(newView)
        set.connect(
            binding.assigneesRecycler.id,
            ConstraintSet.TOP,
            binding.addAssigneesLabel.id,
            ConstraintSet.BOTTOM,
        )
        set.applyTo(newView)

        // The cast throws if another activity hosts this fragment; the activity is the
        // controller's listener.
        val activity = requireActivity() as AssignCourseActivity

        controller = AssignAssigneesController(listener = activity)

        val features = OrgFeaturesLiveData.get(requireContext().applicationContext)
        val repository = ServiceLocator.instance(requireContext()).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
        val factory = AssignAssigneesViewModelFactory(
            features,
            repository,
        )

        // Scoped to this fragment, unlike the two activity-scoped models above.
        model = ViewModelProvider(this, factory).get(AssignAssigneesViewModel::class.java)

        // Passes 3 and 4 as the format arguments of the step-progress string.
        val stepTitle = getString(R.string.assign_course_step_progress, 3, 4)

        binding.bannerSearch.progressStepNumber.text = AssignStepsUtils.styleText(stepTitle)
        binding.bannerSearch.contentSteps.visibility = View.VISIBLE
        binding.teamLayout.visibility = View.GONE

        // Opens search in supervisor mode with empty member lists.
        binding.bannerSearch.searchBanner.setOnClickListener {
            modelShared.cleanSupervisorUserShared()

            findNavController().navigate(
                FragmentAddSupervisorsDirections.actionAddSupervisorsToAssignAssigneesSearch(
                    MemberList(
                        arrayOf(),
                    ),
                    role = SearchAssigneesAdapter.SUPERVISOR_ROLE,
                    assignAssigneeListComplete = CompleteMemberList(
                        arrayOf(),
                    ),
                ),
            )
        }

        // Forwards the course list and assignee list from the nav args, an empty array, and a
        // snapshot of the checked supervisors.
        binding.continueButton.setOnClickListener {
            modelShared.cleanSupervisorUserShared()

            findNavController().navigate(
                FragmentAddSupervisorsDirections.actionAddSupervisorsToReviewCourse(
                    args.assignCourseList,
                    arrayOf(),
                    args.assignUserMemberList,
                    modelShared.checkedSupervisorList.toTypedArray()),
            )
        }

        binding.assigneesRecycler.adapter = controller.adapter
        // Any non-null value, even an empty list, takes this branch and then calls
        // isReadFromEditSupervisors(false); only a null value falls through to showing the current
        // supervisorList.
        modelShared.checkedSupervisorListLiveData.value?.let { supervisors ->
            supervisors.forEach {
                modelShared.addSupervisorToMarkList(it)
                modelShared.addToSupervisorList(it)
            }
            // toList() hands the controller a new list rather than the live collection.
            updateSupervisorList(modelShared.supervisorList.toList())
            modelShared.isReadFromEditSupervisors(false)
        } ?: updateSupervisorList(modelShared.supervisorList.toList())

        // A null selection posts false to reloadList and leaves the list alone; otherwise the user
        // is added to both lists and the list is redrawn.
        modelShared.selectedSupervisor.observe(viewLifecycleOwner) {
            if (it == null) {
                modelShared.reloadList.postValue(false)
            } else {
                modelShared.addSupervisorToMarkList(it)
                modelShared.addToSupervisorList(it)
                updateSupervisorList(modelShared.supervisorList.toList())
            }
        }

        viewModel.internetConnection.observe(
            viewLifecycleOwner,
        ) {
            // Only true or false changes the button, so a null value keeps the last state.
            if (it == true) {
                binding.continueButton.enableButton(true)
            } else if (it == false) {
                binding.continueButton.enableButton(false)
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // These steps must run before _binding is cleared, because the binding getter throws
        // afterwards.
        binding.assigneesRecycler.adapter = null
        modelShared.cleanSupervisorUserShared()
        _binding = null
    }

    /**
     * Passes null as the first argument and flags the rows as supervisors.
     */
    private fun updateSupervisorList(list: kotlin.collections.List<User>) {
        controller.setData(null, userList = list, isSupervisor = true)
    }
}
