/*
 * Bottom sheet of per-bundle actions for a library item, taking the bundle id and title from its
 * fragment arguments. When the view is created, it sets up the update and delete-download rows
 * once, from the shared view model's download and flag state. It then observes libraryState, so
 * the summary, FAQ and Ask rows are shown or hidden again on every change. Each row's click
 * reports the bundle to the AnalyticsTracker given to the secondary constructor and then dismisses
 * the sheet.
 */
package com.dalnotix.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.navigation.navGraphViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.axis.R
import app.databinding.FragmentLibraryInkdocActionBinding
import app.library.AskDalnotixViewModel

class BundleActionsBottomSheet() : BottomSheetDialogFragment() {

    /**
     * Set only by the caller that shows the sheet. A sheet the fragment manager re-creates (after
     * rotation or process death) has none, and closes.
     */
    private lateinit var cellActionListener: AnalyticsTracker

    constructor(cellActionListener: AnalyticsTracker) : this() {
        this.cellActionListener = cellActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every row's click handler reads the listener, and reading an uninitialized lateinit
        // throws, so the sheet is dismissed rather than left usable.
        if (!::cellActionListener.isInitialized) dismiss()
    }

    private var _binding: FragmentLibraryInkdocActionBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLibraryInkdocActionBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Scoped to the library_tab navigation graph, so the same instance is shared with other
     * destinations in that graph; INITIALIZER builds it on first request.
     */
    val viewModel: AskDalnotixViewModel by navGraphViewModels(
        R.id.library_tab
    ) { AskDalnotixViewModel.INITIALIZER }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a history id nothing below runs, and every row keeps the visibility set in its
        // layout file; a missing title becomes an empty string.
        val bundleHistoryId = arguments?.getString("com.dalnotix.android.BUNDLE_HISTORY_ID")
        val bundleTitle = arguments?.getString("com.dalnotix.android.BUNDLE_TITLE") ?: ""
        bundleHistoryId?.let { bundleId ->
            observeState(bundleId, bundleTitle)

            // If findBundle returns null, the update row is left untouched. In the check below,
            // state 1000 is never in progress; state 0 is in progress only when queued; any other
            // state is always in progress. For example, state 0 with isQueued false gives false.
            viewModel.findBundle(bundleId)?.let { downloadState ->
                val isInProgress =
                    downloadState.state != 1000 && (downloadState.state != 0 || downloadState.isQueued)
                // The update row is configured only for bundles available offline; otherwise it
                // keeps its layout visibility.
                if (viewModel.isBundleAvailableOffline(bundleId)) {
                    // State 600 hides the row. Any other state shows it, disabled and grey while
                    // in progress, enabled and dark otherwise.
                    if (downloadState.state == 600) {
                        binding.updateItem.visibility = GONE
                    } else {
                        binding.updateItem.apply {
                            visibility = VISIBLE
                            isEnabled = !isInProgress
                            setTextColor(resources.getColor(colorFor(!isInProgress), activity?.theme))
                            setOnClickListener {
                                cellActionListener.logError(bundleId)
                                dismiss()
                            }
                        }
                    }
                }
            }
            // The flag both shows and enables the delete-download row, so a hidden row can never
            // be tapped.
            val shareDownload = viewModel.isBundleFlagged(bundleId)
            binding.deleteDownload.apply {
                if (shareDownload) {
                    visibility = VISIBLE
                } else {
                    visibility = GONE
                }
                isEnabled = shareDownload
                setOnClickListener {
                    cellActionListener.logScreen(bundleId)
                    dismiss()
                }
            }
        }
    }

    /**
     * All three rows share one condition, so they appear or disappear together; each call replaces
     * the click listeners set by the previous state emission.
     */
    private fun bindActions(
        data: AskDalnotixData, bundleHistoryIds: List<String>, bundleId: String, title: String
    ) {
        binding.descriptiveItem.apply {
            if (isActionVisible(data, bundleHistoryIds, bundleId)) {
                visibility = VISIBLE
                isClickable = true
                setOnClickListener {
                    cellActionListener.logEvent(bundleId, title)
                    dismiss()
                }
            } else {
                visibility = GONE
            }
        }
        binding.informativeItem.apply {
            if (isActionVisible(data, bundleHistoryIds, bundleId)) {
                visibility = VISIBLE
                isClickable = true
                setOnClickListener {
                    cellActionListener.logMetric(bundleId, title)
                    dismiss()
                }
            } else {
                visibility = GONE
            }
        }
        binding.summaryDivider.apply {
            if (isActionVisible(data, bundleHistoryIds, bundleId)) {
                visibility = VISIBLE
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * Tied to viewLifecycleOwner, so updates stop when the sheet's view is destroyed, and every
     * new libraryState re-evaluates all five observed rows.
     */
    private fun observeState(bundleHistoryId: String, title: String) {
        viewModel.libraryState.observe(viewLifecycleOwner) { state ->
            val data = state.askDalnotixData
            val bundleHistoryIds = state.bundleHistoryIds
            bindActions(data, bundleHistoryIds, bundleHistoryId, title)

            binding.faqItem.apply {
                // The FAQ and Ask rows each need their own feature flag plus the bundle's id in
                // bundleHistoryIds.
                if (data.enableFAQ && bundleHistoryIds.contains(bundleHistoryId)) {
                    visibility = VISIBLE
                    isClickable = true
                    setOnClickListener {
                        cellActionListener.logAction(bundleHistoryId, title)
                        dismiss()
                    }
                } else {
                    visibility = GONE
                }
            }
            binding.askDalnotixItem.apply {
                if (data.enableAskDalnotix && bundleHistoryIds.contains(bundleHistoryId)) {
                    visibility = VISIBLE
                    isClickable = true
                    setOnClickListener {
                        cellActionListener.logStatus(bundleHistoryId, title)
                        dismiss()
                    }
                } else {
                    visibility = GONE
                }
            }
        }
    }

    /**
     * True only when summaries are enabled and this bundle's id is in the state's history list.
     */
    private fun isActionVisible(
        data: AskDalnotixData,
        bundleHistoryIds: List<String>,
        bundleId: String
    ): Boolean = data.enableSummary && bundleHistoryIds.contains(bundleId)

    /**
     * Returns a colour resource ID, not a colour; the caller resolves it with resources.getColor
     * against the activity theme.
     */
    @ColorRes
    private fun colorFor(enabled: Boolean): Int {
        return if (enabled) {
            R.color.neutral_900
        } else {
            R.color.gray_50
        }
    }
}
