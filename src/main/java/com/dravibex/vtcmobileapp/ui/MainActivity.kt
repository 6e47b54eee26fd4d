/*
 * Hosts the app's navigation graph and keeps three controls in step with it: the drawer's radio
 * group, the bottom bar and the toolbar level badge. Drawer and bottom-bar taps either navigate
 * the NavController, send a web address to an outside viewer, or check the matching drawer button.
 * Navigation to Event and Application is written only in the drawer's checked-change listener.
 * Detail screens bypass the graph through replaceFragment, so onBackPressed maps each one back to
 * its list by hand. The apply link and badge are rebuilt from preferences on creation and each
 * resume, and a saved deep link is read one second after creation, cleared, then routed.
 */
package com.dravibex.vtcmobileapp.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.DeepLinkDataModel
import com.dravibex.vtcmobileapp.data.DeepLinkDestination
import com.dravibex.vtcmobileapp.data.Global
import com.dravibex.vtcmobileapp.ui.collection.CollectionFragment
import com.dravibex.vtcmobileapp.ui.event.EventDetailFragment
import com.dravibex.vtcmobileapp.ui.event.EventFragment
import com.dravibex.vtcmobileapp.ui.media.MediaDetailFragment
import com.dravibex.vtcmobileapp.ui.media.MediaFragment
import com.dravibex.vtcmobileapp.ui.notification.NotificationDetailFragment
import com.dravibex.vtcmobileapp.ui.notification.NotificationFragment
import com.dravibex.vtcmobileapp.ui.setting.SettingFragment
import com.dravibex.vtcmobileapp.ui.setting.StudyInterestFragment
import com.dravibex.vtcmobileapp.ui.setting.StudyLevelFragment
import com.dravibex.vtcmobileapp.ui.studentSharing.StudentSharingDetailFragment
import com.dravibex.vtcmobileapp.ui.studentSharing.StudentSharingFragment
import com.dravibex.vtcmobileapp.utils.AppConstant
import com.dravibex.vtcmobileapp.utils.RadioGroupCombine
import com.dravibex.vtcmobileapp.utils.Utils
import com.dravibex.vtcmobileapp.utils.preferences

/**
 * Implements View.OnClickListener for the five image buttons registered in setUpDrawer; onClick
 * dispatches on the tapped view's id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Built in setUpDrawer; its set of top-level ids decides where the toolbar shows the drawer
     * toggle instead of Up, and onSupportNavigateUp reuses it.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned in setUpDrawer; other methods look the controller up again with findNavController
     * rather than reading this field.
     */
    private lateinit var navController: NavController

    /**
     * Target of the bottom bar's apply-online item, chosen by resetHomeTitle from preferences;
     * while it is empty that item opens nothing.
     */
    var applyLink = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.menu)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.elevation = 0f
        // setUpDrawer assigns navController, which the notification branch below reads, so it has
        // to run first.
        setUpDrawer()
        setUpBottomNav()
        // The bar checks its first item (Event) when built; the first screen is not on the bar.
        validBottomNavigation()
        // Fills the level badge and applyLink before any bottom-bar tap can read applyLink;
        // onResume repeats this.
        resetHomeTitle()

        //handle open app with notification
        intent.getStringExtra(AppConstant.OPEN_APP_W_NOTI)?.let {
            // An empty extra is treated like a missing one; any non-empty value opens the
            // notification list.
            if(it.isNotEmpty()){
                navController.navigate(R.id.nav_notification)
            }
        }
        // The deep link is routed one second later on the main thread, after the notification
        // branch above, so when both apply the deep-link screen ends on top.
        Handler(Looper.getMainLooper()).postDelayed({
            //handle deeplink
            handleDeepLink()
        }, 1000)

        // Turns on the Facebook SDK's debug mode, automatic app-event logging and app-event log
        // output, on every creation of this activity.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    /**
     * Wires the bottom bar: Event and Application mirror into the drawer, while Course Info and
     * Apply Online open web pages outside the app.
     */
    private fun setUpBottomNav() {
        findViewById<BottomNavigationView>(R.id.nav_bottom).apply {
            // A null tint list lets each icon show its own drawable colours.
            itemIconTintList = null
            // Reselection fires for the item the bar still holds as selected; because
            // validBottomNavigation can clear its check, this restores the check and the matching
            // drawer button.
            setOnNavigationItemReselectedListener {
                // Only an item that was visually unchecked is handled; a repeat tap on a checked
                // item does nothing.
                if (!it.isChecked) {
                    it.isCheckable = true
                    it.isChecked = true
                    when (it.itemId) {
                        R.id.nav_event -> {
                            this@MainActivity.findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbEvent)
                        }
                        R.id.nav_application -> {
                            this@MainActivity.findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbApplication)
                        }
                    }
                }
            }
            setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.nav_event -> {
                        this@MainActivity.findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbEvent)
                    }
                    // Only opens the course page in an outside viewer; no screen in the graph
                    // changes.
                    R.id.nav_course_info -> {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.course_info_link))
                            )
                        )
                    }
                    R.id.nav_application -> {
                        this@MainActivity.findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbApplication)
                    }
                    R.id.nav_apply_online -> {
                        // Unchecks every bar item unless the current destination is Event or
                        // Application.
                        validBottomNavigation()
                        // An empty applyLink skips the intent, so nothing opens.
                        if (applyLink.length>0) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(applyLink))
                            startActivity(intent)
                        }
                    }
                }
                // Returning true for every item, including those that only open a browser, tells
                // the bar to show the tapped item as selected.
                true
            }
        }
    }

    /**
     * Binds navController, the action bar and the drawer's radio group; each checked button
     * navigates or opens a web page, then the drawer closes.
     */
    private fun setUpDrawer() {
        navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_event, R.id.nav_course_info, R.id.nav_application,
                R.id.nav_video, R.id.nav_student_sharing,
                R.id.nav_news, R.id.nav_collection,
                R.id.nav_contact, R.id.nav_notification,
                R.id.nav_setting
            ),
            findViewById<DrawerLayout>(R.id.drawer_layout)
        )
        // Ties the toolbar to destination changes; with the drawer in the configuration, top-level
        // screens show the drawer toggle.
        setupActionBarWithNavController(navController, appBarConfiguration)

        findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbHome -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_home)
                }
                R.id.rbNotification -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_notification)
                }
                // Selecting Event here also selects the bar's Event item so both controls show the
                // same screen; the bar's selected listener then checks rbEvent again.
                R.id.rbEvent -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_event)
                    val bottomNav = findViewById<BottomNavigationView>(R.id.nav_bottom)
                    bottomNav.selectedItemId = R.id.nav_event
                }
                R.id.rbCourseInfo -> {
                    group?.let {
                        findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(group.id)
                    }
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.course_info_link))
                        )
                    )
                }
                R.id.rbApplication -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_application)
                    val bottomNav = findViewById<BottomNavigationView>(R.id.nav_bottom)
                    bottomNav.selectedItemId = R.id.nav_application
                }
                // Opens the facility tour page outside the app; the graph destination stays as it
                // was.
                R.id.rbFacilityTour -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.facility_tour_link))
                        )
                    )
                }
                R.id.rbVideo -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_video)
                }
                R.id.rbStudentSharing -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_student_sharing)
                }
                R.id.rbMedia -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_news)
                }
                R.id.rbCollection -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_collection)
                }
                R.id.rbContact -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_contact)
                }
                R.id.rbSetting -> {
                    findNavController(R.id.nav_host_fragment).navigate(R.id.nav_setting)
                }
            }
            // Runs for every checked id, including those that only open a browser.
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }

        // All five buttons share this activity as listener; onClick tells them apart by id.
        findViewById<ImageView>(R.id.bt_whatsApp).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_fb).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_youtube).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_instagram).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnReceiveNotification).setOnClickListener(this)
    }

    /**
     * Up on a top-level destination opens the drawer instead of going back, as set by
     * appBarConfiguration.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp(appBarConfiguration)
    }

    /**
     * Back closes an open drawer first; otherwise it swaps a detail or study subscreen for its
     * parent list, and any other fragment is left as it is.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            // The last fragment in the activity's manager is taken as the one on top.
            val fragment =
                supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]
            when (fragment) {
                is EventDetailFragment -> {
                    // isFromCollection picks the list the detail was opened from: Collection or
                    // Events.
                    if (fragment.isFromCollection)
                        replaceFragment(CollectionFragment())
                    else
                        replaceFragment(EventFragment())
                }
                is NotificationDetailFragment -> {
                    replaceFragment(NotificationFragment())
                }
                is MediaDetailFragment -> {
                    if (fragment.isFromCollection) {
                        val frm = CollectionFragment()
                        // Opens Collection with startFromPosition 1 rather than its default start.
                        frm.startFromPosition = 1
                        replaceFragment(frm)
                    }
                    else
                        replaceFragment(MediaFragment())
                }
                is StudentSharingDetailFragment -> {
                    replaceFragment(StudentSharingFragment())
                }
                is StudyInterestFragment, is StudyLevelFragment -> {
                // Both study subscreens return to Settings.
                replaceFragment(SettingFragment())
                }
                else->{}
            }
        }
    }

    /**
     * Toggles the start drawer: an open drawer is closed, otherwise open() shows it.
     */
    fun callDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isOpen) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).open()
        }
    }

    /**
     * Puts the fragment straight into the nav host container with a back-stack entry; the
     * NavController is not told, so its currentDestination stays on the last graph screen.
     */
    fun replaceFragment(fragment: Fragment) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.nav_host_fragment, fragment)
        transaction.addToBackStack(null)
        // commit is asynchronous, so the swap happens on a later main-thread pass, not before this
        // method returns.
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // onResume already runs on the main thread, so runOnUiThread runs the block at once.
        runOnUiThread {
            resetHomeTitle()
        }
    }

    /**
     * Looks up the saved study level id in Global.tags, picks applyLink by level, and paints the
     * badge with the tag's value, name and colour; it ends by re-syncing the drawer button to the
     * current screen.
     */
    private fun resetHomeTitle() {
        var homeTitle: String = ""
        var tagColor: String? = ""
        preferences {
            val str = getString(AppConstant.STUDY_LEVEL_ID, "")
            val tag = Global.tags.firstOrNull { tgObj -> tgObj.id == str }
            // Three fixed tag ids lead to the S6 apply-key branch; any other tag, or none, uses
            // the other-level key.
            if (tag != null && (tag.id == "609ba54d9efb0e47068aff4c"  || tag.id == "609ba54d9efb0e47068aff4d"  || tag.id == "609ba54d9efb0e47068aff4e" )  ) {
                if(preferences {
                    applyLink = getString(AppConstant.S6_APPLY_KEY, AppConstant.S6_APPLY_LINK).toString()
                } != null) {
                }else{
                    applyLink = getString(AppConstant.OTHER_APPLY_KEY, AppConstant.OTHER_APPLY_LINK).toString()
                }
            }else{
                // Each stored link is read with its AppConstant link as the default.
                applyLink = getString(AppConstant.OTHER_APPLY_KEY, AppConstant.OTHER_APPLY_LINK).toString()
            }

            if (tag != null) {
                // For a tag with value "3" and name "Art", the title reads "3 Art"; with no tag it
                // stays empty and the badge text is blank.
                homeTitle = "${tag.value} ${tag.name}"
                tagColor = tag.colorCode
            }
        }
        val homeTitleSpan = SpannableString(homeTitle)
        if (!tagColor.isNullOrEmpty()) {
            try {
                // colorCode is stored without the hash: "FF8800" becomes "#FF8800". A value
                // parseColor rejects leaves the title uncoloured and the background unchanged.
                val fontColor = Color.parseColor("#${tagColor}")
                // The span covers the whole title, from 0 to its length.
                homeTitleSpan.setSpan(ForegroundColorSpan(fontColor), 0, homeTitleSpan.length, 0)
                findViewById<View>(R.id.levelValueBg).setBackgroundColor(fontColor)
            } catch (e: Exception) {

            }
        }
        findViewById<TextView>(R.id.tvLevelValue).text = homeTitleSpan
        // Because onResume calls this method, the drawer button is re-matched after returning from
        // another activity.
        validSlideMenuSelection()
    }

    /**
     * Checks the drawer button matching the graph's current destination; a destination without a
     * button, such as Course Info, leaves the group as it is.
     */
    fun validSlideMenuSelection() {
        findNavController(R.id.nav_host_fragment).currentDestination?.let {
            when (it.id) {
                R.id.nav_event -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbEvent)
                }
                R.id.nav_home -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbHome)
                }
                R.id.nav_notification -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbNotification)
                }
                R.id.nav_application -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbApplication)
                }
                R.id.nav_video -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbVideo)
                }
                R.id.nav_student_sharing -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbStudentSharing)
                }
                R.id.nav_news -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbMedia)
                }
                R.id.nav_collection -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbCollection)
                }
                R.id.nav_contact -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbContact)
                }
                R.id.nav_setting -> {
                    findViewById<RadioGroupCombine>(R.id.rgCombineSlideMenu).check(R.id.rbSetting)
                }
            }
        }
    }

    /**
     * Leaves the bar alone on Event or Application, the two screens it represents; on any other
     * destination it clears every item's check.
     */
    fun validBottomNavigation() {
        findNavController(R.id.nav_host_fragment).currentDestination?.let {
            when (it.id) {
                R.id.nav_event, R.id.nav_application -> {
                }
                else -> {
                    for (x in 0 until findViewById<BottomNavigationView>(R.id.nav_bottom).menu.size()) {
                        val menuItem =
                            findViewById<BottomNavigationView>(R.id.nav_bottom).menu.getItem(x) as? MenuItemImpl
                        if (menuItem != null) {
                            // While exclusive, setChecked goes through the menu's exclusive-check
                            // path, which checks the item instead of clearing it; so exclusivity
                            // is turned off, the check cleared, and exclusivity restored for later
                            // taps.
                            menuItem.isExclusiveCheckable = false
                            menuItem.isChecked = false
                            menuItem.isExclusiveCheckable = true
                        }
                    }

                }
            }
        }
    }

    fun hideBottomNav() {
        // GONE frees the bar's layout space as well as hiding it.
        findViewById<BottomNavigationView>(R.id.nav_bottom).visibility = View.GONE
    }

    fun showBottomNav() {
        findViewById<BottomNavigationView>(R.id.nav_bottom).visibility = View.VISIBLE
    }

    fun hideToolbar() {
        // Hides the action bar set from R.id.toolbar in onCreate.
        supportActionBar?.hide()
    }

    fun showToolbar() {
        supportActionBar?.show()
    }

    /**
     * This String overload is picked over Activity.setTitle(CharSequence) for String arguments,
     * and writes the custom toolbar_title view, since the built-in title is turned off in
     * onCreate.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    fun setUnReadNotification(unreadNo: Int) {
        findViewById<TextView>(R.id.tvUnReadCount).text = unreadNo.toString()
        // The count shows as plain digits and is hidden at zero or below.
        findViewById<TextView>(R.id.tvUnReadCount).visibility = if (unreadNo > 0) View.VISIBLE else View.GONE
    }

    private fun openWhatsApp() {
        // The format fills the contact number resource as phone and an empty string as prefilled
        // text.
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                String.format(
                    "https://api.whatsapp.com/send?phone=%s&text=%s",
                    getString(R.string.vtc_contact_whatsapp),
                    ""
                )
            )
        )
        startActivity(i)
    }

    private fun openInstagram() {
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://www.instagram.com/sample_profile/"
            )
        )
        startActivity(i)
    }

    private fun openYoutube() {
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://www.youtube.com/user/samplechannel"
            )
        )
        startActivity(i)
    }

    private fun openReceiveNotification() {
        // The query string tags the visit with fixed campaign values for this bottom banner.
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://www.college.example/studyat/tc/get-the-latest-info/?utm_source=mobileapp&utm_medium=Bottom_Banner&utm_term=&utm_content=&utm_campaign=SignUpApp"
            )
        )
        startActivity(i)
    }

    override fun onClick(v: View?) {
        // Each branch compares against the id of the live view, so it matches the button
        // registered in setUpDrawer; a null view matches no branch.
        when (v?.id) {
            findViewById<ImageView>(R.id.bt_whatsApp).id -> {
                openWhatsApp()
            }
            findViewById<ImageView>(R.id.bt_fb).id -> {
                // Opening the Facebook page is handed to Utils with this activity as context.
                Utils.openFacebookApp(this)
            }
            findViewById<ImageView>(R.id.bt_instagram).id -> {
                openInstagram()
            }
            findViewById<ImageView>(R.id.bt_youtube).id -> {
                openYoutube()
            }
            findViewById<ImageView>(R.id.btnReceiveNotification).id -> {
                openReceiveNotification()
            }
        }
    }

    /**
     * Reads a JSON deep-link record from preferences, clears it so it is routed once, and opens
     * its screen. Gson returns null for an empty string, so with nothing saved no screen opens;
     * malformed JSON throws, is caught, and leaves the saved value in place.
     */
    private fun handleDeepLink() {
        preferences {
            try {
                var deepLinkDataModel = Gson().fromJson(
                    getString(AppConstant.DEEP_LINK_DATA, ""),
                    DeepLinkDataModel::class.java
                )

                deepLinkDataModel?.let {
                    // Cleared before routing, so an exception while opening the screen is caught
                    // here and the link is not replayed on the next launch.
                    edit().apply {
                        putString(AppConstant.DEEP_LINK_DATA, null)
                        apply()
                    }
                    openScreenFollowDeepLink(it)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Maps a destination to either a graph id or, for Events or Media with an item id, a detail
     * fragment carrying that id; each branch sets at most one of the two, and an unlisted
     * destination sets neither.
     */
    fun openScreenFollowDeepLink(deepLinkDataModel: DeepLinkDataModel) {
        var fragment: Fragment? = null
        var navId: Int? = null
        when (deepLinkDataModel.destination) {
            DeepLinkDestination.Application -> {
                navId = R.id.nav_application
            }
            DeepLinkDestination.ContactUs -> {
                navId = R.id.nav_contact
            }
            DeepLinkDestination.Events -> {
                // A null or empty itemId opens the events list; otherwise the detail for that id.
                if (deepLinkDataModel.itemId.isNullOrEmpty()) {
                    navId = R.id.nav_event
                } else {
                    fragment = EventDetailFragment()
                    fragment.apply {
                        arguments = Bundle().apply {
                            putString(AppConstant.EVENT_ID, deepLinkDataModel.itemId)
                        }
                    }
                }
            }
            DeepLinkDestination.MediaInfos -> {
                // Same rule as events: no item id opens the media list, an id opens its detail.
                if (deepLinkDataModel.itemId.isNullOrEmpty()) {
                    navId = R.id.nav_news
                } else {
                    fragment = MediaDetailFragment()
                    fragment.apply {
                        arguments = Bundle().apply {
                            putString(AppConstant.MEDIA_ID, deepLinkDataModel.itemId)
                        }
                    }
                }
            }
            DeepLinkDestination.Videos -> {
                navId = R.id.nav_video
            }
            DeepLinkDestination.Notification -> {
                navId = R.id.nav_notification
            }
            else -> {}
        }
        // Detail screens go through replaceFragment, so back returns to their list through
        // onBackPressed.
        fragment?.let {
            replaceFragment(it)
        }
        navId?.let {
            findNavController(R.id.nav_host_fragment).navigate(it)
        }
        // The drawer and bar follow the graph's current destination, which replaceFragment leaves
        // unchanged, so after a detail screen both still match the graph screen beneath it.
        validSlideMenuSelection()

        //update bottom navigation selection
        validBottomNavigation()
    }

}
