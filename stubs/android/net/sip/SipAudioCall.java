/*
 * Stand-in for android.net.sip.SipAudioCall, which SDK 35 no longer has. IncomingCallReceiver only
 * declares a field of it, so the class has no members.
 */
package android.net.sip;

public class SipAudioCall {
}
