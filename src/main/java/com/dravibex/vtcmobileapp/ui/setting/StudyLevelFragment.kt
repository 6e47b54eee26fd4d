/*
 * A fragment that adds nothing to BaseFragment.
 */
package com.dravibex.vtcmobileapp.ui.setting

import com.dravibex.vtcmobileapp.ui.BaseFragment

class StudyLevelFragment : BaseFragment()
