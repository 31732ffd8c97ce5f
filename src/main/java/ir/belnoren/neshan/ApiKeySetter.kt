/*
 * Passes the apiKey prop string unchanged to the view's configure method.
 */
package ir.belnoren.neshan

internal object ApiKeySetter : (ParkingNeshanView, String) -> Unit {
  override fun invoke(view: ParkingNeshanView, value: String) {
    view.configure(value)
  }
}
