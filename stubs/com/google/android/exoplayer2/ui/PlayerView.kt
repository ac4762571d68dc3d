// Stand-in for ExoPlayer 2's PlayerView. It draws no picture: it keeps its player and shows the
// text that the error message provider makes when that player reports an error.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ErrorMessageProvider

class PlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val errorView = TextView(context).also {
        it.gravity = Gravity.CENTER
        it.setTextColor(Color.WHITE)
        addView(it)
    }
    private var errorMessageProvider: ErrorMessageProvider<in ExoPlaybackException>? = null
    private val listener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            errorMessageProvider?.let { errorView.text = it.getErrorMessage(error).second }
        }
    }

    var player: Player? = null
        set(value) {
            field?.removeListener(listener)
            field = value
            value?.addListener(listener)
        }

    fun setErrorMessageProvider(provider: ErrorMessageProvider<in ExoPlaybackException>?) {
        errorMessageProvider = provider
    }
}
