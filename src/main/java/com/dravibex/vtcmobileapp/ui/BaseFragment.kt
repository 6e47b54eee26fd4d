/*
 * An open, empty Fragment that the app's fragments extend.
 */
package com.dravibex.vtcmobileapp.ui

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
