/*
 * Shows one StudentSharing entry in detail. onViewCreated reads the wanted id from the arguments
 * and calls loadData, which fetches the whole list for Global.deviceId on an IO thread. Back on
 * the main thread, it picks the entry with that id and fills the banner, title, quote, name and
 * profile views. While resumed, it hides the host MainActivity's bottom navigation and toolbar,
 * and onStop shows them again. Load errors are logged and shown in a toast.
 */
package com.dravibex.vtcmobileapp.ui.studentSharing

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.StudentSharing
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_student_sharing_detail.*
import kotlinx.android.synthetic.main.fragment_student_sharing_detail.view.*

import org.koin.android.ext.android.inject

class StudentSharingDetailFragment : Fragment() {
    val repository : Repository by inject()
    /**
     * Stays empty when the arguments lack the id; loadData then fills items but never calls
     * setView, so the views keep their layout defaults.
     */
    private var student_sharing_id: String = ""
    private var items = ArrayList<StudentSharing>()
    /**
     * Index into items of the entry on screen; setView reads items[pos], so it must only run after
     * a successful load.
     */
    private var pos = 0
    private var toast: Toast? = null
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_sharing_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { it ->
            student_sharing_id = it.getString(AppConstant.STUDENT_SHARING_ID,"")
        }

        loadData()

        view.toolbar.setNavigationOnClickListener {
            (activity as MainActivity).onBackPressed()
        }

    }

    private fun setView() {
        items[pos].also {
            // Null or empty URL hides the banner, otherwise Glide loads the image into it.
            if(it.imageUrl.isNullOrEmpty()){
                banner.visibility = View.GONE
            }else{
                Glide.with(this).load(it.imageUrl).into(banner)
            }
            sharing_title.text = it.title
            sharing_quote.text = it.quote
            name.text = it.name
            profile.text = it.profile
        }
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        disposable = repository.apiService.getStudentSharing(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                items.clear()
                items.addAll(response.data)
                if(student_sharing_id.isNotEmpty()) {
                    // keep the previous position when the id is not in the list
                    val index = items.indexOfFirst { it.id == student_sharing_id }
                    if(index != -1){
                        pos = index
                        setView()
                    }
                }
            }, { t ->
                Log.d("Error", "${t.localizedMessage}")
                // localizedMessage can be null, in which case the throwable's toString is shown.
                toast(t.localizedMessage ?: t.toString())
            })
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.also {
            it.hideBottomNav()
            it.hideToolbar()
        }
    }

    override fun onStop() {
        super.onStop()
        (activity as? MainActivity)?.also {
            it.showBottomNav()
            it.showToolbar()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A response that arrives after the view is gone is dropped; onViewCreated loads again.
        disposable?.dispose()
    }

    private fun toast(text: String) {
        // Cancelling the previous toast first makes a new message replace it at once instead of
        // queueing behind it.
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }
}
