// Stand-in for ExoPlayer 2's ExtractorMediaSource: the URI to play and the factory that opens it.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

class ExtractorMediaSource(internal val dataSourceFactory: DefaultHttpDataSourceFactory, internal val uri: Uri) {

    class Factory(private val dataSourceFactory: DefaultHttpDataSourceFactory) {

        fun createMediaSource(uri: Uri) = ExtractorMediaSource(dataSourceFactory, uri)
    }
}
