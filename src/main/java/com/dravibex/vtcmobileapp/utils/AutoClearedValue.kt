/*
 * Provides a fragment property delegate that drops its value when the fragment's view lifecycle is
 * destroyed, so view-bound objects are not held past their view. Once the fragment is created, it
 * watches the view-lifecycle-owner LiveData and attaches a destroy observer to every new view
 * lifecycle. setValue stores the value, and getValue throws if nothing is stored.
 */
package com.dravibex.vtcmobileapp.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AutoClearedValue<T : Any>(val fragment: Fragment) : ReadWriteProperty<Fragment, T> {
    private var _value: T? = null
    init{
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The fragment is the LiveData owner, so this runs once for each new view owner.
                // The safe calls skip the null owner that is posted after the view is destroyed.
                fragment.viewLifecycleOwnerLiveData.observe(fragment) { viewLifecycleOwner ->
                    // Note: we don't remove this observer.
                    viewLifecycleOwner?.lifecycle?.addObserver(
                        object : DefaultLifecycleObserver {
                            override fun onDestroy(owner: LifecycleOwner) {
                                // Clear our reference to a fragment view
                                _value = null
                            }
                        }
                    )
                }
            }
        })
    }
    /**
     * Reading before the value is first set, or after a view is destroyed, throws. Assign the
     * value again in each new view setup.
     */
    override operator fun getValue(thisRef: Fragment, property: KProperty<*>): T = _value
        ?: throw IllegalStateException(
            "should never call auto-cleared-value get when it might not be available"
        )

    override operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        _value = value
    }
}

fun <T : Any> Fragment.autoCleared(): AutoClearedValue<T> {
    return AutoClearedValue(this)
}
