/*
 * Shows a bundle's title, author and publisher line and rounded thumbnail, and drives one action
 * button whose label, enabled state and click handler are all recomputed by updateButtonState.
 * That method takes the current DownloadState and library status, and every download callback,
 * content-update notification and onResume goes through it. onResume registers the fragment with
 * the library manager, and onPause calls removeListener and removeContentUpdateListener. onAttach
 * requires the host activity to implement OnContinueReadingListener, and onCreate loads the bundle
 * that onViewCreated depends on. ContentUpdateRunnable and its dialog listeners reach back into
 * the fragment through refreshButtonState and the package-visible downloadButton.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.library.DownloadListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.DownloadStatusUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle;

import graph.GraphCursor;

import java.text.NumberFormat;
import java.util.List;

/**
 * Simple fragment which displays a bundle's metadata.
 */

public class BookTitleFragment extends BundleHistoryFragment implements DownloadListener, LibraryManager.ContentUpdateListener {

	private static final String TAG = "x";

	private ImageView thumbView;
	private View thumbShadow;
	private TextView titleView;
	private TextView authorPublisherView;
	private Bundle apiBundle;
	/**
	 * Set in onCreate to exactly one fraction digit, so 0.125 formats as 12.5% in an English
	 * locale.
	 */
	private NumberFormat percentFormat;
	/**
	 * Host activity, cast in onAttach; it receives start or continue reading clicks and the
	 * reading-reset notice.
	 */
	OnContinueReadingListener continueListener;
	/**
	 * Package-visible so UpdateConfirmListener can set its text directly; bound in onViewCreated.
	 */
	TextView downloadButton;
	/**
	 * Starts at -1, so the first count computed never fires onReadingReset; only a later rise from
	 * 0 does.
	 */
	private int previousCount = -1;
	/**
	 * Root view saved in onViewCreated so reportHeaderHeight can measure it.
	 */
	private View headerView;

	/**
	 * Static bridge that lets ContentUpdateRunnable and UpdateConfirmListener reach the private
	 * updateButtonState.
	 */
	static void refreshButtonState(BookTitleFragment fragment, DownloadState state) {
		fragment.updateButtonState(state);
	}

	/**
	 * Passes the title container's measured height plus its top margin to BookHomeActivity as the
	 * blur height; for example, a 180px container with a 24px top margin yields 204. Any exception
	 * is swallowed, including a host that is not a BookHomeActivity or layout params without
	 * margins.
	 */
	private void reportHeaderHeight()
	{
		Point size = DisplayUtils.getWindowSize(requireActivity());
		try {
			// Width is capped at the window width and height is left unbounded, so the header
			// reports its natural height.
			headerView.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			View titleContainer = headerView.findViewById(R.id.book_title_header);
			if (titleContainer != null) {
				final int height = titleContainer.getMeasuredHeight() + ((ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams()).topMargin;
				((BookHomeActivity) requireActivity()).setBlurHeight(height);
			}
		} catch (Exception e) {
			// The header height is optional; measuring failures are ignored.
		}
	}

	/**
	 * Returns without touching views when the fragment is detached, has no activity, or gets a
	 * null state. With an update available, the button either finishes the activity, shows update
	 * progress, or offers the update. Without one, it offers download-all or falls back to start
	 * or continue reading. If no update sub-branch matches, the button is left exactly as it was.
	 */
	private void updateButtonState(final DownloadState state) {
		if (this.isDetached()) {
			return;
		} else {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
		}
		if (state == null) {
			return;
		}
		if (mLibrary.isUpdateAvailable(mBundleHistoryId)) {
			// State 600 is checked for the whole bundle before the per-download state; in that
			// case clicking finishes the host activity instead of downloading.
			if (mLibrary.isFullyInState(mBundleHistoryId, 600)) {
				downloadButton.setText(getString(R.string.content_update_apply_text_in_book));
				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().finish();
					}
				});
				downloadButton.setEnabled(true);
			} else if (state.isToc()) {
				if (state.isPaused()) {
					downloadButton.setText(R.string.library_cell_download_status_paused);
				} else {
					switch (state.getState()) {
						// State 0 changes the text only when queued and leaves the enabled flag
						// alone.
						case 0:
							if (state.isQueued()) {
								downloadButton.setText(getString(R.string.download_status_waiting));
							}
							break;
						case 1100:
							downloadButton.setText(R.string.download_status_waiting);
							downloadButton.setEnabled(false);
							break;
						default:
							downloadButton.setText(R.string.content_update_downloading);
							downloadButton.setEnabled(false);
							break;
					}
				}
			} else if (state.getState() == 1000) {
				downloadButton.setText(getString(R.string.update));
				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadButton.setText(getString(R.string.download_status_waiting));
						mLibraryManager.startBundleDownloadIfIdle(getActivity(), getBundleHistoryId(), false);
					}
				});
				downloadButton.setEnabled(true);
			}
		} else {
			// Download-all needs isAllBundles and a state other than 1000; every other case shows
			// the reading button.
			if (state.getState() != 1000 && state.isAllBundles()) {
				// When not queued, the click logs an analytics event, disables the button, shows
				// waiting and starts the bundle download.
				if (!state.isQueued()) {
					final String label = getResources().getString(R.string.book_home_download_all);
					downloadButton.setText(label);
					downloadButton.setEnabled(true);
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DalnotixApplication.from(view.getContext()).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(view.getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.INKDOC_EVENT, InkDocEvents.DOWNLOAD_ALL.getLookupKey()));
							downloadButton.setEnabled(false);
							downloadButton.setText(getResources().getString(R.string.download_status_waiting));
							mLibraryManager.startBundleDownload(getApplication(), getBundleHistoryId(), false);
						}
					});
				} else {
					// When already queued, the button stays disabled and DownloadStatusUtils
					// renders the status text.
					downloadButton.setEnabled(false);
					DownloadStatusUtils.bindDownloadStatus(state, downloadButton, getResources());
				}
			} else {
				int count = mLibrary.countChaptersInState(getBundleHistoryId());
				// Notify the listener when the reading count rises from zero.
				if (previousCount == 0 && count > 0) {
					continueListener.onReadingReset();
				}
				// Stored on every pass, so a change from 0 to 2 fires onReadingReset once, and a
				// later change from 2 to 3 does not.
				previousCount = count;

				downloadButton.setEnabled(true);
				// The captured location picks the label and is handed to the listener on click;
				// null means start reading.
				final ReadLocation readLocation = mLibrary.getLastReadLocation(getBundleHistoryId());
				String label;
				if (readLocation == null) {
					label = getResources().getString(R.string.book_home_start_reading);
				} else {
					label = getResources().getString(R.string.book_home_continue_reading);
				}
				downloadButton.setText(label);
				downloadButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Log.v(BookTitleFragment.TAG, "Start/Continue Reading");
						continueListener.onContinueReading(readLocation);
					}
				});
			}
		}
	}


	/**
	 * Fails fast with a ClassCastException naming the activity when it does not implement
	 * OnContinueReadingListener.
	 */
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {
			continueListener = (OnContinueReadingListener) act;
		} catch (ClassCastException e) {
			throw new ClassCastException("" + act.toString() + " must implement OnContinueReadingListener");
		}
	}

	/**
	 * Ignores updates for other bundles. View changes are posted with runOnUiThread. With
	 * auto-update off, ContentUpdateRunnable asks the user instead.
	 */
	@Override
	public void onContentUpdateFound(String bundle, List newChapters) {
		if (bundle.equals(mBundleHistoryId)) {
			final DownloadState dlState = mLibraryManager.getDownload(bundle);
			boolean autoUpdate = OrgUtils.isAutoUpdateEnabled(getActivity());

			if (autoUpdate) {
				// If downloads are already queued, nothing happens.
				if (!mLibraryManager.hasQueuedDownloads(mBundleHistoryId)) {
					mLibraryManager.addTitleListener(getBundleHistoryId(), this);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The waiting text is set first, so it stays when updateButtonState
							// matches no branch, and is overwritten otherwise.
							downloadButton.setText(getString(R.string.download_status_waiting));
							updateButtonState(dlState);
						}
					});
				}
			} else {
				getActivity().runOnUiThread(new ContentUpdateRunnable(this, dlState, bundle));
			}
		}

	}

	/**
	 * If the bundle is missing, this records an IllegalStateException to Crashlytics, logs it,
	 * shows a toast and finishes the activity. It still goes on to set up the formatter, and
	 * onViewCreated checks apiBundle again.
	 */
	@Override

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apiBundle = mLibrary.getBundle(getBundleHistoryId());
		if (apiBundle == null) {
			final String msg = "Attempted to show BookTitleFragment with nonexistent api bundle.  Requested BundleHistoryId: " + getBundleHistoryId();
			final RuntimeException e = new IllegalStateException(msg);

			FirebaseCrashlytics.getInstance().recordException(e);
			Log.w(TAG, msg, e);

			Toast.makeText(getActivity(), R.string.book_home_title_error_no_content, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}

		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMinimumFractionDigits(1);
		percentFormat.setMaximumFractionDigits(1);
	}

	/**
	 * Calls super and then returns only the inflated fragment_book_title layout; any view returned
	 * by super is not used.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedState) {
		super.onCreateView(inflater, container, savedState);
		return inflater.inflate(R.layout.fragment_book_title, container, false);
	}

	/**
	 * Every DownloadListener callback just recomputes the button from the reported state.
	 */
	@Override
	public void onDownloadCancelled(DownloadState state) {
		updateButtonState(state);
	}

	@Override
	public void onDownloadFailed(DownloadState state) {
		updateButtonState(state);
	}

	@Override
	public void onDownloadFinished(DownloadState state) {
		updateButtonState(state);
	}

	@Override
	public void onDownloadProgress(DownloadState state) {
		updateButtonState(state);
	}

	@Override
	public void onDownloadQueued(DownloadState state) {
		updateButtonState(state);
	}

	/**
	 * Unregisters before super.onPause, undoing the content-update registration made in onResume.
	 */
	@Override
	public void onPause() {
		mLibraryManager.removeListener(this);
		mLibraryManager.removeContentUpdateListener(this);
		super.onPause();
	}

	/**
	 * Refreshes the button first. It registers as title listener only when incomplete chapters
	 * remain or an update is available, and it always adds the auto-download and content-update
	 * listeners.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateButtonState(mLibraryManager.getDownload(getBundleHistoryId()));

		GraphCursor bundle = mLibrary.getIncompleteChapters(getBundleHistoryId());
		if ((bundle != null && bundle.getCount() != 0) || mLibrary.isUpdateAvailable(getBundleHistoryId())) {
			mLibraryManager.addTitleListener(getBundleHistoryId(), this);
		}
		// The cursor is closed whether or not it had rows.
		if (bundle != null) {
			bundle.close();
		}

		mLibraryManager.addAutoDownloadListener(getBundleHistoryId(), this);
		mLibraryManager.addContentUpdateListener(this);
	}

	@Override
	public boolean onStopContentUpdateCheck() {
		return false;
	}

	/**
	 * Refreshes the button, then asks whether to apply the update: confirming finishes the host
	 * activity, and postponing only dismisses the dialog.
	 */
	@Override
	public void onUpdateUnpacked(DownloadState state) {
		updateButtonState(state);
		UiHelper.showAlertDialog(
				getActivity(),
				getString(R.string.content_update_ready_title),
				getString(R.string.content_update_apply_description),
				getString(R.string.content_update_apply_confirm),
				getString(R.string.content_update_later),
				false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
		);
	}

	/**
	 * Binds views and finishes the activity if onCreate found no bundle. Otherwise it fills the
	 * title, loads the thumbnail, builds the credit line, reports the header height and tints the
	 * button.
	 */
	@Override
	public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
		LogUtils.logDebug(TAG, "onViewCreated");
		// Stored before anything else so reportHeaderHeight can measure it later in this method.
		headerView = view;
		super.onViewCreated(view, savedInstanceState);
		titleView = (TextView) view.findViewById(R.id.book_title);
		authorPublisherView = (TextView) view.findViewById(R.id.book_author_publisher);
		thumbView = (ImageView) view.findViewById(R.id.book_home_title_thumb);
		thumbShadow = view.findViewById(R.id.book_home_title_thumb_shadow);
		downloadButton = (Button) view.findViewById(R.id.book_title_download_button);

		if (apiBundle == null) {
			getActivity().finish();
			return;
		}

		titleView.setText(apiBundle.title);

		BitmapLoader loader = mDalnotixContext.getSettingsStore();
		// The shadow stays hidden until a bitmap arrives, so a failed load shows neither image nor
		// shadow.
		thumbShadow.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();

		// Requested at the layout's declared size; the callback posts to the UI thread and does
		// nothing once the fragment has no activity.
		loader.loadRoundedPreview(apiBundle.thumbnailId, layoutParams.width, layoutParams.height, getResources().getDisplayMetrics(), new BitmapLoader.BitmapCallback() {
			@Override
			public void onBitmap(final Bitmap bitmap) {
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							thumbView.setImageBitmap(bitmap);
							thumbShadow.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			@Override
			public void onFailure() {
			}
		});

		// Author A with publisher P gives "A. <published by> P"; a publisher alone gives
		// "<published by> P"; neither gives an empty line.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(apiBundle.author)) {
			sb.append(apiBundle.author);
		}
		if (!TextUtils.isEmpty(apiBundle.publisher)) {
			if (!TextUtils.isEmpty(apiBundle.author)) {
				sb.append(". ");
			}

			sb.append(getResources().getString(R.string.book_home_published_by));
			sb.append(' ');
			sb.append(apiBundle.publisher);
		}
		authorPublisherView.setText(sb.toString());
		reportHeaderHeight();

		// Check load brand color for download button
		Brand brand = getApplication().getAxisManager().getAxis().brand;
		if (brand != null) {
			final int brandColor = brand.darkColorInt;
			// A dark color of 0 counts as unset and keeps the default background.
			if (brandColor != 0) {
				downloadButton.setBackgroundColor(brandColor);
			}
		}
	}

	/**
	 * Implemented by the host activity, which onAttach enforces.
	 */
	public interface OnContinueReadingListener {
		void onContinueReading(ReadLocation location);
		void onReadingReset();
	}

}
