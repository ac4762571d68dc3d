/*
 * Wraps an ExoPlayer whose life follows a LifecycleOwner: when the owner pauses, playback pauses,
 * and when it is destroyed, the player is released. The first with() call creates the player,
 * binds it to a PlayerView and sets it to play. loadSource() then prepares an HTTP-backed source.
 * start(), pause() and loadSource() use the lateinit player, so they must come after with().
 * Player state changes reach the optional PlayerEvent as a ready/not-ready signal.
 */
package com.selnelor.compat

import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.ErrorMessageProvider

open class XXXPlayer(owner: LifecycleOwner) : Player.EventListener {

    /**
     * The factory is built on the first loadSource(). NONE skips synchronization, so it assumes
     * access from a single thread.
     */
    private val dataSourceFactory: DefaultHttpDataSourceFactory by lazy(LazyThreadSafetyMode.NONE) {
        DefaultHttpDataSourceFactory("XXXPlayer")
    }

    private lateinit var player: ExoPlayer

    var playEvent: PlayerEvent? = null

    init {
        // On ON_DESTROY the observer releases the player and then removes itself, so it does not
        // stay registered on the owner.
        owner.lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        onRelease()
                        source.lifecycle.removeObserver(this)
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        pause()
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Stays true after release, because a lateinit property cannot be reset.
     */
    fun isAttachToView(): Boolean = this::player.isInitialized

    private fun makePlayer(context: Context) {
        player = ExoPlayerFactory.newSimpleInstance(context)
        player.addListener(this@XXXPlayer)
        // Playback begins as soon as loadSource() prepares a source, since playWhenReady is
        // already set here.
        start()
    }

    private fun releasePlayer() {
        if (this::player.isInitialized) {
            player.removeListener(this@XXXPlayer)
            player.release()
        }
    }

    fun with(playerView: PlayerView) {
        // Only the first call creates the player and sets the error provider. Later calls just
        // rebind the same player, so a second view gets no error provider.
        if (!this::player.isInitialized) {
            makePlayer(playerView.context)
            // The pair holds the error code 0 and the text that PlayerView displays.
            playerView.setErrorMessageProvider(ErrorMessageProvider<ExoPlaybackException> { error ->
                Pair.create(0, error.toString())
            })
        }
        playerView.player = player
    }

    fun start() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun loadSource(url: String) {
        val uri = Uri.parse(url)
        // Every source is fetched through the HTTP data source factory, with "XXXPlayer" as its
        // user agent.
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player.prepare(mediaSource)
    }

    /**
     * Subclasses can override this to add cleanup, but they must call super to keep the player
     * released.
     */
    protected open fun onRelease() {
        releasePlayer()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // STATE_ENDED sends nothing, so listeners keep their last state when playback ends. IDLE
        // and BUFFERING both report ready=false.
        if (playbackState != Player.STATE_ENDED) {
            playEvent?.onLoadingEvent(ready = playbackState == Player.STATE_READY)
        }
    }

    private fun onLifeStateChange(state: Lifecycle.Event) {
        when (state) {
            Lifecycle.Event.ON_DESTROY -> onRelease()
            Lifecycle.Event.ON_PAUSE -> pause()
            else -> {

            }
        }
    }

    interface PlayerEvent {

        fun onLoadingEvent(ready: Boolean)

        fun onControllerVisibilityEvent(visible: Boolean)
    }
}
