/*
 * Hosts the Neshan web map in a WebView and keeps the last value of every prop in one JSON state
 * object. configure loads the page with the key, and each update method writes its prop into state
 * through push. push sends the whole state to the page's update() only after onPageFinished has
 * set loaded, so props that arrive earlier are held and then sent together. Marker taps and map
 * errors come back through the JavaScript bridge as the onSelect and onMapError events.
 */
package ir.belnoren.neshan

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import org.json.JSONArray
import org.json.JSONObject

/** Neshan's web map in a WebView; the page gets the latest props as JSON once it has loaded. */
class ParkingNeshanView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  /**
   * The event names come from these property names, so renaming a property renames its event.
   */
  private val onSelect by EventDispatcher()
  private val onMapError by EventDispatcher()
  /**
   * Kept beside state so that a marker index from the page maps back to the id of the same point;
   * updatePoints sets both together so the indices agree.
   */
  private var points: List<Map<String, Any>> = emptyList()
  /**
   * org.json accepts the unquoted keys here, and null becomes JSONObject.NULL, so every key exists
   * from the start and the page can map over points and route before any prop arrives.
   */
  private val state = JSONObject("{points: [], route: [], user: null, follow: false}")
  private var loaded = false

  private val web = WebView(context).apply {
    settings.javaScriptEnabled = true
    addJavascriptInterface(object {
      // An index outside the current points, or a point without an id, sends no event.
      @JavascriptInterface fun select(index: Int) {
        points.getOrNull(index)?.get("id")?.let { onSelect(mapOf("id" to it)) }
      }

      @JavascriptInterface fun error(message: String) = onMapError(mapOf("message" to message))
    }, "Neshan")
    webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String?) {
        loaded = true
        // With no name, push sends the buffered state as it is, so props set before the load still
        // reach the page.
        push()
      }

      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only a failure of the page itself is reported here; errors from the map script come
        // through the bridge's error().
        if (request.isForMainFrame) onMapError(mapOf("message" to error.description.toString()))
      }
    }
  }

  init {
    addView(web, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  fun configure(apiKey: String) {
    // A blank key only reports an error; it keeps the current page and does not reset loaded.
    if (apiKey.isBlank()) return onMapError(mapOf("message" to "The map needs an API key"))
    // Reset so that updates made while the new page loads are only stored until onPageFinished
    // sends them.
    loaded = false
    // quote makes an escaped JS string literal: web.key1 becomes "web.key1", and the page puts it
    // in mapKey: "web.key1".
    web.loadDataWithBaseURL(null, page(JSONObject.quote(apiKey)), "text/html", "utf-8", null)
  }

  fun updatePoints(points: List<Map<String, Any>>) { this.points = points; push("points", JSONArray(points)) }

  fun updateRoute(route: List<Map<String, Any>>) = push("route", JSONArray(route))

  /**
   * wrap turns null into JSONObject.NULL, so the user key stays and the page's if (state.user)
   * draws no user marker.
   */
  fun updateUser(user: Map<String, Any>?) = push("user", JSONObject.wrap(user))

  fun follow(value: Boolean) = push("follow", value)

  /**
   * Every call sends all of state, not just the change, for example
   * update({"points":[…],"route":[…],"user":null,"follow":false}).
   */
  private fun push(name: String? = null, value: Any? = null) {
    name?.let { state.put(it, value) }
    if (loaded) web.evaluateJavascript("update($state)", null)
  }

  /**
   * The script stores each update() and draws only after map 'load' has added the route source.
   * Each draw removes every marker and rebuilds them, so marker i always calls Neshan.select(i).
   * at turns {lat, lng} into [lng, lat].
   */
  private fun page(key: String) = """<!DOCTYPE html><html><head>
<meta name="viewport" content="width=device-width, initial-scale=1">
<link rel="stylesheet" href="https://static.neshan.org/sdk/mapboxgl/v1.13.2/neshan-sdk/v1.1.3/index.css">
<script src="https://static.neshan.org/sdk/mapboxgl/v1.13.2/neshan-sdk/v1.1.3/index.js"></script>
<style>html, body, #map { height: 100%; margin: 0 }</style></head><body><div id="map"></div><script>
var map, ready, state, marks = [];
const at = p => [p.lng, p.lat];
function update(s) { state = s; if (ready) draw(); }
function draw() {
  marks.forEach(m => m.remove());
  marks = state.points.map((p, i) => {
    const m = new nmp_mapboxgl.Marker().setLngLat(at(p)).addTo(map);
    m.getElement().onclick = () => Neshan.select(i);
    return m;
  });
  map.getSource('route').setData({ type: 'Feature', properties: {}, geometry: { type: 'LineString', coordinates: state.route.map(at) } });
  if (state.user) marks.push(new nmp_mapboxgl.Marker({ color: '#d32f2f' }).setLngLat(at(state.user)).addTo(map));
  if (state.user && state.follow) map.setCenter(at(state.user));
}
try {
  map = new nmp_mapboxgl.Map({ mapType: nmp_mapboxgl.Map.mapTypes.neshanVector, container: 'map', zoom: 14, center: [51.389, 35.6892], mapKey: $key });
  map.on('load', () => {
    map.addSource('route', { type: 'geojson', data: { type: 'FeatureCollection', features: [] } });
    map.addLayer({ id: 'route', type: 'line', source: 'route', paint: { 'line-color': '#1565c0', 'line-width': 5 } });
    ready = true;
    if (state) draw();
  });
  map.on('error', e => Neshan.error(String((e.error && e.error.message) || e)));
} catch (e) { Neshan.error(String(e)); }
</script></body></html>"""
}
