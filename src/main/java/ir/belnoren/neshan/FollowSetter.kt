/*
 * Passes the follow prop boolean unchanged to the view's follow method.
 */
package ir.belnoren.neshan

internal object FollowSetter : (ParkingNeshanView, Boolean) -> Unit {
  override fun invoke(view: ParkingNeshanView, value: Boolean) {
    view.follow(value)
  }
}
