// Stand-in for the optional GPS module's map-and-video screen: no map is drawn; it keeps the path
// of the video it was opened with.
package cn.rxt.gps.map

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class GpsVideoPlayerActivity : AppCompatActivity() {

    val path: String? get() = intent.getStringExtra("path")

    companion object {

        @JvmStatic
        fun open(context: Context, path: String) {
            context.startActivity(Intent(context, GpsVideoPlayerActivity::class.java).putExtra("path", path))
        }
    }
}
