/*
 * Shows a list screen of application and device details that refreshes itself about once a second
 * while visible. showNotify starts a background thread that calls refreshStats in a loop, and
 * hideNotify clears running so the loop ends. refreshStats rebuilds the line array, hands it to
 * the list with one icon per line and updates the softkeys. The left softkey toggles extendedInfo
 * between the basic lines and a longer set of display, platform and API details.
 */
package elsarex;

import javax.microedition.lcdui.Graphics;

public final class SystemInfoCanvas extends ListCanvas implements Runnable {
    private ElsaRex elsaRex;
    private boolean running;
    private String[] lines;
    /**
     * Always equals lines.length. showLines uses it to size the icon array.
     */
    private int lineCount;
    private boolean extendedInfo = false;

    public SystemInfoCanvas(ElsaRex app) {
        super(app);
        elsaRex = app;
        showTitle(LangLoader.langString327, 20);
        updateSoftkeys();
        setTitleShown(true);
        setFooterShown(true);
        // Starts false so the first showNotify launches the refresh thread.
        running = false;
    }

    private void updateSoftkeys() {
        // The left label shows which view the next toggle switches to. The right label carries the
        // current time, which refreshes with each update.
        setSoftkeys(extendedInfo ? LangLoader.langString423 : LangLoader.langString422, LangLoader.langString9, TimeFormat.currentTime());
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        // Clears the whole canvas to white before the list draws over it.
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }

    private void showLines() {
        int[] icons = new int[lineCount];
        
        for (int i = 0; i < lineCount; ++i) {
            // Every line gets the same icon.
            icons[i] = FileAccess.scaleToIcon(17);
        }
        // Passing the current selection back keeps the highlight in place across the once-a-second
        // refresh.
        setItems(lines, icons, getSelectedIndex());
    }

    /**
     * Falls back to langString420 when the application descriptor has no such key.
     */
    private String readProperty(String key) {
        String v = null;
        if ((v = elsaRex.getAppProperty(key)) == null)
            v = LangLoader.langString420;
        return v;
    }

    /**
     * Reports the file API by the first class that loads: the registry class before the other
     * vendor file class.
     */
    private static String detectFileApi() {
        String api = null;
        try {
            Class.forName(FileAccess.registryClass);
            api = "JSR75";
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(FileAccess.siemensFileClass);
                api = "SiemensAPI";
            } catch (ClassNotFoundException ee) {
                api = LangLoader.langString421;
            }
        }
        return api;
    }

    /**
     * Tries the DeviceControl class before the Light class.
     */
    private static String detectPhoneApi()
    {
        String api=null;
        try{
            Class.forName(DeviceLight.nokiaControlClass);
            api="Nokia";
        }catch (ClassNotFoundException ex1){
            try{
                Class.forName(DeviceLight.siemensLightClass);
                api="Siemens";
            }catch (ClassNotFoundException ex){
                api=LangLoader.langString421;
            }
        }
        return api;
    }

    /**
     * Synchronized because both the refresh thread and handleAction call it, so two rebuilds of
     * lines and lineCount cannot interleave.
     */
    private synchronized void refreshStats() {
        // Collecting first makes the free figure reflect memory after garbage is reclaimed.
        System.gc();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long used = total - free;

        // The percentages use whole-number division. For example, total 2000000 and used 500000
        // give 500000*100/2000000 = 25%.
        String[] baseLines = new String[]{LangLoader.langString401 + " " + MenuController.captionOne,
                                           LangLoader.langString402 + " " + MenuController.captionTwo,
                                           LangLoader.langString403 + " " + MenuController.captionThree,
                                           LangLoader.langString404 + " " + readProperty("MIDlet-Version"),
                                           LangLoader.langString405 + " " + readProperty("MobilePhone"),
                                           LangLoader.langString406 + " " + FileAccess.formatSize(total),
                                           LangLoader.langString407 + " " + FileAccess.formatSize(used) + " [" + used * 100L / total + "%]",
                                           LangLoader.langString408 + " " + FileAccess.formatSize(free) + " [" + free * 100L / total + "%]"};
        if (extendedInfo) {
            String[] additional = new String[]{LangLoader.langString409 + " " + elsaRex.colorInfo(),
                                               LangLoader.langString410 + " " + elsaRex.colorCountInfo(),
                                               LangLoader.langString411 + " " + elsaRex.alphaLevelsInfo(),
                                               LangLoader.langString412 + " " + elsaRex.widthInfo(),
                                               LangLoader.langString413 + " " + elsaRex.heightInfo(),
                                               LangLoader.langString414 + " " + elsaRex.pointerInfo(),
                                               LangLoader.langString415 + " " + (System.getProperty("microedition.platform") != null 
                                                ? System.getProperty("microedition.platform") : LangLoader.langString420),
                                               LangLoader.langString416 + " " + (System.getProperty("microedition.media.version") != null 
                                                ? System.getProperty("microedition.media.version") : LangLoader.langString421),
                                               LangLoader.langString417+" "+detectFileApi(),
                                               LangLoader.langString418+" "+detectPhoneApi(),
                                               LangLoader.langString419+" "+(System.getProperty("phone.imei")!=null ? 
                                                       System.getProperty("phone.imei") : 
                                                       (System.getProperty("com.siemens.IMEI")!=null?
                                                           System.getProperty("com.siemens.IMEI"): 
                                                           (System.getProperty("IMEI")!=null?System.getProperty("IMEI"):LangLoader.langString420)
                                                           )
                                               )};
            // Basic lines come first and extended lines follow, so the eight basic entries keep
            // their positions in both views.
            String[] both = new String[baseLines.length + additional.length];
            System.arraycopy(baseLines, 0, both, 0, baseLines.length);
            System.arraycopy(additional, 0, both, baseLines.length, additional.length);
            lines = both;
            lineCount = lines.length;
        } else {
            lines = baseLines;
            lineCount = lines.length;
        }

        // lines and lineCount must be set before showLines, which reads both.
        setTitle(LangLoader.langString327);
        showLines();
        updateSoftkeys();
        repaint();
    }

    public final void showNotify() {
        super.showNotify();
        // Only one thread is started while running stays true.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public final void hideNotify() {
        super.hideNotify();
        // The loop notices this only after its current sleep ends, so one more refresh can run.
        running = false;
    }

    public final void run() {
        while (running) {
            try {
                refreshStats();
                // The pause of 980 ms gives roughly one refresh per second, including the time
                // refreshStats itself takes.
                Thread.sleep(980L);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void handleAction(MenuModel menuModel, int command, int mode) {
        // Command -1 switches views and rebuilds at once rather than waiting for the next tick.
        // Command -3 returns to the main screen.
        if (command == -1) {
            extendedInfo = !extendedInfo;
            refreshStats();
        } else if (command == -3) {
            elsaRex.showMainScreen();
        }
    }

    protected final void onKeyRepeat(int repeat) {
        // Repeated key events go to the inherited keyPressed handler.
        super.keyPressed(repeat);
    }
}
