/*
 * Shows the list of notices held by the activity-scoped AlertsViewModel and opens a notice's
 * detail screen when it is tapped or when a push notice id came in the navigation arguments.
 * onCreate picks the pending push id and toolbar icon, and onCreateView builds the binding and the
 * offline cache, then calls displayData. displayData starts the fetch, wires pull-to-refresh and
 * observes network state and connectivity, falling back to the cached offline list when loading
 * fails or the connection drops. Every list the model emits is submitted to the adapter and
 * written back to the shared-preference cache.
 */
package com.dalnotix.android.axis.notices.ui

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.NoticesListBinding
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.analytics.NoticesEvents
import com.dalnotix.android.axis.notices.NoticesAdapter
import com.dalnotix.android.axis.notices.NoticesSharedPreferenceDataSource
import com.dalnotix.android.axis.notices.logNoticeListViewEvent
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.BitmapLoader
import com.dalnotix.api.Notice

class NoticesListFragment : Fragment() {
    private var _binding: NoticesListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    internal val model : AlertsViewModel by activityViewModels()
    private val navigationArgs: NoticesListFragmentArgs by navArgs()
    private val args : NoticesListFragmentArgs by navArgs()
    /**
     * Saved-state marker written in onSaveInstanceState so that a recreated fragment can tell it
     * was restored.
     */
    private val key = "created"
    private lateinit var sharedPreferenceDataSource: NoticesSharedPreferenceDataSource
    private var toolBarResource: Int = R.drawable.ic_close_black
    private var pushNoticeId: String? = null
    private lateinit var bitmapFetcher: BitmapLoader
    private lateinit var libraryManager: LibraryManager

    private fun displayData() {
        // The shared flag makes the fetch run once per view model; on later view creations, such
        // as returning from a detail screen, the pending push id is dropped so it does not open
        // the detail screen again.
        if (model.loadNotices) {
            model.getNoticesList()
            model.loadNotices = false
        } else
            pushNoticeId = null

        // An empty id counts as no pending push notice.
        if (pushNoticeId == "")
            pushNoticeId = null
        if (navigationArgs.initialLoadingDisabled) {
            binding.progressBar.visibility = GONE
        }
        val services = AppServices.getInstance()
        // Both collaborators must be assigned before setUpAdapter below, which passes them to the
        // adapter constructor.
        this.bitmapFetcher = services.settingsStore
        this.libraryManager = services.libraryManager

        binding.refreshLayout.setOnRefreshListener {
            val hasConnection = model.internetConnection.value!!
            // Offline, the refresh gesture is cancelled at once instead of starting a fetch.
            if (hasConnection) {
                model.noticesRefresh()
                binding.progressBar.visibility = GONE
            }
            else {
                binding.refreshLayout.isRefreshing = false
            }
        }

        setUpAdapter()

        model.noticesNetworkState.observe(viewLifecycleOwner, Observer { noticesNetworkState ->
            if (noticesNetworkState == NetworkState.LOADED) {
                binding.refreshLayout.isRefreshing = false
                binding.noticesRecycler.visibility = VISIBLE
            }
            else if (noticesNetworkState == NetworkState.error(noticesNetworkState.msg)) {
                model.setOfflineNoticesList(sharedPreferenceDataSource.offlineNoticesList)
                binding.refreshLayout.isRefreshing = false
                binding.noticesRecycler.visibility = VISIBLE
                binding.progressBar.visibility = GONE
            }
            else if (noticesNetworkState == NetworkState.LOADING) {
                binding.progressBar.visibility = VISIBLE
            }
        })

        model.internetConnection.observe(viewLifecycleOwner) { hasConnection ->
            if (!hasConnection) {
                binding.refreshLayout.isRefreshing = false
                // Only a load still in progress is replaced by the cached list; an already
                // displayed list is left alone.
                if (binding.progressBar.visibility == VISIBLE) {
                    binding.progressBar.visibility = GONE
                    model.setOfflineNoticesList(sharedPreferenceDataSource.offlineNoticesList)
                    binding.noticesRecycler.visibility = VISIBLE
                }
            }
        }
    }

    /**
     * Hides the empty state and shows the spinner while the list is opened on a pushed notice.
     */
    private fun displayNotices() {
        binding.emptyState.root.visibility = GONE
        binding.progressBar.visibility = VISIBLE
    }

    private fun noNoticesUi() {
        binding.emptyState.root.visibility = VISIBLE
        binding.progressBar.visibility = GONE
    }

    private fun setUpAdapter() {
        val adapter = NoticesAdapter( object : NoticesAdapter.NoticeFlowInterface {
            override fun getNoticeThumbBitmap(
                s9ImageId: String,
                widthPx: Int,
                heightPx: Int,
                onFetch: BitmapLoader.BitmapCallback
            ) {
                val displayMetrics : DisplayMetrics = resources.displayMetrics
                model.getNoticeThumbnailBitmap(s9ImageId, widthPx, heightPx, displayMetrics, onFetch)
            }

            override fun getNoticeThumbId(notice: Notice): String? {
                return model.getNoticeThumbId(notice)
            }
            // The logged status gives read precedence over priority, so a read urgent notice is
            // logged as "Read" and an unread one as "Urgent".
            override fun noticeClicked(notice: Notice) {
                (activity as NoticesHelper).logAnalyticsNoticesEvents(NoticesEvents.SELECT_NOTICE.lookupKey,
                    notice.title!!,
                    when {
                        null != notice.lastReadAt -> "Read"
                        "Urgent".equals(notice.priority, ignoreCase = true) -> "Urgent"
                        else -> "New"
                    })
                readAndNavigateToDetails(notice)
            }
        }, bitmapFetcher, libraryManager)

        model.noticesList
            .observe(viewLifecycleOwner, Observer { notices ->
                val application = context?.applicationContext as? DalnotixApplication
                application?.run {
                    // True when at least one notice has no read timestamp; this is passed to the
                    // list-view analytics event.
                    val hasUnreadNotice = notices.any { it.lastReadAt == null }
                    logNoticeListViewEvent(hasUnreadNotice, this)
                }
                if (notices.isEmpty()) {
                    noNoticesUi()
                }
                else {
                    binding.emptyState.root.visibility = GONE
                    // Clearing with null before submitting a new mutable copy makes the adapter
                    // receive a different list instance each time.
                    adapter.submitList(null)
                    adapter.submitList(notices.toMutableList())
                    pushNoticeId?.let {
                        displayNotices()
                        // singleOrNull yields null when zero or several notices share the id, so
                        // navigation happens only on exactly one match.
                        notices.singleOrNull { it.noticeId == pushNoticeId }?.run {
                            readAndNavigateToDetails(this)
                        }
                    }
                }
                // Every emitted list, empty ones included, is cached; this is the data later read
                // back as the offline list.
                sharedPreferenceDataSource.updateNoticesData(notices)
            })
        binding.noticesRecycler.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is present only after onSaveInstanceState ran, so a restored fragment ignores
        // the push id instead of navigating to it again.
        pushNoticeId = if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            null
        }
        else {
            args.noticeId
        }
        // Opened from an alert, the toolbar shows a back arrow instead of the default close icon.
        if (args.fromAlert) {
            toolBarResource = R.drawable.ic_arrow_back_black
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = NoticesListBinding.inflate(inflater, container, false)

        (activity as NoticesHelper?).apply {
            this?.updateToolBar(resources.getDrawable(toolBarResource, (activity)?.theme))
        }
        // Must exist before displayData, whose observers read and update the cache.
        sharedPreferenceDataSource = NoticesSharedPreferenceDataSource(requireContext())
        displayData()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(key, true)
    }


    internal fun readAndNavigateToDetails(notice: Notice) {
        // Only unread notices are marked read; already read ones navigate without a model update.
        if (notice.lastReadAt == null) {
            model?.readNotice(notice)
        }
        val action: NavDirections =
            NoticesListFragmentDirections.actionNoticesListFragmentToNoticeDetail(notice)
        findNavController().navigate(action)
    }

}

private const val READ = "Read"

private const val NEW = "New"

private const val URGENT = "Urgent"

private const val EMPTY_STRING = ""
