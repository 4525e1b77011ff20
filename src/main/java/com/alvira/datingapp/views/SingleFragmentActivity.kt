/*
 * Hosts a single Screen as a fragment under a toolbar with a custom title view. start() stores the
 * screen as a string extra, and onCreate turns it back into a Screen to pick the title and the
 * fragment.
 */
package com.alvira.datingapp.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.views.screens.Screen

class SingleFragmentActivity : BasicActivity() {

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment)

        setSupportActionBar(this.findViewById<Toolbar>(ResourceIds.act_sing_frg_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setDisplayShowHomeEnabled(true)

        supportActionBar?.setDisplayShowTitleEnabled(false)


        val args = this.intent.extras

        // If there are no extras or no target, the screen defaults to STREAM.
        val target = args?.getString(PARAM_TARGET) ?: Screen.STREAM.name

        // valueOf throws IllegalArgumentException for a string that is not a Screen constant name.
        val screen = Screen.valueOf(target)

        findViewById<TextView>(ResourceIds.act_sing_frg_title).setText(Screen.getTitleRes(screen))


        val fragTransaction = this.supportFragmentManager.beginTransaction()

        // Replaces whatever is in the container with a fresh fragment for the chosen screen.
        fragTransaction.replace(R.id.act_sing_frg_container, Screen.createFragment(screen))

        fragTransaction.commit()
    }


    companion object {

        private const val PARAM_TARGET = "target"


        fun start(context: Context, target: Screen) {
            val intent = Intent(context, SingleFragmentActivity::class.java)

            // onCreate reads this back with Screen.valueOf, so it must match the constant's name.
            intent.putExtra(PARAM_TARGET, target.toString())

            context.startActivity(intent)
        }
    }

}
