/*
 * Edits a SearchSettings filter in place, covering gender via two radio buttons, an age range via
 * a range seek bar, and a city via an autocomplete field or the device location. Gender and ages
 * stay in the views until the apply button copies them into the filter and saves it through
 * UserRepository. A chosen location, however, is written into the filter at once by applyAddress.
 * City search is debounced through a Handler message, and the GPS path keeps a LocationHelper in
 * locationPicker, so the host activity has to forward permission results through
 * onPermissionsResult.
 */
package com.alvira.datingapp.views.dialog

import android.app.Activity
import android.app.Dialog
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.filters.Gender
import com.alvira.datingapp.model.AppFeatures
import com.alvira.datingapp.model.Location
import com.alvira.datingapp.model.SearchSettings
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.SearchRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.location.LocationHelper
import com.alvira.datingapp.util.AddressLookup
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.util.KeyboardUtils
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.adapters.CityAutoCompleteAdapter
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import java.util.Locale

class FilterDialog(
  val activity: Activity,
  val filter: SearchSettings,
) : Dialog(activity) {
  /**
   * Set only after the GPS icon is clicked; while null, onPermissionsResult does nothing.
   */
  private var locationPicker: LocationHelper? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_filter)
    setCanceledOnTouchOutside(true)
    val features: AppFeatures = AppState[context].client.viewSettings
    // Acts as a hand-made radio group: only the clicked button is marked selected. A button's text
    // is light when it is selected or the theme is dark, and dark otherwise.
    val radioButtonClick =
      View.OnClickListener { v: View? ->
        findViewById<RadioButton>(R.id.dlg_flt_btMale).setSelected(v === findViewById<RadioButton>(R.id.dlg_flt_btMale))
        findViewById<RadioButton>(R.id.dlg_flt_btFemale).setSelected(v === findViewById<RadioButton>(R.id.dlg_flt_btFemale))
        findViewById<RadioButton>(R.id.dlg_flt_btMale).setTextColor(
          ContextCompat.getColor(
            context,
            if (findViewById<RadioButton>(R.id.dlg_flt_btMale).isSelected || features.isDark) R.color.text_light else R.color.text_dark,
          ),
        )
        findViewById<RadioButton>(R.id.dlg_flt_btFemale).setTextColor(
          ContextCompat.getColor(
            context,
            if (findViewById<RadioButton>(R.id.dlg_flt_btFemale).isSelected || features.isDark) R.color.text_light else R.color.text_dark,
          ),
        )
      }
    findViewById<RadioButton>(R.id.dlg_flt_btMale).setOnClickListener(radioButtonClick)
    findViewById<RadioButton>(R.id.dlg_flt_btFemale).setOnClickListener(radioButtonClick)
    // Applies the saved gender by simulating a click: FEMALE selects the female button, and any
    // other value selects male.
    radioButtonClick.onClick(
      if (filter.gender === Gender.FEMALE)
        findViewById<RadioButton>(
          R.id.dlg_flt_btFemale,
        )
      else
        findViewById<RadioButton>(R.id.dlg_flt_btMale),
    )
    // Notifying while dragging keeps the age label updating live.
    findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).setNotifyWhileDragging(true)
    findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).setOnRangeSeekBarChangeListener(
      object : com.alvira.datingapp.widgets.RangeSeekBar.OnRangeSeekBarChangeListener<Int> {
        override fun onRangeSeekBarValuesChanged(
          rangeSeekBar: com.alvira.datingapp.widgets.RangeSeekBar<*>,
          min: Int,
          max: Int,
        ) {
          findViewById<TextView>(R.id.id_dialog_filter_range).setText(
            ThemeHelper.buildAgeRangeText(context, min, max),
            TextView.BufferType.SPANNABLE,
          )
        }
      },
    )

    // The label is set directly below rather than relying on the listener for these initial
    // values.
    findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).selectedMinValue = filter.minAge
    findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).selectedMaxValue = filter.maxAge
    findViewById<TextView>(R.id.id_dialog_filter_range).setText(
      ThemeHelper.buildAgeRangeText(context, filter.minAge, filter.maxAge),
      TextView.BufferType.SPANNABLE,
    )

    // Location
    val cityAdapter = CityAutoCompleteAdapter(context)
    // City lookup runs once typing has paused for 300 ms and at least 3 characters are entered
    val handler =
      Handler(
        object : Handler.Callback {
          // Message 1 is the debounced search. The length is checked again here because the text
          // may have shrunk during the 300 ms delay.
          override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1) {
              val keyword = findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).getText().toString()
              if (TextUtils.isEmpty(keyword) || keyword.length < 3) {
                return false
              }

              SearchRepository(context).searchLocations(
                keyword,
                object : ResultCallback<List<Location>>() {
                  // Both when the request starts and when results arrive, the spinner is hidden
                  // and the GPS icon restored. At the start the old suggestions are also cleared.
                  override fun onStart() {
                    cityAdapter.setCities(emptyList())
                    findViewById<ProgressBar>(R.id.dlg_flt_loading).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.dlg_flt_gps).setVisibility(View.VISIBLE)
                  }

                  public override fun onFirstResult(result: List<Location>) {
                    cityAdapter.setCities(result)
                    findViewById<ProgressBar>(R.id.dlg_flt_loading).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.dlg_flt_gps).setVisibility(View.VISIBLE)
                  }
                },
              )
            }
            return false
          }
        },
      )
    findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).setHint(filter.city)
    findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).setAdapter(cityAdapter)
    findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).addTextChangedListener(
      object : TextWatcher {
        public override fun onTextChanged(
          s: CharSequence?,
          start: Int,
          before: Int,
          count: Int,
        ) {
          // Under 3 characters the suggestions are cleared and the GPS icon shown. Otherwise the
          // spinner replaces the icon while a search is pending.
          if (s.toString().length < 3) {
            cityAdapter.setCities(emptyList())
            findViewById<ProgressBar>(R.id.dlg_flt_loading).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.dlg_flt_gps).setVisibility(View.VISIBLE)
          }
          else {
            findViewById<ProgressBar>(R.id.dlg_flt_loading).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.dlg_flt_gps).setVisibility(View.GONE)
          }

          // Each change drops the pending message and queues a new one 300 ms later. Typing "abc"
          // and then "abcd" within 300 ms therefore triggers only one search, for "abcd".
          handler.removeMessages(1)
          handler.sendEmptyMessageDelayed(1, 300)
        }

        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable?) {}
      },
    )
    findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).setOnItemClickListener(
      object : AdapterView.OnItemClickListener {
        override fun onItemClick(
          parent: AdapterView<*>?,
          view: View?,
          position: Int,
          id: Long,
        ) {
          // Builds an Address from the picked suggestion so both the suggestion and GPS paths go
          // through applyAddress, here with geocoded false.
          val location = cityAdapter.getCity(position)
          val address = Address(Locale.getDefault())
          address.setCountryCode(location.country)
          address.setCountryName(location.countryName)
          address.setLocality(location.city)
          address.setLongitude(location.longitude)
          address.setLatitude(location.latitude)

          applyAddress(address, false)
        }
      },
    )
    findViewById<ImageView>(R.id.dlg_flt_gps).setOnClickListener(
      object : android.view.View.OnClickListener {
        override fun onClick(v: View?) {
          // A new helper is created on each click and replaces the earlier one, so permission
          // results reach the latest request.
          locationPicker = LocationHelper(activity)
          locationPicker!!.requestLocation(
            object : LocationHelper.LocationListener {
              override fun onPermissionReady() {
                DialogUtils.showPermissionDialog(activity)
              }

              override fun onLocationReceived(location: LatLng) {
                // The reverse-geocoded address may be null, and applyAddress then changes nothing.
                applyAddress(AddressLookup.reverseGeocode(activity, location), true)
              }

              override fun onLocationUnavailable() {
                DialogUtils.showErrorDialog(activity)
              }
            },
          )
        }
      },
    )
    findViewById<MaterialButton>(R.id.id_dialog_filter_button).setOnClickListener(
      object : android.view.View.OnClickListener {
        override fun onClick(view: View?) {
          // The female button's selected state maps to FEMALE and anything else to MALE. Gender
          // and ages are committed only here, so dismissing the dialog another way leaves their
          // earlier values in the filter.
          filter.gender = if (findViewById<RadioButton>(R.id.dlg_flt_btFemale).isSelected) Gender.FEMALE else Gender.MALE
          filter.minAge = findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).selectedMinValue
          filter.maxAge = findViewById<com.alvira.datingapp.widgets.IntegerRangeSeekBar>(R.id.dlg_flt_seekbar).selectedMaxValue

          UserRepository(context).saveFilter(filter)
          dismiss()
        }
      },
    )

    // Widens the dialog to full width with height fitted to content.
    getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
  }

  /**
   * Meant to be called from the host activity's permission callback, and forwards only once a GPS
   * request has been started.
   */
  fun onPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray,
  ) {
    if (locationPicker != null) {
      locationPicker!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * A null address is ignored. Otherwise the filter is updated, its city is shown as hint and
   * text, and focus and keyboard are dropped. Setting the text fires the TextWatcher, so a city
   * name of 3 or more characters schedules another search 300 ms later.
   */
  fun applyAddress(
    address: Address?,
    geocoded: Boolean,
  ) {
    if (address != null) {
      filter.updateFromAddress(address, geocoded)
      findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).clearFocus()
      findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).setHint(filter.city)
      findViewById<AppCompatAutoCompleteTextView>(R.id.dlg_flt_search).setText(filter.city)
      KeyboardUtils.hideKeyboard(activity, activity.getWindow())
    }
  }
}
