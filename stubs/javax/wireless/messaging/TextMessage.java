// Stand-in for the Wireless Messaging API's TextMessage: an SMS with a text body.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
