/*
 * Exposes to JavaScript the app-signing hash for the SMS Retriever and a listener that delivers a
 * five-digit code as an "onCode" event. "start" registers a broadcast receiver on the application
 * context, then asks Play services to begin retrieval. The receiver handles one broadcast and then
 * unregisters itself. The receiver and its context are kept together so that stop can unregister
 * from the same context; stop runs before each start, on request, and on destroy.
 */
package ir.belnoren.neshan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.security.MessageDigest

class ParkingSmsModule : Module() {
  private var receiver: BroadcastReceiver? = null;
  private var receiverContext: Context? = null;

  fun stop() {
    receiver?.let {
      // Unregistering a receiver that is not registered throws IllegalArgumentException; ignoring
      // it lets stop run repeatedly.
      try { receiverContext?.unregisterReceiver(it); } catch (_: IllegalArgumentException) {}
    }
    receiver = null;
    receiverContext = null;
  }

  override fun definition() = ModuleDefinition {
    Name("ParkingSms");

    Events("onCode");

    // App-signing hash used for Google SMS Retriever (auto-read OTP).
    Function("hash") {
      val reactContext = appContext.reactContext ?: return@Function "";
      val info: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        reactContext.packageManager.getPackageInfo(
          reactContext.packageName, PackageManager.GET_SIGNING_CERTIFICATES);
      } else {
        @Suppress("DEPRECATION")
        reactContext.packageManager.getPackageInfo(
          reactContext.packageName, PackageManager.GET_SIGNATURES);
      }
      val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        info.signingInfo?.apkContentsSigners;
      } else {
        @Suppress("DEPRECATION")
        info.signatures;
      }
      // Only the first signer is hashed; with no signers the result is an empty string.
      val sig = signers?.firstOrNull() ?: return@Function "";
      val pkg: String = reactContext.packageName;
      // The digest input is the package name, a space, then the certificate's character form.
      val cert: String = sig.toCharsString();
      val hashBytes: ByteArray = MessageDigest.getInstance("SHA-256")
        .digest("$pkg $cert".toByteArray(Charsets.UTF_8));
      // Nine bytes give 72 bits, which is twelve unpadded base64 characters; the result keeps the
      // first eleven.
      val shortBytes: ByteArray = hashBytes.copyOfRange(0, 9);
      val base64Hash: String = Base64.encodeToString(shortBytes, Base64.NO_PADDING or Base64.NO_WRAP);
      return@Function base64Hash.take(11);
    };

    // Calling stop first keeps at most one receiver registered.
    AsyncFunction("start") { promise: Promise ->
      stop();

      val applicationContext = appContext.reactContext?.applicationContext;
      if (applicationContext == null) {
        promise.resolve(false);
        return@AsyncFunction;
      }

      val sendPermission = "com.google.android.gms.auth.api.phone.permission.SEND";
      val listener = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
          if (intent.action != "com.google.android.gms.auth.api.phone.SMS_RETRIEVED") return;
          @Suppress("DEPRECATION")
          val status: Status? = intent.getParcelableExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
          if (status != null && status.statusCode == CommonStatusCodes.SUCCESS) {
            val message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE") ?: "";
            // The lookarounds reject longer digit runs: "code 123456" yields nothing, while "code
            // 12345." yields "12345". Only the first match is sent.
            Regex("(?<![0-9])[0-9]{5}(?![0-9])").find(message)?.value?.let { code ->
              sendEvent("onCode", mapOf("code" to code));
            };
          }
          // Any retrieval broadcast ends listening, whether it succeeded or not, so start must be
          // called again for another code.
          stop();
        }
      };

      // The fields are set before registering so that the failure paths' stop can unregister.
      receiver = listener;
      receiverContext = applicationContext;

      try {
        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            // The send permission limits which senders this receiver accepts.
            applicationContext.registerReceiver(listener, IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), sendPermission, null, Context.RECEIVER_EXPORTED);
          }
          else -> {
            applicationContext.registerReceiver(listener, IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"), sendPermission, null);
          }
        }

        // The promise reports only whether retrieval started; the code comes later through the
        // event.
        SmsRetriever.getClient(applicationContext)
          .startSmsRetriever()
          .addOnSuccessListener { promise.resolve(true) }
          .addOnFailureListener {
            stop();
            promise.resolve(false);
          };
      } catch (_: Exception) {
        stop();
        promise.resolve(false);
      }
    }.runOnQueue(Queues.MAIN);

    Function("stop") { stop() };

    OnDestroy { stop() };
  };
};
