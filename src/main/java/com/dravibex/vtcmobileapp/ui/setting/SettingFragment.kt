/*
 * Shows the saved study level and study interests and opens the screens that change them. initData
 * reads the level id and a JSON list of interest ids from preferences and resolves them against
 * Global.tags and Global.interests to get display names. The change buttons and the displayed
 * values both open StudyLevelActivity or StudyInterestActivity. Because initData runs in
 * onViewCreated, the shown values are read again each time the view is created.
 */
package com.dravibex.vtcmobileapp.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.StudyInterestActivity
import com.dravibex.vtcmobileapp.ui.StudyLevelActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.Utils

class SettingFragment :  BaseFragment(), View.OnClickListener {

    var toast: Toast? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.let {
            it.showToolbar()
            val title = it.getString(R.string.menu_setting)
            it.setTitle(title)
        }
        requireView().findViewById<TextView>(R.id.bt_changing_level).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bt_changing_subject).setOnClickListener(this)
        initData()
    }

    private fun initData() {
        var interestIds: List<String> = emptyList()
        requireContext().preferences {
            val studyLevelIdValue = getString(AppConstant.STUDY_LEVEL_ID, "")
            // When no tag has the stored id, as with an empty id, the level text keeps its layout
            // value.
            val itemTag = Global.tags.firstOrNull { i -> i.id == studyLevelIdValue }
            itemTag?.let {
                requireView().findViewById<TextView>(R.id.bt_level_section_text).text =
                    itemTag.name
            }
            val interestStudyIdsValue = getString(AppConstant.STUDY_INTEREST_IDs, "")
            if (!interestStudyIdsValue.isNullOrEmpty()) {
                val type = object : TypeToken<List<String>>() {}.type
                val list = GsonBuilder().create().fromJson<Any>(interestStudyIdsValue, type) as? List<String>
                // interestIds is a var captured by the lambda, so the parsed list is carried out
                // of the preferences block.
                list?.let { interestIds = it }
            }
        }

        // Names are joined in stored order with " \n\n " between them, and ids with no matching
        // interest are skipped; for example, ids a and b that match A and B give "A \n\n B".
        var interestNameValue = ""
        interestIds.forEach { id ->
            val itemInterest = Global.interests.firstOrNull { i -> i.id == id }
            itemInterest?.let {
                if (interestNameValue.isEmpty())
                    interestNameValue = itemInterest.name
                else
                    interestNameValue += " \n\n " + itemInterest.name
            }
            // The text is set on every pass, so the last pass leaves the full string; when there
            // are no ids the text is never set.
            requireView().findViewById<TextView>(R.id.tvInterests).text =
                interestNameValue
        }

        // with(Utils) brings the setSingleClick extension into scope for the view.
        with(Utils) {
            requireView().findViewById<TextView>(R.id.bt_level_section_text).setSingleClick {
                openStudyLevel()
            }
        }
        with(Utils) {
            requireView().findViewById<TextView>(R.id.tvInterests).setSingleClick {
                openStudyInterest()
            }
        }
    }

    private fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Ids are compared with those of the two change buttons; a click from any other view
            // does nothing.
            requireView().findViewById<TextView>(R.id.bt_changing_level).id -> {
                openStudyLevel()
            }
            requireView().findViewById<TextView>(R.id.bt_changing_subject).id -> {
                openStudyInterest()
            }
        }
    }

    /**
     * Starts the level screen with no extras.
     */
    fun openStudyLevel() {
        startActivity(Intent(requireContext(), StudyLevelActivity::class.java))
    }

    fun openStudyInterest() {
        requireContext().preferences {
            val intent = Intent(requireContext(), StudyInterestActivity::class.java)
            // The stored level id is sent under the same key, STUDY_LEVEL_ID, so the interest
            // screen knows which level it applies to.
            intent.putExtra(AppConstant.STUDY_LEVEL_ID, "${getString(AppConstant.STUDY_LEVEL_ID, "")}")
            startActivity(intent)
        }
    }
}
