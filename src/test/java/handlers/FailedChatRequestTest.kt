/*
 * Opens the chat screen in MainActivity, charges one credit the way a send would, then passes an
 * integrity failure to handleStreamError. It checks the error bubble's text, the refunded credit
 * balance and the visibility of the last row.
 */
package handlers

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.data.CreditManager
import com.norrania.gemmy.ui.chat.ChatFragment
import com.norrania.gemmy.ui.chat.handleStreamError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A streamed chat request that fails gives its credit back and shows the error bubble. */
@RunWith(RobolectricTestRunner::class)
class FailedChatRequestTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun failedRequestRefundsTheCreditAndShowsTheError() {
        context.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navController.navigate(R.id.navigation_chat, Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host's child fragment manager holds the current destination's fragment last,
        // which here is the ChatFragment.
        val chat = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as ChatFragment
        // The balance is read through a separate CreditManager, so the later comparison sees the
        // stored value and not only the fragment's own instance.
        val credits = CreditManager(context).currentCredits

        chat.creditManager.deductCredit(1) // what sending the request cost
        // The streamed reply fails on the app's own integrity check.
        chat.handleStreamError(IllegalStateException("App integrity check failed"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(context.getString(R.string.api_error_integrity), chat.viewModel.chatMessages.last().text)
        assertEquals(credits, CreditManager(context).currentCredits)
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the !! also fails if the error row was never bound.
        assertEquals(View.VISIBLE, chat.recycler.findViewHolderForAdapterPosition(chat.viewModel.chatMessages.size - 1)!!.itemView.visibility)
    }
}
