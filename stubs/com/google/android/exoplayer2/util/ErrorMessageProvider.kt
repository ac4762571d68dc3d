// Stand-in for ExoPlayer 2's ErrorMessageProvider: turns a playback error into a message to show.
package com.google.android.exoplayer2.util

import android.util.Pair

fun interface ErrorMessageProvider<T : Throwable> {

    fun getErrorMessage(throwable: T): Pair<Int, String>
}
