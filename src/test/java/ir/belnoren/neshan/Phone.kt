/*
 * Helpers that play the host and the phone around the modules. host() builds a stub AppContext
 * from expo-module.config.json with an event callback. run, sms and mount idle the main looper so
 * that posted work finishes before results are read. sign sets the package certificate for the
 * hash. page, mount and tap reach the map view's WebView through its Robolectric shadow.
 */
package ir.belnoren.neshan

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.webkit.WebView
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import expo.modules.kotlin.AppContext
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the host and the phone do around the modules, for the tests and the example. */
val app get() = RuntimeEnvironment.getApplication()

/**
 * JUnit makes a new instance for each test, so events starts empty every time and keeps the order
 * in which events arrived.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
  val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  val host = host { name, body -> events += name to body }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Pass null to test a module without a context; the config path is resolved from the working
 * directory.
 */
fun host(context: Context? = app, onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }) =
  AppContext(context).apply { load(File("expo-module.config.json")); this.onEvent = onEvent }

/**
 * MAIN-queue functions are only posted, so the promise is unset until idle() runs them.
 */
fun AppContext.run(module: String, function: String, vararg args: Any?) = call(module, function, *args).also { idle() }

fun sign(vararg certificate: Byte) {
  // Stores the given bytes as the app's only signing certificate.
  shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo =
    SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(certificate))) }
}

fun sms(message: String, status: Int = CommonStatusCodes.SUCCESS) {
  // Sent with the permission, as Play services sends it, so only receivers registered for that
  // permission get it.
  app.sendBroadcast(Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
    .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", Status(status))
    .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message),
    "com.google.android.gms.auth.api.phone.permission.SEND")
  idle()
}

/**
 * Child 0 is the WebView that the view adds in init.
 */
fun page(view: ParkingNeshanView) = shadowOf(view.getChildAt(0) as WebView)

fun AppContext.mount(props: Map<String, Any>) = (createView("ParkingNeshan", app) as ParkingNeshanView).also { view ->
  page(view).performSuccessfulPageLoadClientCallbacks()
  props.forEach { (name, value) -> setProp(view, name, value) }
  idle()
}

fun tap(view: ParkingNeshanView, marker: Int) {
  // The bridge is an anonymous object, so select is looked up and called by reflection.
  val bridge = page(view).getJavascriptInterface("Neshan")
  bridge.javaClass.getMethod("select", Int::class.java).invoke(bridge, marker)
}
