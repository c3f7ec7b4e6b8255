/*
 * An animated busy indicator drawn in the top-right corner of the canvas. show starts a background
 * thread that raises frame and asks the canvas to repaint every 300 ms. paint draws the phone icon
 * with zero to three "(" marks to its left and statusText right-aligned below it. hide stops the
 * loop by clearing the thread reference. The widget's primary label passes its command to the
 * owning scene's router.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget implements Runnable
{
    public Image phoneIcon = AppUtils.loadImage("/res/phone.png");
    
    /**
     * This is the starting canvas only. paint replaces it with the owner scene's canvas on every
     * draw, while run keeps using whichever canvas was last stored here.
     */
    public MainCanvas canvas = ScrapScreens.getMainCanvas();
    
    /**
     * frame only increases. paint uses frame % 4, so the number of marks cycles through 0, 1, 2
     * and 3.
     */
    public int frame = 1;
    
    public Thread animationThread = null;
    
    public String statusText = "";
    
    public final void show()
    {
        // This guard keeps a second show call from starting another animation thread while one is
        // running.
        if (animationThread == null)
        {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }
    
    /**
     * Handles the key actions of this widget
     */
    public final void onKey(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
            if(this.primaryLabel != null)
            {                
                // Passes the primary label's command (Cancel) to the router.
                this.owner.router.handleAction(this.primaryLabel.command);
            }
            break;
            
        default:
            break;
        }
    }    
    
    public final void hide()
    {
        if (animationThread != null)
        {
            // Clearing the reference stops run: after its current sleep the loop sees that it no
            // longer owns animationThread and returns.
            animationThread = null;
        }
    }
    
    public final void run()
    {
        Thread me = Thread.currentThread();
        // The loop runs only while this thread is the stored one, so a hide and then a show leaves
        // just the new thread animating.
        while (me == animationThread)
        {            
            frame++;                                                         
            
            canvas.refresh();
            
            try
            {
                Thread.sleep(300);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }            
        }
    }    
    
    public final String getTitle()
    {
        return "ProgressBar";
    }    
    
    public final void paint(Graphics g)
    {        
        // animation area               
        canvas = this.owner.canvas;
                
        // x places the icon flush with the right edge, so w equals the icon's width and h is one
        // pixel taller than the icon.
        int x = canvas.getWidth() - phoneIcon.getWidth();
        int w = canvas.getWidth() - x;
        int h = (phoneIcon.getHeight() + 1);        
        
        int dotWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("(");
        
        g.setColor(canvas.headerColor);
        g.fillRect(x, 1, w, h);        
        g.drawImage(phoneIcon, x, 1, Graphics.TOP | Graphics.LEFT);
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        
        // For example, frame 6 gives 6 % 4 = 2 marks, drawn at x - dotWidth and x - 2 * dotWidth,
        // growing leftward from the icon.
        for(int i = 0; i < frame % 4; i++)
        {
            g.drawString("(", x - (dotWidth * (i + 1)), 1, Graphics.TOP | Graphics.LEFT);            
        }                
        int y = 1 + h;
        int labelWidth = g.getFont().stringWidth(statusText);
        // The status line starts just under the icon area and is right-aligned by subtracting its
        // width from the canvas width.
        g.drawString(statusText, canvas.getWidth() - labelWidth, y, Graphics.TOP | Graphics.LEFT);
    }
        
}
