/*
 * Shows the slot game screen. It hides the action bar, tints the status bar, inflates the view
 * binding, puts a SlotGameFragment into the container view and closes the activity when the close
 * button is tapped.
 */
package com.app.hero.common.slot.ui

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import databinding.ActivitySlotGameBinding
import fragment.SlotGameFragment
import res.Colors
import res.Ids

class SlotGameActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySlotGameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        //5.x手机以上才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor exists only from API 21, so older devices skip this call.
            window.statusBarColor = ContextCompat.getColor(this, Colors.statusBar)
        }

        // binding is lateinit, so any read of it before this line throws.
        binding = ActivitySlotGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 注册需要显示的Fragment
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace swaps out whatever fragment already sits in the container, and this step runs
        // again on every onCreate.
        fragmentTransaction.replace(Ids.container, SlotGameFragment.newInstance("参数1"))
        fragmentTransaction.commit()
        binding.closeButton.setOnClickListener {
            finish()
        }
    }


    companion object {
    }
}
