/*
 * Shows one media item's page in a WebView, with previous and next arrows that step through the
 * whole media list and a button that opens the current url in another app. onViewCreated reads the
 * wanted id from the arguments and calls loadData, which fetches the list for Global.deviceId on
 * an io thread and handles the reply on the main thread. pos is the shared cursor: loadData points
 * it at the wanted id, onClick moves it, setView loads items[pos], and arrow visibility is
 * recomputed after each move. While resumed, the activity's bottom navigation and toolbar are
 * hidden.
 */
package com.dravibex.vtcmobileapp.ui.media

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.data.MediaInfo
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.AppConstant
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

class MediaDetailFragment : Fragment(), View.OnClickListener{

    private val repository: Repository by inject()
    var items: ArrayList<MediaInfo> = arrayListOf()
    var isFromCollection = false
    /**
     * Index into items of the page shown. It stays 0 when the wanted id is not in the list.
     */
    var pos: Int = 0
    private var toast: Toast? = null
    var media_id: String = ""
    /**
     * Subscription of the running request, disposed in onDestroyView.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_detail, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.menu_media)
        // Without arguments, media_id stays empty and isFromCollection false, so the list still
        // loads but no page is shown.
        val bundle = arguments
        if (bundle != null) {
            media_id = bundle.getString(AppConstant.MEDIA_ID, "")
            isFromCollection = bundle.getBoolean(AppConstant.FROM_COLLECTION_PAGE, false)
        }

        // Listeners are attached before the reply arrives, but with items still empty both arrow
        // guards fail (0 > 0 and 0 < -1), so those taps do nothing until then.
        loadData()

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.iv_previous).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_next).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.open_link).setOnClickListener(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setView() {
        toast(pos.toString())
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser. JavaScript and DOM storage are enabled again each time a page is loaded.
        requireView().findViewById<WebView>(R.id.webview).apply {
            webViewClient = WebViewClient()
            with(this.settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }
        requireView().findViewById<WebView>(R.id.webview).loadUrl(items[pos].url)
    }

    private fun loadData() {
        disposable = repository.apiService.getMediaInfo(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                items.clear()
                items.addAll(res.data)
                // indexOfFirst returns -1 when no item has media_id; then no page loads and pos
                // keeps its value. If the id is on the third item, pos becomes 2.
                if (media_id.isNotEmpty() && items.indexOfFirst { media_id == it.id } != -1) {
                    pos = items.indexOfFirst { media_id == it.id }
                    setView()
                }
                // With 5 items, pos 0 hides the previous arrow and pos 4 hides the next one; an
                // empty list hides both, since 0 >= -1.
                activity?.runOnUiThread {
                    requireView().findViewById<ImageView>(R.id.iv_previous).visibility =
                        if (pos > 0) View.VISIBLE else View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_next).visibility =
                        if (pos >= items.size - 1) View.GONE else View.VISIBLE
                }
            }, { e ->
                Log.d("Error", "${e.localizedMessage}")
                // localizedMessage can be null, so the exception's toString is shown instead.
                toast(e.localizedMessage ?: e.toString())
            })
    }

    override fun onResume() {
        super.onResume()
        val mainActivity = (activity as? MainActivity)
        mainActivity?.hideBottomNav()
        mainActivity?.hideToolbar()
    }

    /**
     * Undoes the hiding done in onResume.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).showBottomNav()
        (activity as MainActivity).showToolbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A response that arrives after the view is gone is dropped; onViewCreated loads again.
        disposable?.dispose()
    }

    /**
     * Each branch compares the clicked id with the id of the same view looked up now, so only the
     * three views registered in onViewCreated match.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<ImageView>(R.id.iv_previous).id -> {
                if (pos > 0) {
                    pos--
                    requireView().findViewById<ImageView>(R.id.iv_previous).visibility =
                        if (pos > 0) View.VISIBLE else View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_next).visibility =
                        if (pos >= items.size - 1) View.GONE else View.VISIBLE
                    setView()
                }
            }
            requireView().findViewById<ImageView>(R.id.iv_next).id -> {
                // With 3 items and pos 1, a tap moves pos to 2 and then hides the next arrow.
                if (pos < items.size - 1) {
                    pos++
                    requireView().findViewById<ImageView>(R.id.iv_previous).visibility =
                        if (pos > 0) View.VISIBLE else View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_next).visibility =
                        if (pos >= items.size - 1) View.GONE else View.VISIBLE
                    setView()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.open_link).id -> {
                // Opens the current item's url in an outside app. Until items is loaded there is no
                // items[pos], so the tap does nothing.
                if (pos < items.size) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(items[pos].url))
                    startActivity(intent)
                }
            }
        }
    }
    /**
     * Cancelling the previous toast makes a new message replace it at once instead of waiting
     * behind it.
     */
    private fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }
}
