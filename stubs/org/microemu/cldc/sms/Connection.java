// Stand-in for a phone's SMS sender (JSR-120 "sms://" connections), which MicroEmulator 2.0.4 lacks.
// MicroEmulator's Connector opens "sms://..." by loading org.microemu.cldc.sms.Connection from the
// emulator's class path. Nothing is sent: each message is printed and kept in SENT.
package org.microemu.cldc.sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** The last messages sent, oldest first, each as "sms://<number>: <text>". */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private String url;

    public Connection() {
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        url = name;
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) {
        String text = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : String.valueOf(msg);
        String line = "SMS to " + url + ": " + text;
        System.out.println(line);
        synchronized (SENT) {
            SENT.add(url + ": " + text);
            while (SENT.size() > 20) {
                SENT.remove(0);
            }
        }
    }

    public void close() {
    }
}
