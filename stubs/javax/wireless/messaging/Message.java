// Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only what
// SmsPayment calls. MicroEmulator has no sms:// connection, so Connector.open fails before one is
// made and every send answers unpaid.
package javax.wireless.messaging;

public interface Message {
}
