package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 2, 4 and 29-32: language switch, exit, the settings forms reached from the display menu's settings list
 * (ThemeMenu), the record stores, the system info and the web-address box.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    static Object player, reader;
    static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void boot() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        start();
        player = pickLanguage();
        reader = get(midlet, "optionsScreen");
    }

    /** Display > Settings (ThemeMenu), then the row (1-based). */
    static Form settings(int row) throws Exception {
        display().setCurrent((Displayable) player);
        waitFor("LyricCanvas");
        menu(6, 2);
        waitFor("ThemeMenu");
        key('0' + row);
        Thread.sleep(100);
        return (Form) display().getCurrent();
    }

    /** The form's values, item by item (selection bits or text); labels are left out. */
    static List<String> values(Form f) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < f.size(); i++) {
            Item it = f.get(i);
            StringBuilder b = new StringBuilder();
            if (it instanceof ChoiceGroup)
                for (int j = 0; j < ((ChoiceGroup) it).size(); j++)
                    b.append(((ChoiceGroup) it).isSelected(j) ? '1' : '0');
            else if (it instanceof TextField)
                b.append(((TextField) it).getString());
            out.add(b.toString());
        }
        return out;
    }

    /** Changes every value: the next entry of each single choice, every box of a multiple one, each text field. */
    static void changeAll(Form f, String... skip) throws Exception {
        Field type = ChoiceGroup.class.getDeclaredField("choiceType");
        type.setAccessible(true);
        next: for (int i = 0; i < f.size(); i++) {
            Item it = f.get(i);
            for (String s : skip)
                if (it.getLabel() != null && it.getLabel().startsWith(s))
                    continue next;
            if (it instanceof ChoiceGroup) {
                ChoiceGroup g = (ChoiceGroup) it;
                if (type.getInt(g) == Choice.MULTIPLE)
                    for (int j = 0; j < g.size(); j++)
                        g.setSelectedIndex(j, !g.isSelected(j));
                else
                    g.setSelectedIndex((g.getSelectedIndex() + 1) % g.size(), true);
            } else if (it instanceof TextField) {
                TextField t = (TextField) it;
                t.setString((t.getConstraints() & TextField.NUMERIC) != 0 ? "7" : t.getString() + "x/");
            }
        }
    }

    @Test
    public void a_languageFromMenuAndGeneralSettingsReloadsTheStrings() throws Exception {
        Class<?> lang = type("LangLoader");
        int keys = ((String[]) get(lang, "keyCombos")).length;
        set(lang, "langString326", "stale");
        set(lang, "keyCombos", new String[0]);
        menu(6, 1, 1); // Display > Language > English: strings.lng and keysdef.lng read again
        assertEquals("General settings", lang(326));
        assertEquals(keys, ((String[]) get(lang, "keyCombos")).length);
        assertSame(player, display().getCurrent());

        set(lang, "langString326", "stale");
        set(lang, "keyCombos", new String[0]);
        Form general = settings(1);
        assertEquals("stale", general.getTitle());
        command("OK"); // the form's language popup
        assertEquals("General settings", lang(326));
        assertEquals(keys, ((String[]) get(lang, "keyCombos")).length);
    }

    /** Each form loads the current values, applies them on OK and shows them again when reopened. */
    @Test
    public void b_settingsFormsLoadApplyAndShowTheirValues() throws Exception {
        int[] rows = { 1, 2, 3, 6, 8 }; // general, lyric, reader, player display and search, base folders
        String[] forms = { "SettingsForm4", "SettingsForm5", "SettingsForm2", "SettingsForm3", "SettingsForm" };
        List<List<String>> applied = new ArrayList<List<String>>();
        for (int k = 0; k < rows.length; k++) {
            Form f = settings(rows[k]);
            assertEquals(forms[k], f.getClass().getSimpleName());
            List<String> loaded = values(f);
            // the search engine picks which layer groups the form shows
            changeAll(f, "Search engine");
            List<String> changed = values(f);
            assertFalse(changed.equals(loaded));
            command("OK");
            List<String> again = values(settings(rows[k]));
            assertEquals(forms[k], changed, again);
            applied.add(changed);
        }
        // where the code applies them
        assertFalse((Boolean) staticOf("MenuCanvas", "showIndex"));
        assertEquals(1, staticOf("TimeFormat", "timeZone"));
        assertEquals(7, get(reader, "leftMargin"));
        assertEquals(7, call(reader, "getScrollIntervalSeconds"));
        assertEquals(applied.get(1).get(0).equals("1"), get(player, "showSpectrum")); // the lyric form sets it last
        assertEquals(2, get(player, "autoSearchSource"));
        assertEquals("LRC", get(player, "lrcExt"));
        assertEquals("c/x/elsarex/lyrics/", call(midlet, "getLyricDir"));
        assertEquals("e/x/elsarex/skins/", call(midlet, "getSecondaryDir"));
    }

    /** SettingsForm3 with search engine 3: its field flags are boxes, so two set flags are both kept. */
    @Test
    public void ba_searchEngine3KeepsTwoFieldFlags() throws Exception {
        call(player, "setDefaultSearchType", 2);
        ((int[]) call(player, "getSearchTypeOptions"))[2] = (5 << 1) + 1; // title and album, extra 1
        settings(6);
        command("OK");
        assertEquals(11, ((int[]) call(player, "getSearchTypeOptions"))[2]);
    }

    /** SettingsForm: the folder picker fills a field, "Create folders" makes the folders; an empty base is kept. */
    @Test
    public void c_baseFoldersPickedAndMade() throws Exception {
        new File(root, "c/music").mkdirs();
        Form f = settings(8);
        ((TextField) f.get(0)).setString("");
        command("OK");
        assertEquals("elsarex/playlists/", call(midlet, "getLibraryDir"));

        f = settings(8);
        command("Browse Base folder");
        waitFor("TextInputBrowser");
        key(-5); // c/
        Thread.sleep(200);
        Displayable browser = display().getCurrent();
        int music = java.util.Arrays.asList((String[]) get(browser, "items")).indexOf("music/");
        for (int i = (Integer) get(browser, "selectedIndex"); i < music; i++)
            key(-2);
        key(-5);
        Thread.sleep(200);
        key(-6);
        key('1'); // Use this folder
        assertSame(f, waitFor("SettingsForm"));
        assertEquals("c/music/", ((TextField) f.get(0)).getString());
        command("OK");
        settings(8);
        command("Create folders");
        assertTrue(new File(root, "c/music/elsarex/playlists/default.pl").isFile());
        assertTrue(new File(root, "c/music/elsarex/skins").isDirectory());
        assertTrue(new File(root, "e/x/elsarex/lyrics").isDirectory());
    }

    @Test
    public void d_recordStoresListDeleteRefreshAndDeleteAll() throws Exception {
        call(midlet, "saveSettings");
        display().setCurrent((Displayable) player);
        menu(6, 7); // Display > Status
        Displayable form = waitFor("RecordStoreForm");
        String[] names = (String[]) get(form, "recordNames");
        String[] labels = (String[]) get(form, "items");
        int row = java.util.Arrays.asList(names).indexOf("LYQUERY");
        assertTrue(labels[row].startsWith("Search options("));
        assertTrue((String) get(form, "title"), ((String) get(form, "title")).matches("Used: .* Free: .*"));
        for (int i = 0; i < row; i++)
            key(-2);
        menu(1); // Delete
        assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("LYQUERY"));
        assertFalse(java.util.Arrays.asList((String[]) get(form, "recordNames")).contains("LYQUERY"));
        assertEquals(names.length - 1, ((String[]) get(form, "items")).length);

        RecordStore.openRecordStore("EXTRA", true).closeRecordStore();
        menu(3); // Refresh
        assertTrue(java.util.Arrays.asList((String[]) get(form, "recordNames")).contains("EXTRA"));
        menu(2); // Delete all
        assertNull(RecordStore.listRecordStores());
        assertNull(get(form, "recordNames"));
        key(-7);
        waitFor("LyricCanvas");
    }

    @Test
    public void e_systemInfoShowsMemoryAndDeviceAndUpdates() throws Exception {
        display().setCurrent((Displayable) player);
        menu(6, 6); // Display > System info
        Displayable info = waitFor("SystemInfoCanvas");
        String[] rows = (String[]) get(info, "items");
        assertTrue(rows[5], rows[5].startsWith("Memory: "));
        key(-6); // More
        rows = (String[]) get(info, "items");
        assertTrue(java.util.Arrays.asList(rows).contains("Screen width: " + ((Displayable) player).getWidth()));
        set(type("LangLoader"), "langString406", "Total:");
        waitUntil(2000, () -> ((String[]) get(info, "items"))[5].startsWith("Total: ")); // re-read every second
        set(type("LangLoader"), "langString406", "Memory:");
        key(-7);
        assertSame(player, waitFor("LyricCanvas"));
    }

    /** The web-address box as the reader's numbers list opens it to call a number. */
    @Test
    public void f_webAddressBoxPassesTheTypedAddress() throws Exception {
        write("e/tel.txt", "call 02188776655 now".getBytes("UTF-8"));
        menu(2); // the reader
        waitFor("ReaderCanvas");
        call(reader, "openFile", "e", "tel.txt");
        menu(6, 3); // Display > numbers
        waitFor("NumberListScreen");
        menu(1); // call
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) waitFor("UrlInputBox");
        assertEquals("tel:02188776655", box.getString());
        command("OK"); // platformRequest
        waitUntil(1000, () -> messages.toString().contains("tel:02188776655"));
        box.setString("");
        command("OK");
        assertEquals("Nothing entered", ((Alert) waitFor("Alert")).getString());
        display().setCurrent((Displayable) reader);
        menu(1); // back to the player
        waitFor("LyricCanvas");
    }

    /** Exit from the menu's prompt saves everything and quits; the next start shows the values again. */
    @Test
    public void z_exitSavesAllAndQuitsThenTheValuesAreKept() throws Exception {
        int[] rows = { 1, 2, 3, 6, 8 };
        List<List<String>> before = new ArrayList<List<String>>();
        for (int row : rows)
            before.add(values(settings(row)));
        display().setCurrent((Displayable) player);
        menu(8); // Exit: the prompt
        assertTrue((Boolean) get(player, "menuActive"));
        key(-7); // Back keeps running
        assertNotNull(staticOf("ElsaRex", "instance"));
        menu(8);
        key(-5); // Exit
        waitUntil(2000, () -> staticOf("ElsaRex", "instance") == null);

        start();
        player = pickLanguage();
        reader = get(midlet, "optionsScreen");
        for (int k = 0; k < rows.length; k++) {
            List<String> now = values(settings(rows[k]));
            if (k == 0) // the sleep timer starts off on each start
                now.set(4, before.get(0).get(4));
            assertEquals("row " + rows[k], before.get(k), now);
        }
        assertEquals("c/music/elsarex/lyrics/", call(midlet, "getLyricDir"));
    }
}
