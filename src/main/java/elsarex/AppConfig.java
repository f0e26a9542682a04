/*
 * Reads a comma-separated list of integer key codes from the MIDlet's UsrKey application property
 * and writes them, in order, over the static defaults below. It then builds the number-key
 * character table and two groups of key codes from the resulting values. loadConfig must run
 * before keyChars, primaryKeys or secondaryKeys are read, because those arrays stay null until
 * then.
 */
package elsarex;

import javax.microedition.midlet.MIDlet;

/**
 * The key codes, which the JAD's UsrKey property may override.
 */
public final class AppConfig {
    
    /**
     * Default key codes: up, down, left, right, fire, left and right soft key, clear.
     */
    public static int upKey = -1;
    public static int downKey = -2;
    public static int leftKey = -3;
    public static int rightKey = -4;
    public static int fireKey = -5;
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int clearKey = -8;
    /**
     * These four codes have no public field. Callers reach them only through primaryKeys and
     * secondaryKeys.
     */
    private static int keyCode9 = -10;
    private static int keyCode10 = -13;
    private static int keyCode11 = -14;
    private static int keyCode12 = -39;

    /**
     * Characters of the twelve number-pad keys in keypad order, filled by loadConfig.
     */
    public static int[] keyChars;
    
    /**
     * Seven codes: up, down, left, right, fire, right soft key and keyCode9. leftSoftKey is in
     * neither group.
     */
    public static int[] primaryKeys;
    public static int[] secondaryKeys;

    public static void loadConfig(MIDlet midlet) {
        // the user's key codes
        String usrKey = midlet.getAppProperty("UsrKey");
        System.out.println("UsrKey = " + usrKey);
        
        if(usrKey != null)
        {
            // Token n goes to the nth slot in the switch order below. Tokens after the twelfth
            // reach the default branch and are ignored.
            int index = 0;
            while (usrKey.length() > 0) {
                String temp = "";
                
                // For "-1,-2", the token is "-1" and "-2" is left to parse next. A trailing comma
                // ends the loop with no empty token. A comma at position 0 is not taken as a
                // separator, so the whole remainder becomes one token.
                int i = usrKey.indexOf(',');
                if (i > 0) {
                    temp = usrKey.substring(0, i);
                    usrKey = usrKey.substring(i+1);
                } else {
                    temp = usrKey;
                    usrKey = "";
                }
                // A token that Integer.parseInt rejects, such as one with spaces, leaves keyValue
                // at 0. Its slot is then set to 0 instead of keeping its default.
                int keyValue = 0;
                try {
                    keyValue = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                
                switch(index)
                {
                case 0:
                    AppConfig.upKey = keyValue;
                    break;
                case 1:
                    AppConfig.downKey = keyValue;
                    break;
                case 2:
                    AppConfig.leftKey = keyValue;
                    break;
                case 3:
                    AppConfig.rightKey = keyValue;
                    break;
                case 4:
                    AppConfig.fireKey = keyValue;
                    break;
                case 5:
                    AppConfig.leftSoftKey = keyValue;
                    break;
                case 6:
                    AppConfig.rightSoftKey = keyValue;
                    break;
                case 7:
                    AppConfig.clearKey = keyValue;
                    break;
                case 8:
                    AppConfig.keyCode9 = keyValue;
                    break;
                case 9:
                    AppConfig.keyCode10 = keyValue;
                    break;
                case 10:
                    AppConfig.keyCode11 = keyValue;
                    break;
                case 11:
                    AppConfig.keyCode12 = keyValue;
                    break;
                default:
                    break;
                }
                index++;
            }
        }
        // the number keys' characters
        AppConfig.keyChars = new int[] {'1', '2', '3', '4', '5', '6',
                '7', '8', '9', '*', '0', '#'};
        // The group arrays take the field values as they are now, so later writes to the fields do
        // not reach them.
        AppConfig.primaryKeys = new int[] {upKey,    downKey,    leftKey,   rightKey,
                  fireKey, rightSoftKey,    keyCode9};
        AppConfig.secondaryKeys = new int[] {clearKey,    keyCode10,    keyCode11, keyCode12};
    }

    
}
