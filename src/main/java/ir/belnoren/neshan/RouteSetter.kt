/*
 * Passes the route prop list unchanged to the view's updateRoute method.
 */
package ir.belnoren.neshan

internal object RouteSetter : (ParkingNeshanView, List<Map<String, Any>>) -> Unit {
  override fun invoke(view: ParkingNeshanView, value: List<Map<String, Any>>) {
    view.updateRoute(value)
  }
}
