// Stand-in for JSR-120's Message (Wireless Messaging API), which MicroEmulator 2.0.4 does not ship.
// The code only passes messages around, so it has no members.
package javax.wireless.messaging;

public interface Message {
}
