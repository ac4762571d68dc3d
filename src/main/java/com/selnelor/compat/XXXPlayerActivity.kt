/*
 * Plays the single media path that open() passes in the intent. If the path is present, it creates
 * an XXXPlayer tied to this activity, shows the progress bar until the player reports ready, binds
 * the layout's PlayerView and loads the path. A missing or empty path leaves a blank screen where
 * only the close button works.
 */
package com.selnelor.compat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.gku.xtugo.R
import com.google.android.exoplayer2.ui.PlayerView

class XXXPlayerActivity : AppCompatActivity() {

    private lateinit var player: XXXPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xxxplayer)

        window.statusBarColor = Color.BLACK

        findViewById<ImageView>(R.id.viewClose).setOnClickListener {
            finish()
        }

        if (intent != null) {
            val path = intent.getStringExtra("path")
            if (!path.isNullOrEmpty()) {
                // Passing the activity ties pausing and releasing the player to this activity's
                // lifecycle.
                player = XXXPlayer(this)
                player.playEvent = object : XXXPlayer.PlayerEvent {

                    override fun onLoadingEvent(ready: Boolean) {
                        val loading = findViewById<ProgressBar>(R.id.viewLoading)
                        loading.visibility = if (ready) View.GONE else View.VISIBLE
                    }

                    override fun onControllerVisibilityEvent(visible: Boolean) {

                    }
                }
                // with() must come before loadSource(), because it creates the player that
                // loadSource() prepares.
                player.with(
                    findViewById<PlayerView>(R.id.viewPlayer)
                )
                player.loadSource(path)
            }
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context, path: String) {
            val intent = Intent(context, XXXPlayerActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
