/*
 * The scene card manager that settings opens: a black page headed with its title, started on
 * the card plan given to open(), which it carries as "settings.launch.id".
 */
package com.tencent.deskgo.feature.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.tencent.deskgo.R

class CardsActivity : Activity() {
    companion object {
        fun open(context: Context, planId: String) {
            context.startActivity(Intent(context, CardsActivity::class.java).putExtra("settings.launch.id", planId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.scene_card_manager_title)
            textSize = 22f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
        })
    }
}
