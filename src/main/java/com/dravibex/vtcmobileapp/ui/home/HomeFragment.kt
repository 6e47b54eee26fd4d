/*
 * Runs the home screen: it fetches the home payload off the main thread, then fills a banner
 * carousel, a news list and a cards grid, and passes the unread count to the activity. The
 * carousel advances itself every five seconds through one self-rescheduling Runnable on a
 * main-looper Handler. That Runnable is started when banners arrive and in onResume, and removed
 * in onPause. Card taps are routed by URL prefix: custom-scheme links go to navigation
 * destinations or detail fragments, and http links open in an external viewer. Helpers also toggle
 * news ids in a preference set and prefill a calendar event from a news item.
 */
package com.dravibex.vtcmobileapp.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Banner
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.Event
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.databinding.FragmentHomeBinding
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.ui.event.EventDetailFragment
import com.dravibex.vtcmobileapp.ui.media.MediaDetailFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.Utils
import com.dravibex.vtcmobileapp.utils.autoCleared
import com.dravibex.vtcmobileapp.utils.preferences
import com.dravibex.vtcmobileapp.utils.preferencesEditor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HomeFragment : BaseFragment(), NewsAdapter.HomeClickListener, CardsAdapter.OnCardClickListener {

    var mainView: FragmentHomeBinding by autoCleared()
    private val repository: Repository by inject()
    private var toast: Toast? = null

    /**
     * Holds the last response's banners; slideImages wraps its index over this size, and onResume
     * checks it to decide whether to restart the cycle.
     */
    var images: ArrayList<Banner> = ArrayList()
    /**
     * Keeps every event from the last response in response order, so addCollection and addNews can
     * look items up by index.
     */
    var news: ArrayList<Event> = ArrayList()

    var newsAdapter: NewsAdapter = NewsAdapter(this)
    var cardsAdapter: CardsAdapter = CardsAdapter(this)
    var imageSlideAdapter: ImageSlideAdapter = ImageSlideAdapter()

    /**
     * Index of the banner the auto-slide last selected; it is reset to 0 each time a cycle is
     * started from a response or from onResume.
     */
    private var position: Int = 0
    /**
     * The pending slide Runnable, kept so a later call or onPause can remove it from the handler.
     */
    private var callback: Runnable? = null;
    /**
     * Bound to the main looper, so the slide Runnable can touch the TabLayout and ViewPager2 on
     * the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = FragmentHomeBinding.inflate(inflater, container, false)
        return mainView.root
    }


    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.run {
            showToolbar()
            setTitle(getString(R.string.menu_homepage))
        }

        view.findViewById<ViewPager2>(R.id.imageSlide).adapter = imageSlideAdapter
        // A banner tap opens its destinationUrl with ACTION_VIEW; any exception, such as no
        // activity to handle the URI, is swallowed and nothing happens.
        imageSlideAdapter.onItemClick = { item, _ ->
            try {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse(item.destinationUrl)
                startActivity(openURL)
            } catch (_:Exception){}
        }
        // The mediator links indicator tabs to pages, so selecting a tab also moves the pager;
        // slideImages relies on this to advance the carousel.
        TabLayoutMediator(view.findViewById(R.id.image_indicator), view.findViewById(R.id.imageSlide)) {
            tab, _ ->
            if (view.findViewById<ViewPager2>(R.id.imageSlide) != null)
            {
                view.findViewById<ViewPager2>(R.id.imageSlide).setCurrentItem(tab.position, true)
            }

        }.attach()

        mainView.gvCards.adapter = cardsAdapter

        loadHomeData()
    }

    /**
     * Reads the stored id set; with no activity the set stays empty, so the result is false.
     */
    fun isInCollection(id: String): Boolean {
        var ids:Set<String> = emptySet()
        activity?.preferences {
            ids = this.getStringSet(AppConstant.pref_collection_ids.COLLECTION_NEWS_IDs, emptySet()) as Set<String>
        }
        if(ids.contains(id)){
            return true
        }
        return false
    }

    /**
     * Toggles the id of news[position] in the stored set. For example, {"a","b"} with id "a"
     * becomes {"b"}, and the result is written back. An empty or missing stored set leaves the
     * fresh mutable set in use.
     */
    private fun addCollection(position: Int) {
        var ids:MutableSet<String> = mutableSetOf()
        activity?.preferences {
            this.getStringSet(AppConstant.pref_collection_ids.COLLECTION_NEWS_IDs, emptySet())?.let {
                if (!it.isNullOrEmpty()) {
                    ids = it
                }
            }
        }
        if (!ids.contains(news[position].id)) {
            ids.add(news[position].id)
        } else {
            ids.remove(news[position].id)
        }
        activity?.preferencesEditor(AppConstant.pref_collection_ids.COLLECTION_NEWS_IDs to ids)
    }
    /**
     * Cancels any toast still showing, so rapid calls replace it instead of queueing behind it.
     */
    private fun toast(text: String) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Builds an edit-event intent for the calendar app. Both dates are parsed as yyyy-MM-dd, so
     * begin and end fall at local midnight of those days; a date that does not match this format
     * throws ParseException before any activity starts.
     */
    @Throws(ParseException::class)
    fun addNews(position: Int) {
        val intent = Intent(Intent.ACTION_EDIT)
        val item = news[position]
        var date = SimpleDateFormat("yyyy-MM-dd").parse(item.startDate)
        val startTime: Calendar = Calendar.getInstance()
        startTime.time = date
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_BEGIN_TIME,
            startTime.timeInMillis
        )
        date = SimpleDateFormat("yyyy-MM-dd").parse(item.endDate)
        val endTime: Calendar = Calendar.getInstance()
        endTime.time = date
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_END_TIME,
            endTime.timeInMillis
        )
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, item.title)
        intent.putExtra(
            CalendarContract.Events.DESCRIPTION,
            item.content
        )
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_ALL_DAY,
            item.isFullDayEvent
        )

        startActivity(intent)
    }
    private fun loadHomeData(){
        // Subscribes on the io scheduler and delivers on the main thread, so every view and
        // adapter update in the success lambda runs on the UI thread; failures are only logged.
        repository.apiService.getHome(Global.deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                (activity as? MainActivity)?.let { mainActivity ->
                    mainActivity.setUnReadNotification(response.data.unreadCount)
                }

                images.clear()
                images.addAll(response.data.carousellBanners)
                // Starts the cycle only when there are banners. The first advance comes five
                // seconds later, after the list below has been submitted.
                if(images.size != 0)
                {
                    position = 0
                    slideImages()
                }
                imageSlideAdapter.submitList(images)

                requireView().findViewById<ViewPager2>(R.id.imageSlide).requestLayout()
                val temp = requireView().findViewById<View>(R.id.tempImageSlideLayout)
                // The placeholder is made invisible at once but keeps its space; one second later
                // it is removed from the layout. The isAdded check stops requireView from being
                // called once the fragment has been detached.
                temp.visibility = View.INVISIBLE
                // hide the placeholder once the slider has been laid out
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if(isAdded)
                        {
                            val temp = requireView().findViewById<View>(R.id.tempImageSlideLayout)
                            temp.visibility = View.GONE
                        }

                    }, 1000)

                news.clear()
                news.addAll(response.data.events)
                // The news adapter gets the slice that Utils.safeSubList returns from index 0 up
                // to NEWS_ITEM_LIMIT, while news keeps every event.
                newsAdapter.submitList(Utils.safeSubList(news, 0, AppConstant.NEWS_ITEM_LIMIT))

                cardsAdapter.submitList(response.data.cards)
            }, {
                Timber.d(it.localizedMessage)
            })
    }


    fun slideImages() {
        // A cycle already scheduled (onResume and the data response both start one) is replaced,
        // so one cycle runs and onPause's removal stops it.
        callback?.let { handler.removeCallbacks(it) }
        // Each run moves one page forward and wraps past the last page. With 3 images, position 2
        // becomes 3, which is greater than 2, so it resets to 0 and tab 0 is selected. The run
        // then calls slideImages again to schedule the next step.
        callback = Runnable {
            try {
                position += 1
                if (position > images.size - 1) {
                    position = 0
                    val tab = requireView().findViewById<TabLayout>(R.id.image_indicator)?.getTabAt(0)
                    tab?.select()
                } else {
                    val tab = requireView().findViewById<TabLayout>(R.id.image_indicator)?.getTabAt(position)
                    tab?.select()
                }
                slideImages()
            } catch (e: Exception) {
            }
        };
        // schedule
        callback?.let { handler.postDelayed(it, 5000) }
    }

    override fun onPause() {
        super.onPause()
        callback?.let { handler?.removeCallbacks(it) }

    }
    override fun onResume() {
        super.onResume()
        // Restarts from the first banner only when an earlier response already filled images; the
        // first load starts the cycle from loadHomeData instead.
        if(images.size != 0)
        {
            position = 0
            slideImages()
        }

    }

    override fun onClick(destinationUrl: String) {
        if (destinationUrl.startsWith("vtc-ero")) {

            val iD = Uri.parse(destinationUrl).getQueryParameter("id")
            when(Uri.parse(destinationUrl).host?.lowercase(Locale.ROOT)) {
                DeepLinkDestination.Application.name.lowercase(Locale.ROOT) -> {
                    findNavController().navigate(R.id.nav_application)
                }
                DeepLinkDestination.ContactUs.name.lowercase(Locale.ROOT) -> {
                    findNavController().navigate(R.id.nav_contact)
                }
                DeepLinkDestination.Events.name.lowercase(Locale.ROOT) -> {
                    if (iD.isNullOrEmpty()) {
                        findNavController().navigate(R.id.nav_event)
                    } else {
                        activity?.let {
                            (it as? MainActivity)?.replaceFragment(EventDetailFragment().apply {
                                arguments = Bundle().apply {
                                    putString(AppConstant.EVENT_ID, iD)
                                }
                            })
                        }
                    }
                }
                DeepLinkDestination.MediaInfos.name.lowercase(Locale.ROOT) -> {
                    if (iD.isNullOrEmpty()) {
                        findNavController().navigate(R.id.nav_news)
                    } else {
                        activity?.let {
                            (it as? MainActivity)?.replaceFragment(MediaDetailFragment().apply {
                                arguments = Bundle().apply {
                                    putString(AppConstant.MEDIA_ID, iD)
                                }
                            })
                        }
                    }
                }
                DeepLinkDestination.Videos.name.lowercase(Locale.ROOT) -> {
                    findNavController().navigate(R.id.nav_video)
                }
            }
            (requireActivity() as? MainActivity)?.validSlideMenuSelection()
        }
        // The prefix "http" also matches https links. A URL cannot match both this prefix and the
        // custom one above, so only one branch runs per tap.
        if (destinationUrl.startsWith("http")) {
            try {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse("${destinationUrl}")
                startActivity(openURL)
            } catch (_:Exception){}
        }
    }

    override fun onClick(position: Int) {
    }

}
