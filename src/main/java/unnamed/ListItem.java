/*
 * A base row for the app's lists. It holds a row's size, an id, an untyped data payload and a set
 * of system fonts that are looked up once per row. Drawing and activation are left to subclasses,
 * which override the empty paint and activate methods.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base row for the lists. height stays -1 and itemId stays -1 until a caller sets them.
 * Subclasses do their own drawing in paint.
 */
public class ListItem 
{        
    /**
     * Defaults to 0. The panel builders set it to the list's content width before the row is
     * added.
     */
    public int width;
    public int height = -1;
    public int itemId = -1;
    
    /**
     * These two fonts are set by field initializers, so they already exist when the constructor
     * body runs and subclasses can switch currentFont to them.
     */
    public Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Font smallBoldFont;
    public Font smallFont;
    public Font largeBoldFont;
    public Font monospaceBoldFont;
    public Font monospaceLargeFont;
    public Font proportionalBoldFont;
    public Font proportionalSmallBoldFont;
    
    /**
     * An untyped payload that callers attach to a row, such as a friend id string or the text of
     * an input field. The constructor sets it to null.
     */
    public Object data;
    
    public Font currentFont;
    
    public ListItem()
    {                                
        // Requests the system fonts; only some of them are kept
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        monospaceBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        // This field holds the monospace, bold, large font. It is also the font the constructor
        // makes current.
        largeBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        monospaceLargeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        proportionalBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        proportionalSmallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        data = null;        
        // The default drawing font. Builders often replace it with boldFont, smallFont or a font
        // they pass in.
        currentFont = largeBoldFont;
    }            
    
    /**
     * Draws nothing here. x and y are the row's top-left corner, and selected tells the row to
     * draw its highlighted form, as the popup rows in the screen builder do.
     */
    public void paint(Graphics g, int x, int y, int width, boolean selected)
    {    
    }

    /**
     * An empty hook that subclasses override to react when their row is chosen.
     */
    public void activate()
    {        
    }
    
}
