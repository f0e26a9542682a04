/*
 * Reports no default path or name and reports the feature as neither available nor enabled; both
 * checks call FileAccess.getMediaType(null) and discard its result.
 */
package elsarex;

public final class Defaults {
    private static String defaultPath = null;
    private static String defaultName = null;

    public static String getDefaultPath() {
        return null;
    }

    public static String getDefaultName() {
        return null;
    }

    public static boolean checkAvailable() {
        FileAccess.getMediaType(null);
        return false;
    }

    public static boolean checkEnabled() {
        FileAccess.getMediaType(null);
        return false;
    }
}
