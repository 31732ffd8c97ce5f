/*
 * Drives ParkingSms through fake SMS_RETRIEVED broadcasts and checks which codes reach the onCode
 * event.
 */
package ir.belnoren.neshan

import com.google.android.gms.common.api.CommonStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Test

class ParkingSmsModuleTest : HostTest() {
  private fun call(function: String) = host.run("ParkingSms", function)

  @Test fun hashIsElevenCharactersOfTheSigningCertificateOrEmpty() {
    // Before sign() the package has no signing info, so the result is empty.
    assertEquals("", call("hash").value)
    sign(10, 11, 12)
    assertEquals("O5mMDk7Gpl2", call("hash").value)
  }

  @Test fun startSendsTheFirstCodeOnce() {
    assertEquals(true, call("start").value)
    sms("Your code: 12345")
    // Only the first code after start() is sent; the second SMS is dropped.
    sms("Your code: 54321")
    assertEquals(listOf("onCode" to mapOf("code" to "12345")), events)
  }

  @Test fun sixDigitsFailedStatusAndMissingContextSendNoCode() {
    call("start")
    // A six-digit number yields no code, and a failed status yields none either.
    sms("123456")
    call("start")
    sms("12345", CommonStatusCodes.TIMEOUT)
    assertEquals(listOf<Any>(), events)
    // A host without a context resolves start() to false.
    assertEquals(false, host(null).run("ParkingSms", "start").value)
  }

  @Test fun stopAndDestroyEndListening() {
    call("start")
    call("stop")
    sms("12345")
    call("start")
    // Destroying the host also stops listening.
    host.destroy()
    sms("12345")
    assertEquals(listOf<Any>(), events)
  }
}
