/*
 * Checks that openNavigation starts the Neshan navigator with a geo intent and that the map view
 * hands its props and taps on.
 */
package ir.belnoren.neshan

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ParkingNeshanModuleTest : HostTest() {
  private fun navigate(lat: Double) = host.run("ParkingNeshan", "openNavigation", lat, 51.4)

  @Test fun openNavigationStartsTheNavigatorOrResolvesFalse() {
    assertEquals(true, navigate(35.7).value)
    val intent = shadowOf(app).nextStartedActivity
    assertEquals("geo:0,0?q=35.7,51.4", intent.dataString)
    assertEquals("org.rajman.neshan.traffic.tehran.navigator", intent.`package`)
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    // From here an intent that no activity resolves makes startActivity throw, and the second call
    // resolves false.
    shadowOf(app).checkActivities(true)
    assertEquals(false, navigate(35.7).value)
    // A latitude of 91 is outside the valid range and is rejected rather than resolved.
    assertTrue(navigate(91.0).error is IllegalArgumentException)
  }

  @Test fun mapViewLoadsTheKeyAndHandsOnPropsAndTaps() {
    val view = host.mount(mapOf("points" to listOf(mapOf("id" to "p1", "lat" to 35.7, "lng" to 51.4)),
      "route" to listOf(mapOf("lat" to 35.8, "lng" to 51.5)), "userLocation" to mapOf("lat" to 35.6, "lng" to 51.3),
      "follow" to true, "apiKey" to "web.key1"))
    // The key appears as a quoted JS string, as JSONObject.quote made it.
    assertTrue(page(view).lastLoadDataWithBaseURL.data.contains("mapKey: \"web.key1\""))
    // Keys follow state's initial order, not the prop order. apiKey is set last, so the other
    // props are pushed while the page counts as loaded.
    assertEquals("""update({"points":[{"id":"p1","lat":35.7,"lng":51.4}],"route":[{"lat":35.8,"lng":51.5}],""" +
      """"user":{"lat":35.6,"lng":51.3},"follow":true})""", page(view).lastEvaluatedJavascript)
    tap(view, 0)
    // A blank key sends onMapError and does not reload the page.
    host.setProp(view, "apiKey", " ")
    assertEquals(listOf("onSelect" to mapOf("id" to "p1"), "onMapError" to mapOf("message" to "The map needs an API key")), events)
  }
}
