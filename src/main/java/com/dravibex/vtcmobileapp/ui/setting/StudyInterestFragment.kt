/*
 * Lets the user toggle seven study-interest tiles, keeps the chosen interest ids in a list, and
 * sends them with the stored study level to the repository when submit is pressed. On view
 * creation it restores the stored ids and study level from preferences, takes the interest table
 * from Global and paints every tile; setListener then wires the tiles to onClick. Each tap maps
 * its tile to an interest value, looks up that value's id in interests, toggles the id in selected
 * and repaints only that tile. Only a successful registration writes the selection back to
 * preferences and swaps the current activity for MainActivity; a failure shows the error and
 * leaves everything as it was.
 */
package com.dravibex.vtcmobileapp.ui.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MemberRegister
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.AppConstant.STUDY_INTEREST_VALUE
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.inject

/**
 * The fragment is its own click listener, so one onClick serves all seven tiles and tells them
 * apart by view id.
 */
class StudyInterestFragment(): Fragment(), View.OnClickListener {
    /**
     * Resolved by Koin on first use, which is the submit tap.
     */
    val repository: Repository by inject()
    /**
     * Empty until setView copies Global.interests when the view is created. While it is empty,
     * every id lookup yields null, so taps only repaint tiles and nothing is added.
     */
    var interests = ArrayList<StudyInterestAndTag>()
    /**
     * Interest ids in tap order; a tap removes an id that is already present, so taps never add a
     * second copy, while restored ids are taken as stored.
     */
    val selected = ArrayList<String>()
    /**
     * Sent to registerMember unchanged; it stays empty when preferences hold no level.
     */
    var studyLevel: String = ""
    /** The view's requests, cleared with the view so a late reply finds no detached fragment. */
    private val disposables = CompositeDisposable()
    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_study_interest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity the whole block is skipped, so neither the selection is restored nor
        // any tile painted.
        activity?.preferences {
            val interestIds = getString(AppConstant.STUDY_INTEREST_IDs, "")
            studyLevel = getString(AppConstant.STUDY_LEVEL_ID, "").toString()
            // Stored value is a JSON string array, e.g. ["3","7"] restores selected as "3" and
            // "7". setView, and so the interests lookup table, runs with or without stored ids.
            if (interestIds!!.isNotEmpty()) {
                val type = object : TypeToken<List<String>>(){}.type
                // Cleared first so the restored ids replace anything the list still holds from an
                // earlier view of this same fragment instance.
                selected.clear()
                selected.addAll(GsonBuilder().create().fromJson<Any>(interestIds, type) as List<String>)
            }
            setView()
        }
        // The member is built at tap time, so it carries the selection and study level as they
        // stand when submit is pressed.
        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
                val deviceID = Global.deviceId
                val member = MemberRegister(
                    deviceID,
                    "Android",
                    studyLevel,
                    selected,
                    "1",
                    "222",
                    "Alex Smith",
                    true
                )
                // The request runs on the io scheduler and both callbacks run on the main thread,
                // where they may touch views and start an activity; the subscription is held in
                // disposables so onDestroyView can drop it.
                disposables.add(repository.registerMember(member)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Saved only after success, as a JSON array such as ["3","7"], the same
                        // form onViewCreated parses back.
                        activity?.preferencesEditor(AppConstant.STUDY_INTEREST_IDs to Gson().toJson(selected))
                        // The Intent is built from the activity before finish is called on it.
                        val home = Intent(activity, MainActivity::class.java)
                        activity?.finish()
                        startActivity(home)
                    }, {
                        // On failure selected and preferences are untouched, so the user can tap
                        // submit again.
                        Log.d("Error", "${it.localizedMessage}")
                        Toast.makeText(activity, it.localizedMessage, Toast.LENGTH_SHORT).show()
                    }))
        }

        // Must run after the view exists, since setListener looks every tile up through
        // requireView.
        setListener()
    }

    /**
     * clear, unlike dispose, leaves the composite usable, so requests made after the view is
     * created again are still tracked.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Every tile gets the same listener; onClick decides by id which interest was tapped.
     */
    private fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.item_health_and_science).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_business).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_child_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_design).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_engineering).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_hospitality).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.item_it).setOnClickListener(this)
    }

    /**
     * A null view or an id not listed matches no branch and nothing changes. Example: if interests
     * maps BUSINESS to "5" and selected is ["3"], a tap on item_business makes it ["3","5"] and a
     * second tap returns it to ["3"].
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<LinearLayout>(R.id.item_health_and_science).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.HEALTH_AND_SCIENCE }?.id
                // selected never holds null, so contains is false for an id that was not found;
                // the else branch then skips the add, leaving the list unchanged.
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                // Only this tile is repainted; the other six keep their look.
                checkHealthNScience()
            }
            requireView().findViewById<LinearLayout>(R.id.item_business).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.BUSINESS }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                // Repaints the business tile from the list just changed.
                checkBusiness()
            }
            requireView().findViewById<LinearLayout>(R.id.item_child_service).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.CHILDCARE }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                checkChildService()
            }
            requireView().findViewById<LinearLayout>(R.id.item_design).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.DESIGN }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                // Repaints the design tile, which reads the same lookup again, so it matches the
                // toggle above.
                checkDesign()
            }
            requireView().findViewById<LinearLayout>(R.id.item_engineering).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.ENGINEERING }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                checkEngineering()
            }
            requireView().findViewById<LinearLayout>(R.id.item_hospitality).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.HOTEL }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                // A missing HOTEL entry leaves the tile in its plain look after every tap.
                checkHospitality()
            }
            requireView().findViewById<LinearLayout>(R.id.item_it).id -> {
                val id = interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.INFORMATION_TECHNOLOGY }?.id
                if (selected.contains(id)) {
                    selected.remove(id)
                } else {
                    if (id != null) {
                        selected.add(id)
                    }
                }
                // Repaints the IT tile from selected.
                checkIT()
            }
        }
    }
    /**
     * interests is only as full as Global.interests is here; if that list lacks a value, its tile
     * can never be selected. All seven tiles are then painted from selected.
     */
    private fun setView() {
        interests = Global.interests
        checkHealthNScience()
        checkBusiness()
        checkChildService()
        checkDesign()
        checkEngineering()
        checkHospitality()
        checkIT()
    }


    /**
     * Selected tiles get the _clicked drawable with a white title, the rest the plain drawable
     * with a black title. An id not found in interests counts as unselected, and with no activity
     * the background becomes null.
     */
    private fun checkIT() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.INFORMATION_TECHNOLOGY }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_it).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.it) }
            requireView().findViewById<TextView>(R.id.title_it).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_it).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.it_clicked) }
            requireView().findViewById<TextView>(R.id.title_it).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule as checkIT, for the hospitality tile and the HOTEL value.
     */
    private fun checkHospitality() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.HOTEL }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_hospitality).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.hospitality) }
            requireView().findViewById<TextView>(R.id.title_hospitality).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_hospitality).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.hospitality_clicked) }
            requireView().findViewById<TextView>(R.id.title_hospitality).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule, for the engineering tile.
     */
    private fun checkEngineering() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.ENGINEERING }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_engineering).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.engine) }
            requireView().findViewById<TextView>(R.id.title_engineering).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_engineering).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.engine_clicked) }
            requireView().findViewById<TextView>(R.id.title_engineering).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule, for the design tile.
     */
    private fun checkDesign() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.DESIGN }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_design).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.design) }
            requireView().findViewById<TextView>(R.id.title_design).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_design).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.design_clicked) }
            requireView().findViewById<TextView>(R.id.title_design).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule, for the child-service tile and the CHILDCARE value.
     */
    private fun checkChildService() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.CHILDCARE }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_child_service).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.child_service) }
            requireView().findViewById<TextView>(R.id.title_child_service).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_child_service).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.child_service_clicked) }
            requireView().findViewById<TextView>(R.id.title_child_service).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule, for the health and science tile.
     */
    private fun checkHealthNScience() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.HEALTH_AND_SCIENCE }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_health_and_science).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.health_n_science) }
            requireView().findViewById<TextView>(R.id.title_health_n_science).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_health_and_science).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.health_n_science_clicked) }
            requireView().findViewById<TextView>(R.id.title_health_n_science).setTextColor(Color.WHITE)
        }
    }

    /**
     * Same painting rule, for the business tile; its plain drawable is busniess as named in the
     * resources.
     */
    private fun checkBusiness() {
        if (!selected.contains(interests.firstOrNull { it.value == STUDY_INTEREST_VALUE.BUSINESS }?.id)) {
            requireView().findViewById<LinearLayout>(R.id.item_business).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.busniess) }
            requireView().findViewById<TextView>(R.id.title_business).setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<LinearLayout>(R.id.item_business).background =
                activity?.let { ContextCompat.getDrawable(it, R.drawable.business_clicked) }
            requireView().findViewById<TextView>(R.id.title_business).setTextColor(Color.WHITE)
        }
    }
}
