package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1-3: the start, the language chooser, the player and its menu. */
public class StartTest {

    @Test
    public void startChoosesLanguageShowsPlayerAndOpensMenu() throws Exception {
        start();
        waitFor("PlayerScreen");
        assertEquals(1, staticOf("LangLoader", "languageCount"));
        assertEquals("English", ((String[]) staticOf("LangLoader", "languageNames"))[0]);

        key(-5); // fire picks the language under the cursor
        Object player = waitFor("LyricCanvas");
        assertEquals("OK", lang(8));
        assertNotNull(lang(656));
        assertEquals(47, ((String[]) staticOf("LangLoader", "toolbarNames")).length - 1);

        assertFalse((Boolean) call(player, "isOpen"));
        key(-6); // the left soft key opens the menu
        assertTrue((Boolean) call(player, "isOpen"));
    }
}
