/*
 * Static helpers for record-store persistence, image loading and scaling, and splitting or
 * wrapping strings to fit a Font's pixel width. The record-store methods open a store and close it
 * again before returning when no error occurs. The wrap methods return a Vector of line strings
 * and keep at most maxHeight / font height lines.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppUtils {

    /**
     * Returns the new record's ID, or -1 if opening or adding fails; the store is created if it
     * does not exist.
     */
    public static int appendRecord(String storeName, byte[] data) {
        
        int recordID = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            recordID = rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            
        } catch (RecordStoreException e) {
            recordID = -1;
            // rs is still null if openRecordStore itself failed, and closeStore skips it then.
            closeStore(rs);
        }
        return recordID;
    }

    /**
     * Closes a store that a failed read or write left open; null is ignored, and so is a store
     * that will not close.
     */
    public static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }
    
        /**
         * Reads record IDs 1 through getNumRecords() into slots indexed by ID minus one. Returns
         * null when the store is missing or has no records.
         */
        public static byte[][] readAllRecords(String storeName)
    {
        byte[][] out = null;
        RecordStore s;
        try
        {
            s = RecordStore.openRecordStore(storeName, false);
            int len = s.getNumRecords();

            if (len > 0)
            {
                out = new byte[len][];
                for (int i = 1; i < len + 1; i++)
                {
                    // A record with no data gives null from getRecord, and its slot is left null.
                    if (s.getRecord(i) != null)
                    {
                        out[i - 1] = s.getRecord(i);
                    }
                }
            }

            s.closeRecordStore();

        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }

        return out;
    }
    
    /**
     * Opening with create set to false makes a missing store fail into the catch instead of
     * creating it. The store is closed first because RMS refuses to delete a store that is still
     * open.
     */
    public static void deleteStore (String name) {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(name, false);

            rs.closeRecordStore();
           
            
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null instead of throwing when the resource cannot be read.
     */
    public static Image loadImage (String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {}
        return image;
    }

    /**
     * Splits at each separator and drops empty pieces, so repeated, leading or trailing separators
     * add nothing. Example with ",": ",a,,b" gives the pieces between indexes 0, 2 and 3, which
     * are "", "a" and "", then the tail "b", so the result is [a, b].
     */
    public static Vector splitString(String text, String separator)
    {
        Vector result = new Vector();
        String temp = null;

        int start = 0, last = -1;
        start = text.indexOf(separator);
        while (start != -1)
        {
            temp = text.substring(last + 1, start);
            if (temp.compareTo("") != 0)
            {
                result.addElement(temp);
            }
            last = start;
            start = text.indexOf(separator, last + 1);
        }
        if (last + 1 < text.length())
        {
            temp = text.substring(last + 1, text.length());
            if (temp.compareTo("") != 0)
            {
                result.addElement(temp);
            }
        }
        return result;
    }

    /**
     * Returns the shortest prefix whose width reaches width, or the whole text if none does, so
     * the result can be one character wider than width. Example with 5-pixel characters and width
     * 12: "ab" is 10, "abc" is 15, so "abc" is returned. Empty text gives "".
     */
    public static String truncateToWidth(String text, Font font, int width)
    {
        String s = "";
        int length = text.length();
        for (int i = 1; i <= length; i++)
        {
            s = text.substring(0, i);
            if (font.stringWidth(s) >= width)
            {
                break;
            }
        }

        return s;
    }

    /**
     * Each line is the longest slice narrower than width: length grows until the slice is at least
     * width, then one character is dropped. Example with 5-pixel characters, width 12 and
     * "abcdef": the lines are "ab", "cd", "ef". Empty text gives one empty line.
     */
    public static Vector wrapChars(String text, int width, int maxHeight, Font font)
    {
        Vector lines = new Vector();
        int start = 0;
        int length = 0;
        int totalLines = 0;

        for (;;)
        {
            while (font.stringWidth(text.substring(start, start + length)) < width)
            {
                // At the end of the text, length is bumped once more so that the minus one below
                // still keeps the last character.
                if (start + length == text.length())
                {
                    length++;
                    break;
                }
                length++;
            }

            lines.addElement(text.substring(start, start + length - 1));

            start = start + length - 1;
            totalLines++;
            length = 0;
            // maxHeight / font.getHeight() is how many lines fit. The line that goes past it is
            // removed again, so with a cap of 2 the example above returns [ab, cd].
            if (totalLines > maxHeight / font.getHeight())
            {
                lines.removeElementAt(lines.size() - 1);
                break;
            }

            if (start >= text.length())
            {
                break;
            }
        }

        return lines;
    }

    /**
     * Grows each line by runs of non-space characters; each space counts as a one-character step
     * and stays at the end of its line. When the slice exceeds width, the last run is removed and
     * starts the next line, unless it is the line's only run. The line cap and empty-text result
     * match wrapChars.
     */
    public static Vector wrapWords(String text, int width, int maxHeight, Font font)
    {
        Vector lines = new Vector();
        int strWidth = 0;
        int start = 0;
        int length = 0;
        int lineLength = 0;
        int totalLines = 0;

        for (;;)
        {
            // Example with 5-pixel characters, width 22 and "ab cd ef": the runs "ab", " " and
            // "cd" give 25 pixels, which is too wide. "cd" is taken back, so the first line is "ab
            // " and the next line starts at "cd".
            while (start + length < text.length())
            {
                strWidth = font.stringWidth(text.substring(start, start + length));
                if (strWidth > width)
                {
                    // A run wider than the whole line stays on it, so the text still shows.
                    if (length > lineLength)
                    {
                        length -= lineLength;
                    }
                    break;
                }

                lineLength = 0;
                while (text.charAt(start + length + lineLength) != ' ')
                {                    
                    lineLength++;
                    // At the end of the text the run is cut by one character, so the final run is
                    // added one character per pass.
                    if (start + length + lineLength == text.length())
                    {
                        lineLength--;
                        break;
                    }
                }

                // A space gives a run of length zero; counting it as one character keeps length
                // moving forward.
                if (lineLength == 0)
                {
                    lineLength++;
                }

                length += lineLength;
            }

            lines.addElement(text.substring(start, start + length));

            start += length;
            totalLines++;
            length = 0;
            if (totalLines > maxHeight / font.getHeight())
            {
                lines.removeElementAt(lines.size() - 1);
                break;
            }

            if (start >= text.length())
            {
                break;
            }
        }

        return lines;
    }

    /**
     * Nearest-neighbour resampling over row-major ARGB arrays: each output pixel copies source
     * column x*oldW/newW and row y*oldH/newH, rounded down. Example: shrinking a width of 4 to 2
     * takes source columns 0 and 2.
     */
    private static int[] scalePixels(int[] input, int oldW, int oldH, int newW, int newH)
    {
        int[] output = new int[newW * newH];

        for (int y = 0; y < newH; y++)
        {
            int yC = (y * oldH) / newH;
            for (int x = 0; x < newW; x++)
            {
                int xC = (x * oldW) / newW;
                output[(y * newW) + x] = input[(yC * oldW) + xC];
            }
        }

        return output;
    }
    
    /**
     * Copies the pixels out, resamples them to w by h and builds a new image that keeps alpha; the
     * source image is left as it is. createRGBImage rejects a zero or negative w or h.
     */
    public static Image scaleImage(Image img, int w, int h)
    {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        // resample the image 
        rgb = scalePixels(rgb, img.getWidth(), img.getHeight(), w, h);
        return Image.createRGBImage(rgb, w, h, true);
    }
    
}
