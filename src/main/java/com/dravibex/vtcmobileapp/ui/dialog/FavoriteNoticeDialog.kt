/*
 * Shows a notice dialog with a heart in its title and one button, which is the only way to close
 * it. onCreate builds the content and wires the button. onStart runs after it and sizes the window
 * to 80% of the screen width over a half-dimmed background.
 */
package com.dravibex.vtcmobileapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager

import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.databinding.DialogFavoriteNoticeBinding
import com.dravibex.vtcmobileapp.utils.Utils

class FavoriteNoticeDialog(context: Context) : Dialog(context) {
    lateinit var binding: DialogFavoriteNoticeBinding

    init {
        // Back presses and outside taps leave it open, so the button's dismiss is the exit.
        setCancelable(false)
    }

    override fun onStart() {
        window?.let { dialogWindow ->
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setDimAmount(0.5f)
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            val screenWidth = Utils.getScreenWidth()
            // For a 1080 px screen the width is 864 px, and the height follows the content.
            dialogWindow.setLayout((0.8 * screenWidth).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogFavoriteNoticeBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // The heart character is passed as a format argument of the title string.
        binding.tvTitle.text = context.getString(R.string.favorite_notice_title_label, "\u2764")

        Utils.setSingleClick(binding.tvGotItBtn) {
            dismiss()
        }
    }
}
