// Stand-in for JSR-135's MetaDataControl, which MicroEmulator 2.0.4 does not ship; only the members
// the player canvas calls (title/author/album tags). Nothing in the emulator implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
    String[] getKeys();

    String getKeyValue(String key);
}
