package com.alvira.datingapp.views

import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.alvira.datingapp.badge.event.UserEvent
import com.alvira.datingapp.badge.event.UserIdEvent
import com.alvira.datingapp.model.User
import com.alvira.datingapp.chat.repository.RelationRepository
import com.alvira.datingapp.chat.repository.ResultCallback
import com.alvira.datingapp.chat.repository.UserRepository
import com.alvira.datingapp.util.ThemeHelper
import com.alvira.datingapp.views.dialog.MatchDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BasicActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        // İlk yerleşim tamamlanınca bir kez tetiklenen global layout listener
        val rootView = window.decorView.rootView
        // Removes itself on the first call, so onLayoutReady runs only once per onCreate.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady()
            }
        })
    }

    // --- EVENTBUS İŞLEMLERİ ---

    override fun onStart() {
        super.onStart()
        // Subscribed only between onStart and onStop; events posted while stopped are not
        // received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // EventBus: UserEvent yakalayıcı
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserEvent) {
        onUserUpdated(event.user)
    }

    // EventBus: UserIdEvent (ID'den User yükleme) yakalayıcı
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserIdEvent) {
        // Two loads in sequence: the other user first, then the current user, before the dialog.
        RelationRepository(this).loadUser(event.userId, object : ResultCallback<User>() {
            override fun onFirstResult(foreignUser: User) {
                // Karşı kullanıcı yüklendi
                onForeignUserLoaded(foreignUser)

                // Şimdi sıra bizde: Benim (Current User) bilgilerimi çekelim
                UserRepository(this@BasicActivity).loadUser(object : ResultCallback<User>() {
                    override fun onFirstResult(myUser: User) {
                        // Dialog burada, her iki taraf (benim verim + onun verisi) buyken gösterilir.
                        if (!this@BasicActivity.isFinishing) {
                            MatchDialog(this@BasicActivity, myUser, foreignUser).show()
                        }
                    }
                })
            }
        })
    }

    // --- ALT SINIFLAR İÇİN KANCALAR ---

    // Kullanıcı güncellendiğinde çağrılır
    protected open fun onUserUpdated(user: User) {}

    // EventBus ile karşı taraf yüklendiğinde çağrılır
    protected open fun onForeignUserLoaded(user: User) {}

    // UI hiyerarşisi hazır olduğunda çağrılır
    protected open fun onLayoutReady() {}
}
