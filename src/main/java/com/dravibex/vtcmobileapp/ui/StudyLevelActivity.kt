/*
 * Shows study tags in a grid and, when one is tapped, opens StudyInterestActivity with that tag's
 * id passed as the study level id. The tags list is shared by reference with the adapter, so
 * loadTags refills it in place on the main thread and then notifies the adapter. onClick reads the
 * same list by position. onDestroy disposes the pending request.
 */
package com.dravibex.vtcmobileapp.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.StudyInterestAndTag
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.setting.StudyLevelAdapter
import com.dravibex.vtcmobileapp.utils.AppConstant
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

class StudyLevelActivity : AppCompatActivity(), StudyLevelAdapter.StudyLevelClickListener {

    val repository : Repository by inject()
    val tags = arrayListOf<StudyInterestAndTag>()
    /**
     * Built at construction around this same list instance, which is why loadTags must clear and
     * refill tags rather than assign a new list.
     */
    val adapter : StudyLevelAdapter = StudyLevelAdapter(tags, this)
    /** The activity's requests, disposed when it is destroyed. */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_study_level)

        findViewById<GridView>(R.id.gv_tags).adapter = adapter

        loadTags()
    }

    private fun loadTags(){
        disposables.add(repository.getStudyTags()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Clearing first makes a repeated load replace the tags instead of appending
                // duplicates.
                tags.clear()
                tags.addAll(it.data)
                adapter.notifyDataSetChanged()
            }, {
                Log.d("Error_loadTags", "${it.localizedMessage}")
            }))

    }

    override fun onDestroy() {
        // Disposing cancels a pending request, so its callback cannot touch tags or the adapter
        // after the activity is gone.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onClick(position: Int) {
        val intent = Intent(this, StudyInterestActivity::class.java)
        intent.putExtra(AppConstant.STUDY_LEVEL_ID, tags[position].id)
        startActivity(intent)
    }
}
