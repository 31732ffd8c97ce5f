/*
 * Runs each module function once under Robolectric and prints the results and events instead of
 * asserting them, so it shows the host's side of every call.
 */
package ir.belnoren.neshan

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Does the host's part: loads both modules as Expo would and runs each job once. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test fun run() {
    val host = host { name, body -> println("event $name $body") }
    // Signs the app first so that hash() has a certificate to hash.
    sign(1, 2, 3, 4)
    println("hash() = ${host.run("ParkingSms", "hash").value}")
    println("start() = ${host.run("ParkingSms", "start").value}")
    // Sent after start(), so the listener is active and the code is printed as an event.
    sms("<#> Parking code: 40213\nAbCdEfGhIjK")
    host.run("ParkingSms", "stop")
    println("stop()")
    println("openNavigation(35.6997, 51.338) = ${host.run("ParkingNeshan", "openNavigation", 35.6997, 51.338).value}: " +
      shadowOf(app).nextStartedActivity.run { "$dataString, ${`package`}, flags $flags" })

    val view = host.mount(mapOf("apiKey" to "web.key", "points" to listOf(mapOf("id" to 7, "lat" to 35.7, "lng" to 51.41)),
      "route" to listOf(mapOf("lat" to 35.69, "lng" to 51.39), mapOf("lat" to 35.7, "lng" to 51.41)),
      "userLocation" to mapOf("lat" to 35.69, "lng" to 51.39), "follow" to true))
    // Shows the state that was last handed to the page's update().
    println("page got: ${page(view).lastEvaluatedJavascript}\ntap on the marker:")
    // Calls select(0) as the page would, which sends onSelect with id 7.
    tap(view, 0)
    host.destroyView(view)
  }
}
