// Stand-in for expo-modules-core's EventDispatcher: sends a view's event under the property's name.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit = {
    view.appContext.emit(view.appContext.viewDefinition(view), property.name, it)
  }
}
