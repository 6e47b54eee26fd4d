/*
 * Shows the device's application record: a section title, a list of application flow entries
 * loaded from the repository, and a submit button that opens the record's apply URL in whatever
 * app handles ACTION_VIEW. onViewCreated sets up the toolbar and the list, starts loadData, then
 * wires the button. loadData refills the applicationContents list that the adapter shares and
 * stores the record in application, which the button reads. Until a response arrives, application
 * stays null and the button does nothing. Requests live in disposables and are cleared in
 * onDestroyView.
 */
package com.dravibex.vtcmobileapp.ui.application

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Application
import com.dravibex.vtcmobileapp.data.ApplicationContent
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

class ApplicationFragment : BaseFragment() {

    private val repository : Repository by inject()

    /**
     * Null until the first successful load. It is not reset when a later load fails, so the button
     * keeps the last loaded URL.
     */
    var application :Application? = null
    private val applicationContents = arrayListOf<ApplicationContent>()
    private val adapter : ApplicationAdapter = ApplicationAdapter(applicationContents)
    /** The view's requests, cleared with the view so a late response finds no destroyed view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_application, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.run {
            this.showToolbar()
            setTitle(getString(R.string.menu_application))
        }

        requireView().findViewById<RecyclerView>(R.id.rv_application_contents).apply {
            layoutManager = LinearLayoutManager(requireActivity())
        }
        requireView().findViewById<RecyclerView>(R.id.rv_application_contents).adapter = adapter

        loadData()

        requireView().findViewById<Button>(R.id.bt_submit).setOnClickListener {
            if (application!=null) {
                // Directly open a webpage from the string URL
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(application?.applyUrl))
                startActivity(intent)
            }
        }
    }

    private fun loadData() {

        // The record is looked up by Global.deviceId, read at the moment the request is built.
        disposables.add(repository.apiService.getApplication(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Refilled in place because the adapter holds this same list, and cleared first so
                // a reload does not duplicate rows.
                applicationContents.clear()
                applicationContents.addAll(it.data.applicationFlows)
                adapter.notifyDataSetChanged()

                // Stored after the list refresh; the submit click reads it.
                application = it.data

                activity?.runOnUiThread {
                    requireView().findViewById<TextView>(R.id.noti_title).text = application?.sectionTitle
                }

            }, {
                Log.d("Error_loadApplication", "${it.localizedMessage}")
            }))

    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so a new view of the same fragment
        // instance can add requests again.
        disposables.clear()
        super.onDestroyView()
    }

}
