// Stand-in for Google Play services' SMS Retriever, a service on the phone: its start succeeds, and the
// SMS reaches the app as the SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object SmsRetriever {
  fun getClient(context: Context) = SmsRetrieverClient()
}

class SmsRetrieverClient {
  fun startSmsRetriever(): Task<Void?> = Tasks.forResult(null)
}
