/*
 * Builds and shows the app's dialogs from a Context the caller supplies. The simple confirmation,
 * error and permission prompts all go through showDialog, which wraps AlertDialog.Builder, adds
 * only the buttons whose resource id is above zero, and logs instead of throwing if anything
 * fails. The payment-method picker and the rating prompt instead load their own layouts into a
 * plain Dialog with the title bar removed. Results reach callers through the three nested listener
 * interfaces or through DialogInterface click listeners. The rating prompt also writes the user's
 * choice to AppState and saves it before the dialog closes.
 */
package com.alvira.datingapp.util

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.network.exceptions.ConnectionException
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.views.adapters.PaymentMethodAdapter
import java.util.Calendar

public class DialogUtils {
    companion object {
        /**
         * Receives the picked date already formatted as a short frontend date string.
         */
        interface DateSelectListener {
            fun onDateSelected(date : String)
        }
        /**
         * Receives the label text of the tapped entry, not its index.
         */
        interface ButtonChoiceListener {
            fun onButtonSelected(button : String)
        }
        interface MethodSelectListener {
            fun onMethodSelected(method : PaymentMethod)
        }

        // A reused util method to build dialogs with up to three buttons
        public fun showDialog(context: Context, titleId: Int, msgId: Int,
                              positiveId: Int? = 0,positiveListener: DialogInterface.OnClickListener? = null,
                              negativeId: Int? = 0, negativeListener: DialogInterface.OnClickListener? = null,
                              neutralId: Int? = 0, neutralListener: DialogInterface.OnClickListener? = null
        ){
            // Title and message are resolved with getString, so both ids must be valid string
            // resources; a bad id or an unusable context ends in the catch below.
            try {
                val dialogBuilder = AlertDialog.Builder(context)
                dialogBuilder.setTitle(context.getString(titleId))
                dialogBuilder.setMessage(context.getString(msgId))

                // Both the default 0 and null mean no button is added, so callers pass only the
                // ids of the buttons they want.
                if(positiveId != null && positiveId > 0) {
                    dialogBuilder.setPositiveButton(positiveId, positiveListener)
                }
                if(negativeId != null && negativeId > 0) {
                    dialogBuilder.setNegativeButton(negativeId, negativeListener)
                }
                // A non-null negative listener also runs when the dialog is cancelled, for example
                // with the back key, even if no negative button was added.
                if(negativeListener != null){
                    dialogBuilder.setOnCancelListener {
                        negativeListener.onClick(it, DialogInterface.BUTTON_POSITIVE)
                    }
                }
                if(neutralId != null && neutralId > 0) {
                    dialogBuilder.setNeutralButton(neutralId, neutralListener)
                }
                dialogBuilder.show()
            }
            catch(e : Exception) {
                // Failures are only logged, so the caller gets neither a dialog nor an error.
                Log.e("DialogUtils", "Cannot create Dialog: "+ e)
            }
        }

        public fun showDeleteChatDialog(context : Context, deleteListener : DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
            // The cancel listener runs both from the Cancel button and when the dialog is
            // cancelled.
            showDialog(context, R.string.chat_delete, R.string.chat_delete_text, R.string.delete, deleteListener, R.string.cancel, cancelListener)
        }

        public fun showBlockDialog(context: Context, blockListener: DialogInterface.OnClickListener) {
            // No cancel listener is passed, so Cancel and back simply close the dialog.
            showDialog(context, R.string.block, R.string.block_user_question, R.string.ok, blockListener, R.string.cancel)
        }

        public fun showConnectionErrorDialog(context: Context) {
            // There is a single OK button with no listener, which only closes the dialog.
            showDialog(context, R.string.connection_error_title, R.string.connection_error_text,R.string.ok)
        }

        public fun showErrorDialog(context: Context) {

            // The positive button is OK with no listener and the negative button is skipped
            // through the nulls; the neutral Support button calls ShareActions.contactSupport with
            // the same context.
            showDialog(context, R.string.hoppla,R.string.default_err_text,R.string.ok,null, null,null, R.string.support,
                DialogInterface.OnClickListener{ dialog: DialogInterface?, which: Int ->
                    ShareActions.contactSupport(context)
                })
        }

        public fun showErrorForException(context: Context, e : Exception?) {
            // Only a ConnectionException gets the connection message; null and every other
            // exception get the generic error dialog.
            if(e != null && e is ConnectionException) {
                showConnectionErrorDialog(context)
            }
            else {
                showErrorDialog(context)
            }
        }

        public fun showSaveChangesDialog(context: Context, saveListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
            showDialog(context, R.string.save_changed, R.string.save_changed_text, R.string.yes, saveListener, R.string.no, cancelListener)
        }

        public fun showDatePicker(context: Context, frontendDate : String, listener : DateSelectListener) {
            val today = Calendar.getInstance()
            if(!frontendDate.isBlank()) {
                // The given date seeds the picker, so editing starts from the current value;
                // frontendDate must be blank or parseable as FRONTEND_DATE_SHORT.
                today.timeInMillis = DateHelpers.parseDate(frontendDate, DateFormatType.FRONTEND_DATE_SHORT)
            }
            else {
                // With no date given, the picker opens on today's day and month, 25 years back.
                today.set(Calendar.YEAR, today.get(Calendar.YEAR)- 25) // Minus 25 years by default
            }
            // Date Select Dialog
            var dateDialog = DatePickerDialog(
                    context,
                    DatePickerDialog.OnDateSetListener() { view: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
                        today.set(year,month,dayOfMonth,0,0,0)
                        // The picked date is set to midnight, with milliseconds left unchanged,
                        // and is returned in the same short format that the input is parsed from.
                        listener.onDateSelected(DateHelpers.formatRelativeDate(context, today.getTimeInMillis(), DateFormatType.FRONTEND_DATE_SHORT))
                    },
                    today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH)

            ) // picks the given date, or 25 years ago, as initial date
            dateDialog.show()
        }

        public fun showChoiceDialog(context: Context, title:String, buttons: ArrayList<String>, listener: ButtonChoiceListener){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            val choiceArray = buttons.toTypedArray()
            builder.setItems(choiceArray, DialogInterface.OnClickListener { dialogInterface, i ->
                if(i < choiceArray.size ){
                    listener.onButtonSelected(choiceArray.get(i))
                }
            })

            val dialog = builder.create()
            dialog.show()
        }

        public fun showMethodPickerDialog(context: Context, methods : List<PaymentMethod>, listener: MethodSelectListener) {
            // A plain Dialog is used instead of AlertDialog so that the dialog_choose layout forms
            // the whole content.
            val dlg = Dialog(context)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.setContentView(R.layout.dialog_choose)
            dlg.setCanceledOnTouchOutside(true)

            val recView : RecyclerView = dlg.findViewById(R.id.dlg_choose_listView)
            // A GridLayoutManager with one column lays the methods out as a single vertical list.
            recView.setLayoutManager(GridLayoutManager(context, 1))
            recView.setAdapter(PaymentMethodAdapter(context, methods, object: PaymentMethodAdapter.OnMethodChooseListener{
                override fun onMethodChoose(method: PaymentMethod) {
                    listener.onMethodSelected(method)
                    // Dismissal follows the callback, so one tap both reports the method and
                    // closes the picker.
                    dlg.dismiss()

                }
            }))
            // This is set after setContentView so the dialog stretches to the full screen width
            // and is only as tall as its content.
            dlg.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dlg.show()
        }

        public fun showPermissionDialog(context: Context){
            // The Settings button opens the app's system settings page through ShareActions;
            // Cancel only closes the dialog.
            showDialog(context, R.string.permission_needed, R.string.permission_needed_location, R.string.settings, DialogInterface.OnClickListener { dialogInterface, i ->
                        ShareActions.openAppSettings(context)
                    }, R.string.cancel)
        }

        public fun showRatingDialog(context: Context) {
            val dlg = Dialog(context)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.setContentView(R.layout.dialog_rating)
            dlg.setCanceledOnTouchOutside(true)
            // Declining stores canShowDialog as false and saves AppState; Later, below, leaves the
            // flag as it was.
            dlg.findViewById<TextView>(R.id.dlg_rating_btno).setOnClickListener {
                val state = AppState.get(context)
                state.ratingData.canShowDialog = false
                state.save()
                dlg.dismiss()
            }
            dlg.findViewById<TextView>(R.id.dlg_rating_btlater).setOnClickListener {
                dlg.dismiss()
            }

            val rateBt = dlg.findViewById<TextView>(R.id.dlg_rating_btrate)
            val rateBar = dlg.findViewById<RatingBar>(R.id.dlg_rating_rateBar)
            // Both listeners capture this local flag; it stays false until the user sets a rating,
            // so the Rate button does nothing before that.
            var ratingChanged = false
            rateBt.setOnClickListener {
                if(ratingChanged) {
                    val state = AppState.get(context)
                    state.ratingData.canShowDialog = false
                    // toInt truncates, so a half-star rating such as 3.5 is stored and sent as 3.
                    state.ratingData.rating = rateBar.rating.toInt()
                    state.save()
                    dlg.dismiss()
                    // The rating is sent only after the state is saved and the dialog is closed,
                    // and the value is read back from ratingData.
                    UserRepository(context).sendRating(state.ratingData.rating)
                }
            }

            // Only a user change to a rating above zero enables Rate, and the accent colour
            // signals this.
            rateBar.setOnRatingBarChangeListener { ratingBar: RatingBar, rating: Float, fromUser: Boolean ->
                if(fromUser && rating > 0){
                    ratingChanged = true
                    rateBt.setTextColor(ContextCompat.getColor(context, R.color.accent))
                }
            }
            // The placeholder text is used as a regex pattern and each match is replaced by the
            // app name; the same substitution fills the body text and the Rate button label.
            dlg.findViewById<TextView>(R.id.dlg_rating_title).text = context.getString(R.string.rate_app_title).replace(context.getString(R.string.placeholder_app_name).toRegex(), context.getString(R.string.app_name))
            dlg.findViewById<TextView>(R.id.dlg_rating_text).text = context.getString(R.string.rate_app_text).replace(context.getString(R.string.placeholder_app_name).toRegex(), context.getString(R.string.app_name))
            rateBt.text = context.getString(R.string.rate_app_bt_rate).replace(context.getString(R.string.placeholder_app_name).toRegex(), context.getString(R.string.app_name))
            dlg.show()
        }
        }
    }
