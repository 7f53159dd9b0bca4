/*
 * Shows the list of pending approvals held by the host activity's ManagerViewModel. It switches
 * the progress bar, the pull-to-refresh spinner and the empty text according to the model's
 * network state and data. onCreateView inflates the binding, hooks toolbar navigation on
 * ManagerActivity and starts a fetch once the application is ready. onViewCreated adds observers
 * tied to the view lifecycle, so their callbacks only reach a live view.
 */
package com.dalnotix.android.axis

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.databinding.PendingApprovalsBinding
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel

class PendingApprovalsFragment : Fragment() {
    /**
     * Set in onCreateView; the binding getter below throws NullPointerException if it is read
     * while this is null.
     */
    private var _binding: PendingApprovalsBinding? = null
    private val binding: PendingApprovalsBinding
        get() {
            return _binding!!
        }

    /**
     * Scoped to the host activity, so this fragment shares the same model instance, and its loaded
     * data, with that activity.
     */
    internal val managerModel: ManagerViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PendingApprovalsBinding.inflate(inflater, container, false)
        (activity as ManagerActivity).setNavigationOnClickListener(View.OnClickListener {
            val navController = findNavController()
            // navigateUp returns false when there is no destination to go up to, such as when this
            // screen is the graph's start, so the activity is closed instead.
            val isUp = navController.navigateUp()
            if (!isUp) {
                activity?.finish()
            }
        })
        val app = DalnotixApplication.get(requireContext())
        // When the application is not ready, no fetch starts here, and a pull-to-refresh is needed
        // to load.
        if (app.isReady) {
            managerModel.fetchPendingApprovalsData()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData delivers its current value on subscription, so this also runs once at start. It
        // refetches only when online and the last load FAILED; every other case just clears both
        // loading indicators.
        managerModel.internetConnection.observe(viewLifecycleOwner, { internetConnection ->
            if (internetConnection && managerModel.pendingCourseDataNetworkState.value?.status == Status.FAILED) {
                managerModel.fetchPendingApprovalsData()
            } else {
                binding.progressBar.visibility = View.GONE
                binding.refreshLayout.isRefreshing = false
            }
        })
        binding.refreshLayout.setOnRefreshListener {
            managerModel.fetchPendingApprovalsData()
        }

        managerModel.pendingScreenTitle.observe(viewLifecycleOwner, { screenTitle ->
            activity?.let {
                val managerActivity = it as ManagerActivity
                val textColor = resources.getColor(R.color.white, managerActivity.theme)
                val backArrow =
                    resources.getDrawable(R.drawable.ic_arrow_back_white, managerActivity.theme)
                val background =
                    ColorDrawable(ContextCompat.getColor(requireContext(), R.color.neutral_900))
                managerActivity.styleToolbar(
                    screenTitle,
                    background,
                    textColor,
                    backArrow
                )
            }
        })
        val pendingApprovalsAdapter = PendingApprovalsAdapter()
        binding.learnerList.adapter = pendingApprovalsAdapter
        managerModel.pendingCourseDataNetworkState.observe(
            viewLifecycleOwner,
            {
                // Any state that is neither LOADED nor LOADING is handled as a failure in the last
                // branch.
                if (it == NetworkState.LOADED) {
                    binding.progressBar.visibility = View.GONE
                    binding.refreshLayout.isRefreshing = false
                } else if (it == NetworkState.LOADING) {
                    // Keeps the progress bar hidden during a swipe refresh, so only one loading
                    // indicator shows at a time.
                    if (!binding.refreshLayout.isRefreshing) {
                        binding.progressBar.visibility = View.VISIBLE
                    }
                } else {
                    binding.progressBar.visibility = View.GONE
                    // Assumes the connection LiveData already holds a value. The toast shows only
                    // while online, because offline failures are handled by the connection
                    // observer.
                    val internetConnection = managerModel.internetConnection.value!!
                    if (internetConnection) {
                        Toast.makeText(
                            requireContext(),
                            resources.getString(R.string.common_error_message),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )

        managerModel.pendingCourseData.observe(
            viewLifecycleOwner,
            {
                // The adapter keeps its old items here; only the visibility changes.
                if (it.isNullOrEmpty()) {
                    binding.emptyText.visibility = View.VISIBLE
                    binding.learnerList.visibility = View.GONE
                } else {
                    // Submitting null first clears the list, so the next list is diffed against
                    // empty and every row is bound again, even rows that compare equal to the old
                    // ones.
                    pendingApprovalsAdapter.submitList(null)
                    pendingApprovalsAdapter.submitList(it)
                    binding.emptyText.visibility = View.GONE
                    binding.learnerList.visibility = View.VISIBLE
                }
            }
        )
    }
}
