// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: opens URIs with its user agent.
package com.google.android.exoplayer2.upstream

import android.net.Uri
import java.net.URL
import java.net.URLConnection

class DefaultHttpDataSourceFactory(private val userAgent: String) {

    internal fun open(uri: Uri): URLConnection =
        URL(uri.toString()).openConnection().apply { setRequestProperty("User-Agent", userAgent) }
}
