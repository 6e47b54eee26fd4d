/*
 * Shows seven study-interest tiles, lets the user toggle each one, and registers the device with
 * the chosen interest ids and study level. onCreate first reads saved ids from preferences: if
 * there are some, it restores them and paints the tiles from Global.interests; if not, it fetches
 * the interest catalog from the repository. A tap goes through onClick, which maps the tile to a
 * catalog entry by its value, toggles that entry's id in selected, and repaints the tile with its
 * check method. Submit sends the current selection; on success it saves the choices and restarts
 * the app at MainActivity in a fresh task.
 */
package com.dravibex.vtcmobileapp.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MemberRegister
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.AppConstant.STUDY_INTEREST_VALUE
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.inject

class StudyInterestActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Koin resolves the repository lazily, on its first use in loadData or in the submit handler.
     */
    val repository: Repository by inject()
    /**
     * Catalog that maps each tile to an interest id. It is a var because setView replaces it with
     * Global.interests. Until it holds an entry for a tile, find returns null for that tile and
     * taps on it change nothing.
     */
    var interests = arrayListOf<StudyInterestAndTag>()
    /**
     * Ids the user has chosen, kept in tap order. The same list is sent on registration and saved
     * as JSON on success.
     */
    val selected = arrayListOf<String>()
    var studyLevel = ""
    /**
     * Push token read from preferences in onCreate and sent with the registration.
     */
    var deviceIdFCM = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_study_interest)
        // If the extra is missing, getStringExtra returns null and Kotlin's toString on null gives
        // the text "null", which is then sent and saved as the study level.
        studyLevel = intent.getStringExtra(AppConstant.STUDY_LEVEL_ID).toString()
        preferences {
            val idsJSON = getString(AppConstant.STUDY_INTEREST_IDs, "")
            deviceIdFCM = getString(AppConstant.PUSH_NOTI_TOKEN, "").toString()
            // A non-empty value is the JSON list of ids that the submit success path writes, so
            // this branch restores an earlier selection.
            if (idsJSON!!.length > 0) {
                // The anonymous TypeToken subclass keeps the generic List<String> type that
                // erasure would otherwise drop, so Gson can build a list of strings.
                val itemType = object : TypeToken<List<String>>() {}.type
                selected.clear()
                selected.addAll(GsonBuilder().create().fromJson<List<String>>(idsJSON, itemType))
                // This branch does not call loadData; setView takes the catalog from
                // Global.interests instead.
                setView()
            } else {
                // With nothing saved, the catalog is fetched and the tiles keep their layout look
                // until a tap repaints them.
                loadData()
            }
        }
        findViewById<Button>(R.id.submit).setOnClickListener() {
            // The member is built when the button is tapped, so it carries the selection and study
            // level as they are at that moment.
            val member = MemberRegister(Global.deviceId, "Android", studyLevel, selected, "1", "222", deviceIdFCM, true)
            Log.d("PUSH_TOKEN_REG",deviceIdFCM)
            // The request runs on the io scheduler, and its result comes back on the main thread,
            // where the preferences and activity calls below are made.
            repository.registerMember(member)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Saving the ids and the level means the next launch of this screen takes the
                    // restore branch in onCreate.
                    preferencesEditor(
                        AppConstant.STUDY_INTEREST_IDs to Gson().toJson(selected),
                        AppConstant.STUDY_LEVEL_ID to studyLevel,
                    )
                    val intent = Intent(this@StudyInterestActivity, MainActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back
                    // from MainActivity does not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // finish only schedules this activity's destruction, so the startActivity call
                    // that follows still launches MainActivity.
                    finish()
                    startActivity(intent)
                }, {
                    // On failure the message is logged and shown as a toast. The selection stays
                    // as it is, so the user can tap submit again.
                    Log.d("Error_register_interest", "${it.localizedMessage}")
                    Toast.makeText(applicationContext, it.localizedMessage, Toast.LENGTH_SHORT)
                        .show()

                })
        }
        setListener()
    }

    /**
     * Routes the seven tile layouts to onClick; the submit button has its own handler set in
     * onCreate.
     */
    private fun setListener() {
        findViewById<LinearLayout>(R.id.item_health_and_science).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_business).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_child_service).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_design).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_engineering).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_hospitality).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_it).setOnClickListener(this)
    }

    /**
     * On success it replaces the contents of interests in place; on error it only logs, which
     * leaves interests empty.
     */
    private fun loadData() {
        repository.getStudyInterests().subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
            interests.clear()
            interests.addAll(it.data)
        }, {
            Log.d("Error_StudyInterest", "${it.localizedMessage}")
        })
    }

    /**
     * Worked example: the catalog has an entry with value BUSINESS and id "5", and selected is
     * empty. A tap on the business tile makes selected ["5"] and paints the tile as clicked; a
     * second tap empties selected and restores the normal look. Each branch toggles one id and
     * then repaints only its own tile.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        // A null view id matches none of the tile ids and falls through to the empty else.
        viewId.let {
            when (viewId) {
                // findViewById(...).id equals the R.id constant, so each branch matches the tile
                // that was tapped.
                findViewById<LinearLayout>(R.id.item_health_and_science).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.HEALTH_AND_SCIENCE }
                    // Adding happens only when the id is absent, so taps never create duplicates.
                    // When there is no catalog entry, contains(null) is false and the let below
                    // skips the add.
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkHealthNScience()
                }
                findViewById<LinearLayout>(R.id.item_business).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.BUSINESS }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkBusiness()
                }
                findViewById<LinearLayout>(R.id.item_child_service).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.CHILDCARE }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkChildService()
                }
                findViewById<LinearLayout>(R.id.item_design).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.DESIGN }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkDesign()
                }
                findViewById<LinearLayout>(R.id.item_engineering).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.ENGINEERING }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkEngineering()
                }
                findViewById<LinearLayout>(R.id.item_hospitality).id -> {
                    val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.HOTEL }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkHospitality()
                }
                findViewById<LinearLayout>(R.id.item_it).id -> {
                    val id =
                        interests.find { p -> p.value == STUDY_INTEREST_VALUE.INFORMATION_TECHNOLOGY }
                    if (selected.contains(id?.id)) {
                        selected.remove(id?.id)
                    } else {
                        id?.id?.let { selected.add(it) }
                    }
                    checkIT()
                }
                else -> {}
            }
        }
    }

    /**
     * Used on the restore path to paint all seven tiles from the ids loaded out of preferences.
     */
    private fun setView() {
        // Plain reference assignment: interests becomes the same list object as Global.interests.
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
     * Each check method works the same way. It looks up its interest's id, shows the clicked
     * drawable with white text if that id is in selected, and otherwise the normal drawable with
     * black text. If the catalog has no entry, contains(null) is false and the tile looks
     * unselected.
     */
    private fun checkIT() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.INFORMATION_TECHNOLOGY }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_it).background =
                ContextCompat.getDrawable(this, R.drawable.it)
            findViewById<TextView>(R.id.title_it).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_it).background =
                ContextCompat.getDrawable(this, R.drawable.it_clicked)
            findViewById<TextView>(R.id.title_it).setTextColor(Color.WHITE)
        }
    }

    /**
     * Hospitality tile, keyed by the HOTEL value.
     */
    private fun checkHospitality() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.HOTEL }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_hospitality).background =
                ContextCompat.getDrawable(this, R.drawable.hospitality)
            findViewById<TextView>(R.id.title_hospitality).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_hospitality).background =
                ContextCompat.getDrawable(this, R.drawable.hospitality_clicked)
            findViewById<TextView>(R.id.title_hospitality).setTextColor(Color.WHITE)
        }
    }

    /**
     * Engineering tile, keyed by the ENGINEERING value.
     */
    private fun checkEngineering() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.ENGINEERING }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_engineering).background =
                ContextCompat.getDrawable(this, R.drawable.engine)
            findViewById<TextView>(R.id.title_engineering).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_engineering).background =
                ContextCompat.getDrawable(this, R.drawable.engine_clicked)
            findViewById<TextView>(R.id.title_engineering).setTextColor(Color.WHITE)
        }
    }

    /**
     * Design tile, keyed by the DESIGN value.
     */
    private fun checkDesign() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.DESIGN }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_design).background =
                ContextCompat.getDrawable(this, R.drawable.design)
            findViewById<TextView>(R.id.title_design).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_design).background =
                ContextCompat.getDrawable(this, R.drawable.design_clicked)
            findViewById<TextView>(R.id.title_design).setTextColor(Color.WHITE)
        }
    }

    /**
     * Child service tile, keyed by the CHILDCARE value.
     */
    private fun checkChildService() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.CHILDCARE }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_child_service).background =
                ContextCompat.getDrawable(this, R.drawable.child_service)
            findViewById<TextView>(R.id.title_child_service).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_child_service).background =
                ContextCompat.getDrawable(this, R.drawable.child_service_clicked)
            findViewById<TextView>(R.id.title_child_service).setTextColor(Color.WHITE)
        }
    }

    /**
     * Health and science tile, keyed by the HEALTH_AND_SCIENCE value.
     */
    private fun checkHealthNScience() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.HEALTH_AND_SCIENCE }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_health_and_science).background =
                ContextCompat.getDrawable(this, R.drawable.health_n_science)
            findViewById<TextView>(R.id.title_health_n_science).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_health_and_science).background =
                ContextCompat.getDrawable(this, R.drawable.health_n_science_clicked)
            findViewById<TextView>(R.id.title_health_n_science).setTextColor(Color.WHITE)
        }
    }

    /**
     * Business tile; its unselected drawable is named busniess as spelled in the resources.
     */
    private fun checkBusiness() {
        val id = interests.find { p -> p.value == STUDY_INTEREST_VALUE.BUSINESS }
        if (!selected.contains(id?.id)) {
            findViewById<LinearLayout>(R.id.item_business).background =
                ContextCompat.getDrawable(this, R.drawable.busniess)
            findViewById<TextView>(R.id.title_business).setTextColor(Color.BLACK)
        } else {
            findViewById<LinearLayout>(R.id.item_business).background =
                ContextCompat.getDrawable(this, R.drawable.business_clicked)
            findViewById<TextView>(R.id.title_business).setTextColor(Color.WHITE)
        }
    }
}
