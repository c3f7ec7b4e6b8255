package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Row that shows a label and, in a box, the typed text, which data holds as a String. Selecting
 * it opens the phone's text editor; its OK puts the text into data and returns to the canvas.
 */
public final class TextInputItem extends ListItem implements CommandListener
{
    public String label;
    public MainCanvas canvas;
    public Display display;
    private TextBox editor = null;
    private Command okCommand = new Command("OK", Command.OK, 1);

    // The box, relative to the row
    public int insetX, insetY, contentWidth, contentHeight;
    // The bottom right corner of the label, relative to the row
    public int labelX, labelY;
    // The text, relative to the box
    public int positionX, positionY;

    public TextInputItem(String label, MainCanvas canvas, Display display)
    {
        this.label = label;
        this.canvas = canvas;
        this.display = display;
        data = "";
    }

    public final void setContentSize(int w, int h)
    {
        contentWidth = w;
        contentHeight = h;
    }

    public final void setInset(int x, int y)
    {
        insetX = x;
        insetY = y;
    }

    public final void setLabelPosition(int x, int y)
    {
        labelX = x;
        labelY = y;
    }

    public final void setPosition(int x, int y)
    {
        positionX = x;
        positionY = y;
    }

    /**
     * The text is wrapped into as many lines as the box holds.
     */
    public final void paint(Graphics g, int x, int y, int width, boolean selected)
    {
        g.setFont(currentFont);
        g.setColor(0x000000);
        if (label != null)
        {
            g.drawString(label, x + labelX, y + labelY, Graphics.BOTTOM | Graphics.RIGHT);
        }

        int boxX = x + insetX;
        int boxY = y + insetY;
        g.setColor(selected ? 0x83B4D1 : 0x767F83);
        g.drawRect(boxX, boxY, contentWidth, contentHeight);

        g.setColor(0x000000);
        Vector lines = AppUtils.wrapChars((String) data, contentWidth - positionX, contentHeight - positionY, currentFont);
        for (int i = 0; i < lines.size(); i++)
        {
            g.drawString((String) lines.elementAt(i), boxX + positionX, boxY + positionY + i * currentFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Opens the text editor on the current text.
     */
    public final void activate()
    {
        editor = new TextBox(label, (String) data, 256, TextField.ANY);
        editor.addCommand(okCommand);
        editor.setCommandListener(this);
        display.setCurrent(editor);
    }

    public final void commandAction(Command c, Displayable d)
    {
        data = editor.getString();
        display.setCurrent(canvas);
    }
}
