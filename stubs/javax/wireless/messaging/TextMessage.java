// Stand-in for JSR-120's TextMessage (Wireless Messaging API), which MicroEmulator 2.0.4 does not
// ship; only the member the SMS form calls, and the getter the stand-in connection logs with.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
