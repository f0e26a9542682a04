package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base class for canvases whose screen can be rotated
public abstract class RotatableCanvas extends OptionScreen {

    // Off-screen buffer (used for rotation drawing)
    private Image buffer;
    
    // Rotation transform: 0 = No rotation, 3 = 180 degrees, 5 = 90 degrees, 6 = 270 degrees
    private int orientation;

    // Draws to the buffer first, then copies it rotated onto the screen
    protected void paint(Graphics dg) {
        // setBuffer must be called before the first paint. The subclass paints into this buffer,
        // not onto the screen.
        Image image = buffer;
        Graphics graphics = image.getGraphics();

        super.paint(graphics);

        // draw the buffer to the screen with the rotation applied
        // orientation is the drawRegion transform (0 none, 3 180°, 5 90°, 6 270°), and anchor 0 is
        // treated as TOP|LEFT. The region is the logical width×height, which setOrientation swaps
        // for 5 and 6, so the buffer must be at least that size.
        dg.drawRegion(image, 0, 0, width, height, orientation, 0, 0, 0);
    }
    
    // Method to repeat key event calls
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    // Key presses, remapped for the rotation
    protected void keyPressed(int keyCode) {
        // Keys are remapped before the superclass sees them, so handlers work in logical
        // directions.
        keyCode = mapKey(keyCode);
        super.keyPressed(keyCode);
    }

    // Maps a direction key according to the screen rotation
    public final int mapKey(int keyCode) {
        int key = keyCode;
        // Orientation 0 maps each key to itself. With 5, keyCode4 becomes keyCode1. Other keys,
        // and orientations 1, 2 and 4, pass through unchanged.
        if ((key == AppConfig.keyCode1 && orientation == 0) || 
                (key == AppConfig.keyCode4 && orientation == 5) || 
                (key == AppConfig.keyCode2 && orientation == 3) || 
                (key == AppConfig.keyCode3 && orientation == 6))
            key = AppConfig.keyCode1;
        
        else if ((key == AppConfig.keyCode2 && orientation == 0) || 
                (key == AppConfig.keyCode3 && orientation == 5) || 
                (key == AppConfig.keyCode1 && orientation == 3) || 
                (key == AppConfig.keyCode4 && orientation == 6))
            key = AppConfig.keyCode2;
        
        else if ((key == AppConfig.keyCode3 && orientation == 0) || 
                (key == AppConfig.keyCode1 && orientation == 5) || 
                (key == AppConfig.keyCode4 && orientation == 3) || 
                (key == AppConfig.keyCode2 && orientation == 6))
            key = AppConfig.keyCode3;
        
        else if ((key == AppConfig.keyCode4 && orientation == 0) || 
                (key == AppConfig.keyCode2 && orientation == 5) || 
                (key == AppConfig.keyCode3 && orientation == 3) || 
                (key == AppConfig.keyCode1 && orientation == 6))
            key = AppConfig.keyCode4;
        
        return key;
    }
    
    public final void setBuffer(Image image) {
        buffer = image;
    }

    public final void setOrientation(int orient) {
        orientation = orient;
        // Adjust the size value based on the direction.
        switch(orientation) {
            case 0:
            case 3:
                // getWidth and getHeight give the physical canvas size. At 90 and 270 degrees they
                // are swapped to get the logical size.
                super.setSize(getWidth(), getHeight());
                return;
            case 5:
            case 6:
                super.setSize(getHeight(), getWidth());
                return;
            case 1:
            case 2:
            case 4:
            default:
                // These orientation values are stored without a size change.
                return;
        }
    }
}
