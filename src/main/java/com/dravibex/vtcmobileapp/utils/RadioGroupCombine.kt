/*
 * checkedId is the group's one checked id. wire gives every RadioButton that radios finds a
 * listener that passes a new check to check. check sets each radio itself with syncing raised,
 * then tells the group listener. wire runs after inflation and again whenever a listener is set.
 */
package com.dravibex.vtcmobileapp.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.annotation.IdRes

/**
 * A LinearLayout that keeps one RadioButton checked among all its descendants, however deeply
 * they are nested, like a RadioGroup. The listener hears every change, made in code or by a tap.
 */
class RadioGroupCombine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * NO_ID until a check happens. wire adopts the first radio in tree order that it finds already
     * checked.
     */
    private var checkedId = View.NO_ID
    private var syncing = false
    private var listener: ((View, Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        wire()
    }

    /** Also picks up radios added in code since inflation. */
    fun setOnCheckedChangeListener(listener: ((group: View, checkedId: Int) -> Unit)?) {
        this.listener = listener
        wire()
    }

    private fun wire() = radios().forEach { rb ->
        if (rb.isChecked && checkedId == View.NO_ID) checkedId = rb.id
        // Only a turn to checked is forwarded; unchecking happens through check.
        rb.setOnCheckedChangeListener { b, isChecked -> if (isChecked && !syncing) check(b.id) }
    }

    /**
     * Checks the radio with this id and unchecks the others; an id that is no radio's (such as the
     * group's own) unchecks them all. Does nothing when id is already the checked one.
     */
    fun check(@IdRes id: Int) {
        if (id == checkedId) return
        checkedId = id
        // syncing stops the radios' own listeners from calling check while their states are set
        // below.
        syncing = true
        radios().forEach { it.isChecked = it.id == id }
        syncing = false
        listener?.invoke(this, id)
    }

    private fun radios(v: View = this, out: MutableList<RadioButton> = mutableListOf()): List<RadioButton> {
        if (v is RadioButton) out.add(v)
        else if (v is ViewGroup) for (i in 0 until v.childCount) radios(v.getChildAt(i), out)
        return out
    }
}
