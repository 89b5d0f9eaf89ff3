// Stand-in for the Wireless Messaging API's MessageConnection, the connection Connector.open
// returns for an sms:// address on a phone that has one.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
