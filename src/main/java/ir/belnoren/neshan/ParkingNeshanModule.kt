/*
 * Registers the ParkingNeshan Expo module, which does two things: an async function that hands a
 * coordinate to an external navigation app, and a native map view whose props are routed through
 * small setter objects.
 */
package ir.belnoren.neshan

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ParkingNeshanModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ParkingNeshan")

    AsyncFunction("openNavigation") { lat: Double, lng: Double ->
      require(lat.isFinite() && lng.isFinite() && lat in -90.0..90.0 && lng in -180.0..180.0)
      // Resolves false when there is no React context to start an activity from.
      val ctx = appContext.reactContext ?: return@AsyncFunction false
      val uri = Uri.parse("geo:0,0?q=$lat,$lng")
      val intent = Intent(Intent.ACTION_VIEW, uri)
        .setPackage("org.rajman.neshan.traffic.tehran.navigator")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      try {
        ctx.startActivity(intent)
        true
      } catch (_: ActivityNotFoundException) {
        false
      }
    }.runOnQueue(Queues.MAIN)

    View(ParkingNeshanView::class) {
      Prop("apiKey", ApiKeySetter)
      Prop("points", PointsSetter)
      Prop("route", RouteSetter)
      Prop("userLocation", UserLocationSetter)
      Prop("follow", FollowSetter)
      Events("onSelect", "onMapError")
      OnViewDestroys { view: ParkingNeshanView -> }
    }
  }
}
