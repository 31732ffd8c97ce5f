// Stand-in for expo-modules-core's module host, which runs only inside a React Native app. It loads
// the modules that expo-module.config.json lists, runs their functions and views, and hands on events.
package expo.modules.kotlin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Definition
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.io.File
import org.json.JSONObject

class AppContext(val reactContext: Context?) {
  var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }
  val modules = mutableMapOf<String, ModuleDefinitionData>()

  fun load(config: File) {
    val names = JSONObject(config.readText()).getJSONObject("android").getJSONArray("modules")
    for (i in 0 until names.length()) {
      val module = Class.forName(names.getString(i)).getDeclaredConstructor().newInstance() as Module
      module.appContext = this
      modules[module.definitionData.name] = module.definitionData
    }
  }

  fun call(module: String, function: String, vararg args: Any?): Promise {
    val promise = Promise()
    val definition = modules.getValue(module).functions.getValue(function)
    val run = { try { definition.body(args.toList(), promise) } catch (e: Exception) { promise.reject(e) } }
    // Any function not set to MAIN runs at once on the calling thread in this stub, while Expo
    // runs async functions on its own background queue.
    if (definition.queue == Queues.MAIN) Handler(Looper.getMainLooper()).post { run() } else run()
    return promise
  }

  fun createView(module: String, context: Context): View = modules.getValue(module).view!!.type.java
    .getConstructor(Context::class.java, AppContext::class.java).newInstance(context, this)

  fun setProp(view: View, name: String, value: Any?) = viewDefinition(view).props.getValue(name)(view, value)

  fun destroyView(view: View) = viewDefinition(view).onDestroys(view)

  fun destroy() = modules.values.forEach { it.onDestroy() }

  internal fun viewDefinition(view: View) = modules.values.mapNotNull { it.view }.first { it.type == view::class }

  internal fun emit(definition: Definition, name: String, body: Map<String, Any?>) {
    if (name in definition.events) onEvent(name, body)
  }
}

/** Stand-in for expo-modules-core's Promise: holds what a function settled with. */
class Promise {
  var value: Any? = null
  var error: Exception? = null
  fun resolve(value: Any?) { this.value = value }
  fun reject(error: Exception) { this.error = error }
}
