// Stand-in for ExoPlayer 2's Player, ExoPlayer, ExoPlayerFactory and ExoPlaybackException. It renders
// nothing: prepare() opens the source off the main thread and reports, on the main thread, READY
// when bytes can be read, else an error and IDLE.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.source.ExtractorMediaSource
import java.io.EOFException
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

class ExoPlaybackException(cause: Throwable) : Exception(cause)

interface Player {

    fun addListener(listener: EventListener)
    fun removeListener(listener: EventListener)

    interface EventListener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlayerError(error: ExoPlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

object ExoPlayerFactory {
    fun newSimpleInstance(context: Context) = ExoPlayer()
}

class ExoPlayer internal constructor() : Player {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<Player.EventListener>()
    private var state = false to Player.STATE_IDLE

    var playWhenReady
        get() = state.first
        set(value) = update(state.second, value)

    override fun addListener(listener: Player.EventListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: Player.EventListener) {
        listeners.remove(listener)
    }

    fun prepare(source: ExtractorMediaSource) {
        update(Player.STATE_BUFFERING)
        thread(isDaemon = true) {
            val error = try {
                // In this stub, READY needs only one readable byte, whereas ExoPlayer itself
                // buffers and decodes media before reporting READY.
                source.dataSourceFactory.open(source.uri).getInputStream().use { if (it.read() < 0) throw EOFException() }
                null
            } catch (e: Exception) {
                ExoPlaybackException(e)
            }
            handler.post {
                if (error == null) {
                    update(Player.STATE_READY)
                } else {
                    listeners.forEach { it.onPlayerError(error) }
                    update(Player.STATE_IDLE)
                }
            }
        }
    }

    /**
     * Unlike ExoPlayer's release, this frees nothing: it only drops listeners and queued posts,
     * and an opening thread that is already running carries on.
     */
    fun release() {
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
    }

    private fun update(playbackState: Int, playWhenReady: Boolean = state.first) {
        val next = playWhenReady to playbackState
        if (state != next) {
            state = next
            listeners.forEach { it.onPlayerStateChanged(next.first, next.second) }
        }
    }
}
