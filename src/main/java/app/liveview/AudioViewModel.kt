/*
 * Streams one audio URL over HTTP through an ExoPlayer, sending the access token as a request
 * header, and exposes playback state as LiveData. play() sets audio attributes, registers
 * playbackListener and prepares the source without starting it, and togglePlayback() then starts
 * it, pauses it or rewinds it after the track ends. The listener is the only writer of isPlaying
 * and the ended flag, so those LiveData change only while it is attached, and pause() and
 * release() detach it. The bundle id is kept beside the player, and switchBundle() compares it
 * with the new id to decide whether to clear the ended flag.
 */
package app.liveview

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.utils.LogUtils

class AudioViewModel(
    private val player: ExoPlayer,
    private val accessToken: String
) : ViewModel() {

    private val isPlayingData = MutableLiveData(false)
    /**
     * Guards removeListener() so that player.removeListener runs at most once per attach; play()
     * registers the listener and then prepareMediaSource() sets this flag.
     */
    private var listenerAttached = false
    /**
     * Observers are notified only on real changes, so repeated false values from the listener are
     * not delivered again.
     */
    private val isPlaying = isPlayingData.distinctUntilChanged()
    /**
     * Set to true when playback reaches STATE_ENDED; togglePlayback() reads it to decide between
     * rewinding and plain play().
     */
    private val replayData = MutableLiveData(false)
    private val replay = replayData.distinctUntilChanged()
    private val bundleIdData = MutableLiveData("")
    private val bundleId = bundleIdData.distinctUntilChanged()

    // Only marks the listener as attached; play() registers it with the player.
    fun addListener() {
        if (listenerAttached) {
            return
        }
        listenerAttached = true
    }

    fun play(
            audioUrl: String,
    ) {
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setContentType(1)
                .setUsage(1)
                .setAllowedCapturePolicy(1)
                .build()

        // Passing true lets the player handle audio focus with these attributes.
        player.setAudioAttributes(audioAttributes, true)
        player.repeatMode = Player.REPEAT_MODE_OFF
        player.addListener(playbackListener)
        // accessToken is an empty string when the factory found no token, and the header is still
        // sent.
        prepareMediaSource(audioUrl, accessToken)
    }

    // The current bundle id while audio is playing, otherwise an empty string.
    fun getPlayingBundleId(): String {
        var playingBundleId = ""
        // A null value and an empty id both leave the result as an empty string.
        if (player.isPlaying && bundleId.value?.isNotEmpty() == true) {
            playingBundleId = bundleId.value ?: ""
        }
        return playingBundleId
    }

    fun getBundleIdData(): LiveData<String>{
        return bundleId
    }
    fun setBundleId(bundleId: String){
        bundleIdData.value = bundleId
    }

    fun getEnded() = replay

    fun getIsPlaying() = isPlaying

    fun getPlayer() = player

    /**
     * Pausing before detaching lets the not-playing change reach isPlaying; after that, isPlaying
     * and ended stop updating until play() attaches the listener again.
     */
    fun pause() {
        if (player.isPlaying) {
            player.pause()
        }
        removeListener()
    }

    fun switchBundle(bundleHistoryId: String) {
        // The ended flag is cleared only when a different, non-empty id was already set. If bundle
        // "a" ended and "b" is chosen, the flag becomes false and the toggle calls play();
        // choosing "a" again keeps it true, so the toggle seeks to 0.
        if(bundleId.value?.isNotEmpty() == true && bundleHistoryId != bundleId.value) {
            replayData.value = false
        }

        // The id is stored before toggling, so getPlayingBundleId() reports the new bundle once
        // playback starts.
        setBundleId(bundleHistoryId)
        togglePlayback()
    }

    fun togglePlayback() {
        if (player.isPlaying) {
            player.pause()
        } else {
            if (replayData.value == true) {
                // Only seeks and does not call play(), so playback resumes only if playWhenReady
                // is still set; clearing the flag makes the next toggle call play().
                player.seekTo(0)
                replayData.value = false
            } else {
                player.play()
            }
        }
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    /**
     * Detaches the listener first so that no callbacks update LiveData, then frees the player,
     * which cannot be used afterwards.
     */
    fun release() {
        removeListener()
        player.release()
    }

    fun removeListener() {
        if (!listenerAttached) {
            return
        }
        listenerAttached = false
        player.removeListener(playbackListener)
    }

    private val playbackListener =
        object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                LogUtils.logDebug(label = "AudioViewModel",
                    message =  "onIsPlayingChanged: $isPlaying")
                super.onIsPlayingChanged(isPlaying)
                // LiveData.value must be set on the main thread, so this relies on the player
                // calling back on that thread.
                isPlayingData.value = isPlaying
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val title = mediaItem?.mediaMetadata?.title
                LogUtils.logError(label = "AudioViewModel",
                    message =  "onMediaItemTransition: $title")
                super.onMediaItemTransition(mediaItem, reason)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                LogUtils.logDebug(label = "AudioViewModel",
                    message =  "onPlaybackStateChanged: $playbackState")
                super.onPlaybackStateChanged(playbackState)
                // No other state clears the flag; only switchBundle() and togglePlayback() reset
                // it.
                if (playbackState == Player.STATE_ENDED) {
                    replayData.value = true
                }
            }

            // Errors are only logged; isPlaying and the ended flag keep their last values.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                LogUtils.logError(label = "AudioViewModel",
                    message =  "Error: " + error.message)
            }
        }

    private fun prepareMediaSource(
        url: String,
        authentication: String
        ) {
        val uri = Uri.parse(url)

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .build()

        // Every request made through this factory carries the token in a header named
        // "authentication".
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setDefaultRequestProperties(
                mapOf(
                    "authentication" to authentication
                )
            )

        val mediaSourceFactory = ProgressiveMediaSource.Factory(
            dataSourceFactory
        )
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)

        addListener()
        // Keeps prepare() from starting playback, so sound starts only when togglePlayback() calls
        // play().
        player.playWhenReady = false
        player.setMediaSource(mediaSource)
        if (player.isCommandAvailable(Player.COMMAND_PREPARE)) {
            player.prepare()
        }
    }

    companion object {
        /**
         * Each ViewModel built here gets its own new ExoPlayer, which it owns and releases in
         * onCleared().
         */
        val Initializer: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast throws if the application is not an DalnotixApplication.
                val application = this[APPLICATION_KEY] as DalnotixApplication
                // When any link in this chain is null, the ViewModel receives an empty token.
                val accessToken = application.apiContext?.accessTokenContainer?.accessToken

                val exoPlayer = ExoPlayer.Builder(application).build()

                AudioViewModel(
                    player = exoPlayer,
                    accessToken = accessToken ?: "",
                )
            }
        }
    }
}
