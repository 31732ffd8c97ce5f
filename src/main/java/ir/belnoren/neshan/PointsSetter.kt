/*
 * Passes the points prop list unchanged to the view's updatePoints method.
 */
package ir.belnoren.neshan

internal object PointsSetter : (ParkingNeshanView, List<Map<String, Any>>) -> Unit {
  override fun invoke(view: ParkingNeshanView, points: List<Map<String, Any>>) {
    view.updatePoints(points)
  }
}
