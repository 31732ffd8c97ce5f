// Stand-in for expo-modules-core's Module and ModuleDefinition, read by the host stand-in AppContext.
package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import kotlin.reflect.KClass

abstract class Module {
  lateinit var appContext: AppContext
  internal val definitionData by lazy { definition() }
  abstract fun definition(): ModuleDefinitionData
  fun sendEvent(name: String, body: Map<String, Any?>) = appContext.emit(definitionData, name, body)
}

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

class FunctionDefinition(val body: (List<Any?>, Promise) -> Unit) {
  var queue: Queues? = null
  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

open class Definition {
  val events = mutableListOf<String>()
  fun Events(vararg names: String) { events += names }
}

class ViewDefinition<V : View>(val type: KClass<V>) : Definition() {
  val props = mutableMapOf<String, (View, Any?) -> Unit>()
  var onDestroys: (View) -> Unit = {}
  fun <T> Prop(name: String, setter: (V, T) -> Unit) { props[name] = { view, value -> setter(view as V, value as T) } }
  fun OnViewDestroys(body: (V) -> Unit) { onDestroys = { body(it as V) } }
}

class ModuleDefinitionData : Definition() {
  var name = ""
  val functions = mutableMapOf<String, FunctionDefinition>()
  var view: ViewDefinition<*>? = null
  var onDestroy = {}
  fun Name(name: String) { this.name = name }
  fun Function(name: String, body: () -> Any?) = add(name) { _, promise -> promise.resolve(body()) }
  fun AsyncFunction(name: String, body: (Promise) -> Unit) = add(name) { _, promise -> body(promise) }
  /**
   * Arguments are cast straight to Double here, so an Int or a missing argument throws, where Expo
   * converts JS values to the declared types.
   */
  fun AsyncFunction(name: String, body: (Double, Double) -> Any?) =
    add(name) { args, promise -> promise.resolve(body(args[0] as Double, args[1] as Double)) }
  fun <V : View> View(type: KClass<V>, block: ViewDefinition<V>.() -> Unit) { view = ViewDefinition(type).apply(block) }
  fun OnDestroy(body: () -> Unit) { onDestroy = body }
  private fun add(name: String, body: (List<Any?>, Promise) -> Unit) = FunctionDefinition(body).also { functions[name] = it }
}
