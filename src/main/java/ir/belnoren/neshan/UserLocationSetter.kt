/*
 * Forwards the userLocation prop, which may be null, to the view's updateUser method.
 */
package ir.belnoren.neshan

internal object UserLocationSetter : (ParkingNeshanView, Map<String, Any>?) -> Unit {
  override fun invoke(view: ParkingNeshanView, map: Map<String, Any>?) {
    view.updateUser(map)
  }
}
