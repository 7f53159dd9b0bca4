/*
 * Lets the user review the supervisors checked in the shared SharedAssignAssigneesViewModel,
 * remove them by swiping, open a search to add more, and save the list to the review screen.
 * onCreateView wires everything. An observer on checkedSupervisorListLiveData copies the list into
 * supervisorList and updates the count label. A second observer on selectedSupervisor adds a
 * picked user to the mark list. Swipes and picks flag the list as edited, and
 * updateAssigneesListVisibility reads that flag to show or hide the save button.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentEditSupervisorsBinding
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignAssigneesEditController
import com.dalnotix.android.axis.learning.ui.LearningPathwaysItemTouchHelperCallback
import com.dalnotix.android.axis.learning.utils.CompleteMemberList
import com.dalnotix.android.axis.learning.utils.MemberList
import com.dalnotix.s9object.User

class FragmentEditSupervisors : Fragment() {
    /**
     * Scoped to the activity, so the checked and selected supervisor state outlives this
     * fragment's view and is shared with the search screen it navigates to.
     */
    internal val modelShared: SharedAssignAssigneesViewModel by activityViewModels()
    private lateinit var controller: AssignAssigneesEditController
    /**
     * Local copy of the last non-empty checked list. Swipe positions index into it, so it must
     * stay in the same order as the adapter's data.
     */
    var supervisorList:MutableList<User> = mutableListOf()
    val args: FragmentEditAssigneesArgs by navArgs()

    private var _binding: FragmentEditSupervisorsBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView. After _binding is set to null, this
     * throws.
     */
    private val binding get() = _binding!!

    /**
     * True when checkedSupervisorList is null or empty, not when it holds items.
     */
    private val isLoadedFromListSaved: Boolean
        get() {
            return modelShared.checkedSupervisorList.isNullOrEmpty()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEditSupervisorsBinding.inflate(inflater, container, false)

        controller =
            AssignAssigneesEditController(activity as AssignCourseActivity)

        binding.searchBanner.contentSteps.visibility = View.GONE

        binding.recyclerViewAddSupervisor.adapter = controller.adapter

        updateAssigneesListVisibility()

        // Requires checkedSupervisorListLiveData to hold a value, since the !! throws on null.
        if(isLoadedFromListSaved){
            modelShared.updateEditSupervisorList(modelShared.checkedSupervisorListLiveData.value!!.toMutableList())
        }

        modelShared.checkedSupervisorListLiveData.observe(
            viewLifecycleOwner
        ) { supervisor ->
            if (!supervisor.isNullOrEmpty()) {

                // Only a non-empty emission replaces supervisorList and the controller data. An
                // empty one only sets the label to 0 and refreshes visibility.
                supervisorList = supervisor.toMutableList()

                controller.setData(emptyList(), supervisor.toMutableList())


                binding.supervisorSelected.text = getString(
                    R.string.assign_course_count_add_checked, supervisorList.size
                )

                updateAssigneesListVisibility()

            } else {

                binding.supervisorSelected.text = getString(
                    R.string.assign_course_count_add_checked, 0
                )


                updateAssigneesListVisibility()
            }

        }

        // le swipe supprime un superviseur de la liste à ajouter
        val itemTouchHelperCallback =
            object : LearningPathwaysItemTouchHelperCallback() {

                // Returning false turns off drag reordering, so only swipes act on rows.
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder,
                ): Boolean {
                    return false
                }

                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder, direction: Int
                ) {

                 modelShared.updateEditSupervisorList(modelShared.checkedSupervisorListLiveData.value!!.toMutableList())

                    val adapterPosition = viewHolder.bindingAdapterPosition

                    // A holder that is no longer bound reports NO_POSITION and is ignored, so the
                    // index into supervisorList stays in range.
                    if (adapterPosition != RecyclerView.NO_POSITION) {


                        // The user is read at this position before removeAt shifts the list.
                        // Reversing these two steps would remove the wrong supervisor from the
                        // mark list.
                        modelShared.removeSupervisorFromMarkList(supervisorList[adapterPosition])


                        supervisorList.removeAt(adapterPosition)


                        // Marks the list as edited, so the visibility refresh that follows shows
                        // the save button.
                        modelShared.isCheckSupervisorListUpdated(true)


                        updateAssigneesListVisibility()

                    }

                }

            }

        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(binding.recyclerViewAddSupervisor)


        // au clic, l'on réinitialise le superviseur partagé et l'on va sur la recherche pour ajouter des superviseurs

        binding.searchBanner.searchBanner.setOnClickListener {

            modelShared.cleanSupervisorUserShared()

            // Opens the search in supervisor mode with both member lists empty. Any pick comes
            // back through selectedSupervisor.
            val myAction =
                FragmentEditSupervisorsDirections.actionEditSupervisorsToAssignAssigneesSearch(
                    MemberList(arrayOf()), SearchAssigneesAdapter.SUPERVISOR_ROLE, CompleteMemberList(arrayOf())
                )

            findNavController().navigate(myAction)

        }

        // l'observeur du superviseur sélectionné : s'il est différent de NULL,
        // l'on indique une modification de la liste et l'on l'ajoute à la liste marquée

        val dispatchList = modelShared.selectedSupervisor

        // A null value, for example after cleanSupervisorUserShared, is skipped, so clearing the
        // shared pick does not add anything.
        dispatchList.observe(viewLifecycleOwner) { list ->
            if (list != null) {

                modelShared.isCheckSupervisorListUpdated(true)

                modelShared.addSupervisorToMarkList(list)
            }
        }


        binding.saveEditSupervisor.setOnClickListener {

            // The local copy and the shared pick are reset before leaving, and the edited flag
            // goes back to false, so the save button starts hidden next time.
            supervisorList.clear()


            modelShared.cleanSupervisorUserShared()


            modelShared.isReadFromEditAssignees(true)


            modelShared.isCheckSupervisorListUpdated(false)


            // Passes on the course, teammember and member arguments unchanged and adds the current
            // checked supervisors as an array. This throws if the live value is null.
            val action = FragmentEditSupervisorsDirections.actionEditSupervisorsToReviewCourse(

                args.assignCourseList,
                args.assignUserTeammemberList,
                args.assignUserMemberList,
                modelShared.checkedSupervisorListLiveData.value!!.toTypedArray()
            )

            findNavController().navigate(action)

        }

        return binding.root
    }


    override fun onDestroyView() {

        super.onDestroyView()

        // Detaching the adapter lets the RecyclerView drop its reference to the controller's
        // adapter before the binding is released.
        binding.recyclerViewAddSupervisor.adapter = null

        _binding = null

        // Clears the shared pick so its observer does not add the same supervisor again when the
        // view is rebuilt.
        modelShared.cleanSupervisorUserShared()

        supervisorList.clear()

    }

    //update field view visibility
    internal fun updateAssigneesListVisibility() {


        // Both live values must be non-null here. For a non-empty list, the rows are shown and the
        // save button follows the edited flag.
        if (!modelShared.checkedSupervisorListLiveData.value!!.isNullOrEmpty()) {

            binding.recyclerViewAddSupervisor.visibility = View.VISIBLE
            if (modelShared.isSupervisorListEdited.value!!) {
                binding.saveEditSupervisor.visibility = View.VISIBLE
            } else {

                binding.saveEditSupervisor.visibility = View.GONE

            }


        } else {

            // For an empty list that was edited, the save button shows and the rows become
            // INVISIBLE, so their space is kept. When the list is empty and not edited, only the
            // button is hidden and the RecyclerView keeps its previous visibility.
            if (modelShared.isSupervisorListEdited.value!!) {

                binding.saveEditSupervisor.visibility = View.VISIBLE

                binding.recyclerViewAddSupervisor.visibility = View.INVISIBLE
            } else {
                binding.saveEditSupervisor.visibility = View.GONE


            }

        }

    }

}
