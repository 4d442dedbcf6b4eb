package scratchc

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchCTest {

    private fun texts(v: View, out: MutableList<String>) {
        if (v is TextView && v.isShown) out += "${v.javaClass.simpleName}:${v.text}"
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    private fun dump(a: SNSAppActivity, label: String) {
        val out = mutableListOf<String>()
        texts(a.window.decorView, out)
        fun frags(f: List<Fragment>, d: String): String = f.joinToString { d + it.javaClass.simpleName + "[" + frags(it.childFragmentManager.fragments, "") + "]" }
        println("== $label: " + frags(a.supportFragmentManager.fragments, "") + " finishing=" + a.isFinishing)
        out.forEach { println("   $it") }
    }

    private fun settle() {
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
    }

    @Test
    fun run() {
        val server = StubServer()
        server.start()
        server.requireSteps("IDENTITY", "SELFIE", "PHONE_VERIFICATION")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = SdkInstanceHolder.Builder(host, server.url, null)
            .withAccessToken("test-access-token", object : TokenExpirationHandler {}).build()
        sdk.onStart()
        val intent = shadowOf(host).nextStartedActivity
        val a = Robolectric.buildActivity(SNSAppActivity::class.java, intent).setup().get()
        settle()
        dump(a, "start")
        server.reject("Blurry photo")
        a.close()
        settle()
        dump(a, "after reject")
        sdk.dismiss()
        settle()
        println("== after dismiss finishing=" + a.isFinishing)
        server.shutdown()
    }
}
