/*
 * Shows a contact screen: it fetches contact details from the repository, fills the address, phone
 * and email views, places a map marker, and turns taps on each contact view into an outside app or
 * intent. onViewCreated starts the request and wires the click handlers. The result is stored in
 * contact, which setView and onClick both read. The request lives in disposables, which
 * onDestroyView clears, so a response that arrives after the view is gone is dropped instead of
 * touching missing views.
 */
package com.dravibex.vtcmobileapp.ui.contact

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.dravibex.vtcmobileapp.R
import com.dravibex.vtcmobileapp.data.Contact
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.ui.BaseFragment
import com.dravibex.vtcmobileapp.ui.MainActivity
import com.dravibex.vtcmobileapp.utils.Utils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

class ContactFragment : BaseFragment(), OnMapReadyCallback, View.OnClickListener {
    
    /**
     * Set only in onMapReady; lateinit means reading it before that callback throws.
     */
    private lateinit var mMap: GoogleMap


    /**
     * Koin's inject is lazy, so the repository is resolved on first use, in loadContact.
     */
    private val repository: Repository by inject()

    /** The view's requests, cleared with the view so a late response finds no destroyed view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.showToolbar()
            val title = mainActivity.getString(R.string.menu_contact)
            mainActivity.setTitle(title)
        }

        // The result is delivered through the main thread's queue, so it cannot arrive before the
        // listeners below are set in this same call.
        loadContact()

        view.findViewById<TextView>(R.id.tv_whatsapp).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_phone1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_link1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_facebook).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_insta).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_mail).setOnClickListener(this)
        val tvAddress = view.findViewById<TextView>(R.id.tv_address)
        Utils.setSingleClick(tvAddress) {
            // Uri.encode escapes the displayed address so spaces or ampersands stay inside the q
            // parameter, e.g. "1 Main St" becomes "1%20Main%20St". The geo coordinates match the
            // marker set in onMapReady.
            val uri = Uri.parse("geo:22.27648,114.17748?q=" + Uri.encode(view.findViewById<TextView>(R.id.tv_address).text.toString()))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Restricts the intent to that one package instead of letting the system choose a
            // handler.
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent);
        }
    }

    private fun onClickWhatsApp() {
        // The text parameter is formatted with an empty string, so the link carries only the phone
        // number from resources.
        val url = String.format(
                "https://api.whatsapp.com/send?phone=%s&text=%s",
                activity?.getString(R.string.vtc_contact_whatsapp), ""
        )
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val vtcLatLong = LatLng(22.27648, 114.17748)
        mMap.addMarker(
                MarkerOptions().position(vtcLatLong).title(
                        getString(R.string.vtc_contact_name)
                )
        )


        // Zoom 15 centred on the marker; animateCamera moves there smoothly instead of jumping.
        val cameraPosition = CameraPosition.Builder().target(vtcLatLong).zoom(15f).build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }


    /**
     * Stays null until the first successful response; the click branches and setView test it
     * before use.
     */
    private var contact: Contact? = null


    private fun loadContact() {

        disposables.add(repository.apiService.getContact()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {

                            // Only the response's data field is kept; the wrapper around it is
                            // dropped.
                            contact = it.data

                            // Results arrive on the main thread; the views are filled on the UI thread
                            activity?.runOnUiThread {
                                setView()
                            }

                        },
                        { error ->

                            Log.d("Error", error.localizedMessage ?: error.toString())
                            // The message falls back to the error's toString when it has no
                            // localized message.
                            Toast.makeText(activity, error.localizedMessage ?: error.toString(), Toast.LENGTH_SHORT).show()

                        }
                ))
    }

    override fun onDestroyView() {
        // clear disposes the requests but leaves the container usable, so a recreated view can add
        // new ones; dispose would reject later additions.
        disposables.clear()
        super.onDestroyView()
    }


    /**
     * Called only while the view exists: the request is cleared when the view is destroyed.
     */
    fun setView() {
        // Skips filling when no data has arrived, leaving the layout's own texts.
        if (contact != null) {
            val tvAddress = requireView().findViewById<TextView>(R.id.tv_address)
            tvAddress.text = contact?.address.toString()

            val tvPhone1 = requireView().findViewById<TextView>(R.id.tv_phone1)
            tvPhone1.text = contact?.tel1.toString()

            val tvMail = requireView().findViewById<TextView>(R.id.tv_mail)
            tvMail.text = contact?.email.toString()

        }
    }

    override fun onClick(v: View?) {
        // A null view maps to -1, so the lookup below has an id to compare.
        val vID = v?.id ?: -1
        // Each branch looks up its view's id at click time, which needs the view to exist; the
        // first matching branch runs.
        when (vID) {
            requireView().findViewById<TextView>(R.id.tv_whatsapp).id -> onClickWhatsApp()
            requireView().findViewById<TextView>(R.id.tv_facebook).id -> onClickFacebook()
            requireView().findViewById<TextView>(R.id.tv_link1).id -> {
                // isNullOrEmpty covers both a null contact and a null or empty link, so the !!
                // below only runs once the link is known present.
                if (!contact?.link.isNullOrEmpty()){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(contact!!.link)
                    startActivity(intent)
                }

            }
            requireView().findViewById<TextView>(R.id.tv_phone1).id -> {
                // Dialing is skipped until a non-empty number has been loaded.
                if (!contact?.tel1.isNullOrEmpty()){
                    val dialIntent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.fromParts("tel", contact?.tel1, null)
                    )
                    startActivity(dialIntent)
                }

            }
            requireView().findViewById<TextView>(R.id.tv_mail).id -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contact?.email.toString(), null))
                // The chooser lets the user pick a mail app on each tap instead of relying on a
                // saved default.
                startActivity(Intent.createChooser(intent, "Choose an Email client :"))
            }
            requireView().findViewById<TextView>(R.id.tv_insta).id -> {
                startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_account/")
                )
            )}
        }
    }


    private fun onClickFacebook() {

        // Opening is left to Utils, which gets the fragment's context; requireContext needs the
        // fragment to be attached.
        Utils.openFacebookApp(
                requireContext()
        )
    }


}
