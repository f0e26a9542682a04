// Stand-in for JSR-120's MessageConnection (Wireless Messaging API), which MicroEmulator 2.0.4 does
// not ship; only the members the SMS form calls. org.microemu.cldc.sms.Connection implements it.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
