/*
 * Shows the coin packs a user can buy and runs a purchase through a PaymentCoordinator, using this
 * activity as its PaymentView. onCreate builds the coordinator, loads the user and shows their
 * coin count, and only then asks for payment methods. onMethodsLoaded fills the pack grid, and
 * tapping a pack picks a payment method before purchaseWithMethod hands the method type, pack and
 * current coin count to the coordinator. The other PaymentView callbacks swap the loading and list
 * views back and refresh the coin label. Leaving the screen returns the latest coin count as the
 * "coins" result extra.
 */
package com.alvira.datingapp.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appspartner.flirtme.R
import com.alvira.datingapp.ResourceIds
import com.alvira.datingapp.billing.PaymentCoordinator
import com.alvira.datingapp.billing.PaymentView
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.model.CoinPack
import com.alvira.datingapp.model.User
import com.alvira.datingapp.payments.methods.PaymentMethod
import com.alvira.datingapp.state.AppState
import com.alvira.datingapp.util.ConnectivityChecker
import com.alvira.datingapp.util.DialogUtils
import com.alvira.datingapp.util.ViewAnimator
import com.alvira.datingapp.views.adapters.PurchasePackAdapter

class PurchaseActivity : BasicActivity(), PaymentView {

    /**
     * Assigned in onCreate, which runs before the lifecycle and result forwards below dereference
     * it.
     */
    private lateinit var helper: PaymentCoordinator

    /**
     * Set by preselection in onMethodsLoaded or by a tap; purchaseWithMethod does nothing while it
     * is null.
     */
    private var selectedPack: CoinPack? = null

    /**
     * Stays null until loadUser delivers a user, so code reading it uses safe calls or a null
     * check.
     */
    private var currentUser: User? = null

    private lateinit var userDataManager: UserRepository


    override fun onResume() {
        super.onResume()

        // The coordinator gets resume and pause at the same points as the activity.
        helper.onResume()
    }


    override fun onPause() {
        super.onPause()

        helper.onPause()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results of activities launched from this screen go to the coordinator as well.
        helper.onActivityResult(requestCode, resultCode, data)
    }


    override fun onSupportNavigateUp(): Boolean {
        // The toolbar Up arrow takes the back path, so the coin result is set either way.
        onBackPressed()

        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_purchase)

        setSupportActionBar(findViewById<Toolbar>(ResourceIds.act_prchs_toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setDisplayShowHomeEnabled(true)

        userDataManager = UserRepository(this)

        helper = PaymentCoordinator(this, this)

        // Only phone layouts get the coin image set here.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val coinIcon = findViewById<ImageView>(ResourceIds.act_prchs_coinIcon)
            coinIcon.setImageResource(R.mipmap.coin)
        }

        // Methods are requested inside this callback, so packs appear only after currentUser and
        // the coin label are set.
        userDataManager.loadUser(object : ResultCallback<User>() {

            override fun onBeforeResult(data: User) {
                currentUser = data
                val coinsView = findViewById<TextView>(ResourceIds.act_prchs_coins)
                coinsView.text = currentUser!!.coinsCount.toString()

                helper.loadMethods()
            }
        })
    }


    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val i = Intent()
        // Before the user has loaded, this extra carries no coin count.
        i.putExtra("coins", currentUser?.coinsCount)
        setResult(Activity.RESULT_OK, i)
        finish()
    }


    override fun onMethodsLoaded(packs: ArrayList<CoinPack>, methods: ArrayList<PaymentMethod>) {
        // Preselect the first pack whose view info is "1"
        for (pack in packs) {
            if (pack.viewInfo == "1") {
                selectedPack = pack
                selectedPack?.active = true

                break
            }
        }

        val widescreen = resources.getBoolean(R.bool.is_tablet)
        val rv = findViewById<RecyclerView>(ResourceIds.act_prchs_listView)
        // Two columns on tablets, one on phones.
        rv.layoutManager = GridLayoutManager(this, if (widescreen) 2 else 1)

        rv.adapter = PurchasePackAdapter(
            this,
            packs,
            object : PurchasePackAdapter.OnPackChosenListener {
                override fun onPackChosen(pack: CoinPack) {
                    // Stored before the method is resolved, so the dialog path later buys this
                    // tapped pack.
                    selectedPack = pack

                    // Check methods list
                    if (methods.size > 1) {
                        // Show a dialog of payment methods
                        DialogUtils.showMethodPickerDialog(
                            this@PurchaseActivity,
                            methods,
                            object : DialogUtils.Companion.MethodSelectListener {
                                override fun onMethodSelected(method: PaymentMethod) {
                                    purchaseWithMethod(method)
                                }
                            }
                        )
                    } else if (methods.size == 1) {
                        val method = methods[0]
                        purchaseWithMethod(method)
                    } else {
                        // With no methods, a default PaymentMethod is used and its type is passed
                        // on.
                        purchaseWithMethod(PaymentMethod())
                    }
                }
            },
            widescreen
        )

        // Shows the grid and hides the loading view once packs are ready.
        ViewAnimator.fader.fadeIn(this, rv, R.anim.fade_in)
        ViewAnimator.fader.fadeOut(this, findViewById(ResourceIds.act_prchs_loading), R.anim.fade_out)
    }


    override fun onLoadFailed() {
        ViewAnimator.fader.fadeIn(this, findViewById(ResourceIds.act_prchs_listView), R.anim.fade_in)
        ViewAnimator.fader.fadeOut(this, findViewById(ResourceIds.act_prchs_loading), R.anim.fade_out)

        // Skips the dialog while the activity is being torn down, where showing one can fail.
        if (!isFinishing)
            DialogUtils.showErrorDialog(this)
    }


    override fun onUserUpdated(user: User) {
        currentUser = user

        val coinsView = findViewById<TextView>(ResourceIds.act_prchs_coins)
        // Keeps the label in step with the user the coordinator reports.
        coinsView.text = user.coinsCount.toString()
    }


    /**
     * The coin total received here is shown, saved locally and counted as a purchase in AppState.
     * For example, coins = 120 sets the label to "120" and increments ratingData.purchases before
     * the rating check. Nothing is saved or counted while currentUser is null.
     */
    override fun onPaymentError(coins: Int) {
        ViewAnimator.fader.fadeIn(this, findViewById(ResourceIds.act_prchs_listView), R.anim.fade_in)
        ViewAnimator.fader.fadeOut(this, findViewById(ResourceIds.act_prchs_loading), R.anim.fade_out)

        val coinsView = findViewById<TextView>(ResourceIds.act_prchs_coins)
        coinsView.text = coins.toString()

        if (currentUser != null) {
            currentUser!!.coinsCount = coins
            userDataManager.saveUserLocally(currentUser!!)

            val appState = AppState.get(this)
            appState.ratingData.purchases++
            appState.save()

            if (appState.ratingData.shouldShowDialog(this, true))
                DialogUtils.showRatingDialog(this)
        }
    }


    override fun onPaymentFailed(showError: Boolean) {
        ViewAnimator.fader.fadeIn(this, findViewById(ResourceIds.act_prchs_listView), R.anim.fade_in)
        ViewAnimator.fader.fadeOut(this, findViewById(ResourceIds.act_prchs_loading), R.anim.fade_out)

        // The error dialog is shown only when the coordinator asks for it and the activity is
        // still active.
        if (!isFinishing && showError) {
            DialogUtils.showErrorDialog(this)
        }
    }


    private fun purchaseWithMethod(method: PaymentMethod) {
        // The pack is captured once, so the tapped pack is what gets bought.
        val pack = selectedPack ?: return

        // When the check fails, the coordinator is never called and only a connection dialog
        // appears.
        if (ConnectivityChecker.PurchaseGate.canPurchase(this)) {
            ViewAnimator.fader.fadeIn(this, findViewById(ResourceIds.act_prchs_loading), R.anim.fade_in)
            ViewAnimator.fader.fadeOut(this, findViewById(ResourceIds.act_prchs_listView), R.anim.fade_out)

            // A user who has not loaded yet is sent as 0 coins.
            helper.continueWithMethod(method.type, pack, currentUser?.coinsCount ?: 0)
        } else if (!isFinishing)
            DialogUtils.showConnectionErrorDialog(this)
    }


    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PurchaseActivity::class.java)
        }
    }

}
