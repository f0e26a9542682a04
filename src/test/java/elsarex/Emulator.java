package elsarex;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet under MicroEmulator, as its launcher does: MIDlet class loader (resources load only through
 * it), memory record stores and a temporary file-system root with the roots c/ and e/. The MIDlet's classes belong to
 * that loader, so the tests reach its objects by reflection and drive it through the display's keys and commands.
 */
final class Emulator {
    static File root;
    static MIDlet midlet;

    /** Starts ElsaRex; the first start makes the file-system root. */
    static MIDlet start() throws Exception {
        if (root == null) {
            root = Files.createTempDirectory("elsarex-fs").toFile();
            new File(root, "c").mkdirs();
            new File(root, "e").mkdirs();
            Map<String, String> config = new HashMap<String, String>();
            config.put("fsRoot", root.getPath());
            new org.microemu.cldc.file.FileSystem().registerImplementation(config);
            Headless.main(new String[] { "--appclasspath", new File("target/classes").getAbsolutePath(),
                    "--propertiesjad", new File("target/elsarex.jad").getAbsolutePath(), "elsarex.ElsaRex" });
        } else {
            // a second start keeps the emulator and its record stores, as a phone does
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Picks the language on the chooser and returns the player it shows. */
    static Object pickLanguage() throws Exception {
        waitFor("PlayerScreen");
        key(-5);
        return waitFor("LyricCanvas");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the current screen is of the named class (simple name) and returns it. */
    static Displayable waitFor(String className) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = display().getCurrent();
            if (d != null && d.getClass().getSimpleName().equals(className))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("screen " + className + " not shown; current: " + display().getCurrent());
    }

    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(60);
    }

    /** Opens the current canvas's menu and picks the numbered rows, one per level (1-based). */
    static void menu(int... rows) throws Exception {
        key(-6);
        for (int r : rows)
            key('0' + r);
        Thread.sleep(100);
    }

    /** Waits up to ms milliseconds for the condition. */
    static void waitUntil(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !condition.call(); Thread.sleep(50))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + ms + " ms");
    }

    /** The numbered label of the MIDlet's language, LangLoader.langStringN. */
    static String lang(int n) throws Exception {
        return (String) staticOf("LangLoader", "langString" + n);
    }

    /** A MIDlet class (loaded by the MIDlet class loader), e.g. type("TextCodec"). */
    static Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass("elsarex." + name);
    }

    /** Writes a file under the phone's file-system root, making its folders. */
    static File write(String path, byte[] data) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(root, path).toPath());
    }

    static byte[] bytes(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** A silent 8 kHz mono 16-bit WAV song of the given length. */
    static File wav(String path, int seconds) throws Exception {
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(
                new java.io.ByteArrayInputStream(new byte[16000 * seconds]), format, 8000 * seconds),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
        return write(path, out.toByteArray());
    }

    /** Runs the command with the given label on the current screen. */
    static void command(String label) throws Exception {
        Displayable d = display().getCurrent();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(d))
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                Thread.sleep(60);
                return;
            }
        throw new AssertionError("no command " + label + " on " + d);
    }

    static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(target instanceof Class ? null : target);
                }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(target instanceof Class ? null : target, value);
                    return;
                }
        throw new NoSuchFieldException(name);
    }

    /** The static field of a MIDlet class, e.g. staticOf("LangLoader", "langString8"). */
    static Object staticOf(String className, String name) throws Exception {
        return get(midlet.getClass().getClassLoader().loadClass("elsarex." + className), name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive()
                    ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(types[i], 1), 0).getClass()
                    : types[i];
            if (args[i] != null && !t.isInstance(args[i]))
                return false;
        }
        return true;
    }
}
