/*
 * Runs image generation without the integrity shadow, so the request fails. The test checks that
 * the failure is shown, that the spent credit is given back, that only the prompt is stored and
 * that the send button returns. The activity is built inside the test after the static remote
 * config is set, and tearDown clears that config again.
 */
package com.norrania.gemmy.ui.image

import android.os.Looper
import android.view.View
import android.widget.EditText
import app.chats.ChatDatabaseHelper
import com.norrania.gemmy.MainActivity
import com.norrania.gemmy.R
import com.norrania.gemmy.RemoteConfig
import com.norrania.gemmy.RemoteConfigLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Without a valid signature the request ends in the integrity error, and the credit comes back. */
@RunWith(RobolectricTestRunner::class)
class ImageChatErrorsTest {
    @After
    fun tearDown() {
        RemoteConfigLoader.cachedConfigs = null
    }

    @Test
    fun failedGenerationShowsTheErrorAndRefundsTheCredit() {
        // Called before the config is set and the activity is built.
        StubServer.shared()
        RemoteConfigLoader.cachedConfigs = listOf(RemoteConfig())
        // commit stores the returning-user flag before the activity reads it.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This shortcut opens the image chat.
        activity.findViewById<View>(R.id.createImageShortcut).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.inputImage).setText("a lighthouse")
        activity.findViewById<View>(R.id.sendBtnImage).performClick()
        val chat = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            .childFragmentManager.fragments.last() as ImageChatFragment
        val end = System.currentTimeMillis() + 20000
        // The loop ends on two messages or after twenty seconds with no error of its own; if fewer
        // messages arrived, the index below throws.
        while (chat.messages.size < 2 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals(activity.getString(R.string.api_error_integrity), chat.messages[1].text)
        // The -1 default tells a missing key apart from a count. 1 means the credit taken for the
        // failed request was returned.
        assertEquals(1, activity.getSharedPreferences("usage_cache", 0).getInt("dailyImageCredits", -1))
        // Only the prompt is stored; the error reply is not written to the database.
        assertEquals(1, ChatDatabaseHelper(activity).getMessages(chat.chatId).size)
        assertEquals(View.VISIBLE, chat.sendMsgChat.visibility)
    }
}
