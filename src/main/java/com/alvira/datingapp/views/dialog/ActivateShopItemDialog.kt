/*
 * Shows a dialog for activating a shop item, styled as ghost for GHOST items and as icebreaker for
 * any other type, with the item's coin price. The companion's show loads items of a type and opens
 * the dialog for the first one returned. On creation the dialog reads the current user's end time
 * for that item and passes it to updateButtonState, which either enables the activate button or
 * disables it and runs a one-second countdown. A successful purchase feeds the returned end time
 * back into updateButtonState, and onStop cancels any running timer.
 */
package com.alvira.datingapp.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.appspartner.flirtme.R
import com.alvira.datingapp.filters.ExtraOption
import com.alvira.datingapp.model.ShopItem
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UnlockRepository
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.network.ApiErrorCode
import com.alvira.datingapp.payments.methods.ActiveBoost
import com.alvira.datingapp.util.DateHelpers
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.views.PurchaseActivity

class ActivateShopItemDialog(context: Context, private val item: ShopItem) : Dialog(context) {
  /**
   * Holds the single running countdown: cancelled and replaced each time updateButtonState sees an
   * active item, and set to null once the item has expired.
   */
  private var countdownTimer: CountDownTimer? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_activate_shop_item)

    // The coin icon is swapped for the older mipmap only when the new coin style is off; otherwise
    // the layout's image stays.
    if (!AppState[context].client.viewSettings.isNewCoins) {
      findViewById<ImageView>(R.id.id_dialog_activate_shop_item_coin).setImageResource(R.mipmap.coin)
    }

    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

    val user = UserRepository(context).getCurrentUser()
    // End time in epoch milliseconds: the user's ghost value for a GHOST item, otherwise the
    // icebreaker value. With no current user it is 0, which is always in the past, so the button
    // starts out activatable.
    val endTime = if (user != null && item.type == ExtraOption.GHOST) {
      user.ghost
    }
    else (user?.icebreaker ?: 0L)

    if (item.type == ExtraOption.GHOST) {
      findViewById<LinearLayout>(R.id.id_dialog_activate_shop_item_layout).setBackgroundResource(R.drawable.background_ghost)
      findViewById<ImageView>(R.id.id_dialog_activate_shop_item_icon).setImageResource(R.drawable.ghost)
      findViewById<TextView>(R.id.id_dialog_activate_shop_item_text_title).setText(R.string.ghost_title)
      findViewById<TextView>(R.id.id_dialog_activate_shop_item_text_descr).setText(R.string.ghost_descr)
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).background = ContextCompat.getDrawable(context, R.drawable.button_ghost_selector)
    }
    else {
      findViewById<LinearLayout>(R.id.id_dialog_activate_shop_item_layout).setBackgroundResource(R.drawable.background_icebreaker)
      findViewById<ImageView>(R.id.id_dialog_activate_shop_item_icon).setImageResource(R.drawable.icebreaker)
      findViewById<TextView>(R.id.id_dialog_activate_shop_item_text_title).setText(R.string.icebreaker_title)
      findViewById<TextView>(R.id.id_dialog_activate_shop_item_text_descr).setText(R.string.icebreaker_descr)
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).background = ContextCompat.getDrawable(context, R.drawable.button_icebreaker_selector)
    }

    findViewById<TextView>(R.id.dlg_actv_shp_coinsCount).text = item.price.toString()

    // Runs after the styling above because it replaces the button's text and click listener.
    updateButtonState(endTime)
  }

  // A dismissed dialog stops its countdown.
  override fun onStop() {
    super.onStop()
    countdownTimer?.cancel()
  }

  /**
   * On success the returned end time restarts the countdown. A NOT_ENOUGH_COINS code opens
   * PurchaseActivity, and any other code shows a generic error dialog.
   */
  private fun activateItem() {
    UnlockRepository(context).purchaseItem(item, object: ResultCallback<ActiveBoost>() {
      override fun onErrorCodes(errorCodes: List<Int>) {
        if (errorCodes.contains(ApiErrorCode.NOT_ENOUGH_COINS.errorNumber)) {
          context.startActivity(PurchaseActivity.createIntent(context))
        }
        else {
          DialogUtils.showErrorDialog(context)
        }
      }

      override fun onError(exception: Exception?) {
        DialogUtils.showErrorForException(context, exception)
      }

      override fun onFirstResult(result: ActiveBoost) {
        updateButtonState(result.end)
      }
    })
  }

  // While the item is still active the button is disabled and counts down the remaining time
  private fun updateButtonState(endTime: Long) {
    // Compared against the wall clock. For example, endTime = now + 90000 gives a 90000 ms
    // countdown ticking once per second.
    val activeItem = endTime > System.currentTimeMillis()

    findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).isEnabled = !activeItem

    if (activeItem) {
      val timeLeft = endTime - System.currentTimeMillis()
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).text = DateHelpers.formatDuration(timeLeft)
      // Removing the listener as well as disabling keeps the button from starting a purchase while
      // the item is active.
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).setOnClickListener(null)

      // Cancelled first so two timers never both write the button text, for example when a
      // purchase result arrives mid-countdown.
      if (countdownTimer != null) {
        countdownTimer!!.cancel()
      }

      countdownTimer = object : CountDownTimer(timeLeft, 1000) {
        override fun onTick(millisUntilFinished: Long) {
          findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).text = DateHelpers.formatDuration(millisUntilFinished)
        }

        override fun onFinish() {
          // Re-checks the same endTime: normally it has passed and the button re-enables, but if
          // the timer ends slightly early a new short countdown starts.
          updateButtonState(endTime)
        }
      }.start()
    }
    else {
      // Cleared so onStop has nothing to cancel.
      countdownTimer = null
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).setText(R.string.activate_shop_item)
      findViewById<AppCompatButton>(R.id.dlg_actv_shp_btActivate).setOnClickListener { activateItem() }
    }
  }

  companion object ActivateDialogCompanion {
    fun show(context: Context, type: ExtraOption) {
      // The result arrives asynchronously in ShopItemLoadCallback, which opens the dialog.
      UnlockRepository(context).getItemsByType(type, ShopItemLoadCallback(context))
    }

    class ShopItemLoadCallback(private val context: Context) : ResultCallback<List<ShopItem>>() {

      public override fun onFirstResult(result: List<ShopItem>) {
        // Only the first item is used, and an empty list shows nothing.
        if (!result.isEmpty()) ActivateShopItemDialog(context, result[0]).show()
      }

      /**
       * Load failures and error codes are ignored, so no dialog appears.
       */
      public override fun onError(exception: Exception?) {
        // Empty
      }

      public override fun onErrorCodes(errorCodes: List<Int>) {
        // Empty
      }
    }
  }
}
