/*
 * Acts as an entry gate that may show a bundled agreement text before handing off to
 * WelcomeActivity. Non-Chinese locales pass straight through. A "view" extra set by open() shows
 * the text read-only. Otherwise the "first" flag in the app_init preferences decides whether the
 * agree/cancel screen appears, and agreeing clears that flag so later launches skip it. A failure
 * reading the asset or the app label also falls through to WelcomeActivity.
 */
package com.selnelor.compat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gku.xtugo.R
import com.selnelor.dv.ui.WelcomeActivity
import java.io.InputStreamReader
import java.util.Locale

class UserAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // if not use china language, direct to next activity
        val language = Locale.getDefault().language
        // This check runs before the view-mode check, so a language code such as "en" skips the
        // agreement even when open() asked to show it. The match ignores case.
        if (!language.contains("zh", true)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
            return
        }

        // if intent is for viewing user agreement
        // View-only mode from open(): shows the text, hides agree/cancel and the title, and leaves
        // the first-run flag untouched.
        if (intent != null && intent.getBooleanExtra("view", false)) {
            setContentView(R.layout.activity_user_agreement)
            try {
                findViewById<TextView>(R.id.viewText).text =
                    InputStreamReader(resources.assets.open("agreement.txt"), Charsets.UTF_8).use { it.readText() }

                // getApplicationInfo throws NameNotFoundException when that package is not
                // installed, and the catch turns that into a redirect.
                findViewById<TextView>(R.id.viewTextAppName).text = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo("com.gku.supermo.p", 0)
                )
            } catch (e: Exception) {
                // Redirects instead of showing a half-filled screen. In view mode the caller ends
                // up on WelcomeActivity instead.
                startActivity(Intent(this, WelcomeActivity::class.java))
                finish()
                return
            }
            findViewById<TextView>(R.id.viewButtonCancel).visibility = View.GONE
            findViewById<TextView>(R.id.viewButtonAgree).visibility = View.GONE
            findViewById<TextView>(R.id.viewtextAgreementTitle).visibility = View.GONE
            findViewById<View>(R.id.viewLine).visibility = View.GONE
            return
        }

        // check if first to use app
        val sharedPreferences = getSharedPreferences(
            "app_init",
            Context.MODE_PRIVATE
        )

        // The default of true means a fresh install, or cleared app data, shows the agreement.
        if (sharedPreferences.getBoolean("first", true)) {

            // set content view when first to use, otherwise show welcome interface directly
            setContentView(R.layout.activity_user_agreement)
            try {
                findViewById<TextView>(R.id.viewText).text =
                    InputStreamReader(resources.assets.open("agreement.txt"), Charsets.UTF_8).use { it.readText() }

                findViewById<TextView>(R.id.viewTextAppName).text = packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo("com.gku.supermo.p", 0))
            } catch (e: Exception) {
                startActivity(Intent(this, WelcomeActivity::class.java))
                finish()
                return
            }

            findViewById<TextView>(R.id.viewButtonCancel).setOnClickListener {
                // Cancel finishes without writing the flag, so the agreement shows again on the
                // next launch.
                finish()
            }

            findViewById<TextView>(R.id.viewButtonAgree).setOnClickListener {
                // commit() writes synchronously, so the flag is stored before WelcomeActivity is
                // started.
                sharedPreferences.edit().putBoolean("first", false).commit()

                startActivity(Intent(this, WelcomeActivity::class.java))
                finish()
            }
        } else {

            // direct next interface
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, UserAgreementActivity::class.java)
            // The "view" extra selects the read-only branch in onCreate, which never changes the
            // first-run flag.
            intent.putExtra("view", true)
            context.startActivity(intent)
        }
    }
}
