/*
 * Adds the data-binding attribute effectOnClick. When it is true, the view's click effect is
 * applied. When it is false, alpha and scale are reset to 1. A null view is ignored.
 */
package com.dravibex.vtcmobileapp.utils

import android.view.View
import androidx.databinding.BindingAdapter

object BindingAdapters {

    @JvmStatic
    @BindingAdapter("effectOnClick")
    fun setEffectOnClick(view: View?, apply: Boolean) {
        view?.let {
            if (apply) {
                view.effectOnClick()
            } else {
                view.alpha = 1.0f
                view.scaleX = 1.0f
                view.scaleY = 1.0f
            }
        }
    }
}
