package com.wellarel.fastdraw.util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Wraps text into lines for a given font and Bounding box.  The
 * resulting lines can be justified to the left or right of the
 * bounding box (LEFT_JUSTIFY or RIGHT_JUSTIFY), or centered within
 * the bounding box (CENTER_JUSTIFY).
 *
 * To use, create the WordWrap object with the string, box and justification as
 * needed and call the draw() method to draw it onto the given Graphics context.
 *
 * setText and setBounds drop the cached lines; call the invalidate() method
 * to force a recomputation of the lines.
 */
public class WordWrap
{

    public static final int LEFT_JUSTIFY = 1;
    public static final int CENTER_JUSTIFY = 2;
    public static final int RIGHT_JUSTIFY = 3;

    private String text;
    private int justification;
    private Rectangle2D.Float bounds;

    /** Constructs a WordWrap using left justification and a 100-pixel wide bounding box */
    public WordWrap(String text)
    {
        this(text, new Rectangle2D.Float(0, 0, 100, 0), LEFT_JUSTIFY);
    }

    public WordWrap(String text, int justification)
    {
        this(text, new Rectangle2D.Float(0, 0, 100, 0), justification);
    }

    public WordWrap(String text, Rectangle2D.Float bounds)
    {
        this(text, bounds, LEFT_JUSTIFY);
    }

    public WordWrap(String text, Rectangle2D.Float bounds, int justification)
    {
        setText(text);
        setBounds(bounds);
        setJustification(justification);
    }

    /** Returns the text to be wrapped */
    public String getText() {
        return text;
    }

    /** Sets the text to be wrapped */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Returns the int representing justification of the text lines within the bounding box (LEFT_JUSTIFY, RIGHT_JUSTIFY, CENTER_JUSTIFY) */
    public int getJustification() {
        return justification;
    }

    /** Sets the int representing justification of the text lines within the bounding box (LEFT_JUSTIFY, RIGHT_JUSTIFY, CENTER_JUSTIFY) */
    public void setJustification(int justification)
    {
        switch (justification) {
            case WordWrap.LEFT_JUSTIFY:
            case WordWrap.RIGHT_JUSTIFY:
            case WordWrap.CENTER_JUSTIFY:
                this.justification = justification;
                break;
            default:
                throw new IllegalArgumentException("Justification must be left, right or center");
        }
    }

    /** Returns the bounding box into which to fit the text */
    public Rectangle2D.Float getBounds() {
        return bounds;
    }

    /**
     * Sets the bounding box into which to fit the text.
     * The height attribute of this bounding box is ignored since
     * the height depends on the number of lines required to wrap the text.
     * The actual height is calculated and returned by getHeight()
     */
    public void setBounds(Rectangle2D.Float bounds) {
        this.bounds = bounds;
        invalidate();
    }

    /*** cached list of text lines */
    ArrayList<String> lines = null;

    /** Invalidates the internal cache of lines */
    public void invalidate() {
        lines = null;
    }

    /**  Draws the wrapped text into the given Graphics2D context */
    public void draw(Graphics2D g)
    {
        // With null text nothing is drawn and the bounds height is not changed.
        if(text == null) return;
        if(lines == null) computeLines(g.getFont());

        // Lines move down by the full max character height, the same height getHeight uses.
        float lineHeight = (float) g.getFont().getMaxCharBounds(frc).getHeight();
        float y = bounds.y + g.getFontMetrics().getMaxAscent();
        switch(justification)
        {
            case LEFT_JUSTIFY:
                for(String line : lines)
                {
                    g.drawString(line, bounds.x, y);
                    y += lineHeight;
                }
                break;
            case CENTER_JUSTIFY:
                for(String line : lines)
                {
                    // Widths are measured with the fractional metrics render context, not the
                    // context of g, so centered and right aligned lines can be off by a pixel.
                    int width = (int) stringWidth(g.getFont(), line);
                    g.drawString(line, bounds.x + (bounds.width - width) / 2f, y);
                    y += lineHeight;
                }
                break;
            case RIGHT_JUSTIFY:
                for(String line : lines)
                {
                    int width = (int) stringWidth(g.getFont(), line);
                    g.drawString(line, bounds.x + bounds.width - width, y);
                    y += lineHeight;
                }
                break;
        }
    }

    /** Returns the computed height of the text given the current font and bounding box width. */
    public float getHeight(Font font)
    {
        if(text == null) return 0;
        if(lines == null) computeLines(font);
        // computeLines writes the height into the bounds object, so the caller's rectangle is
        // changed; the cached lines are reused until invalidate, even if a different font is
        // passed.
        return bounds.height;
    }

    /** Returns the last Y-coordinate of the bottom of the drawn text */
    public float getBottom(Font font)
    {
        getHeight(font); // lazy compute y-position
        return bounds.y + bounds.height;
    }

    /** character buffer used to compute the string widths
     * (large enough for the smaller fonts, but resizeable if needed) */
    private static char[] charbuf = new char[100];

    /** font render context used to compute the string widths (antialiased, fractional metrics) */
    public static final FontRenderContext frc = new FontRenderContext( null, true, true );

    /** computes the length of the given text for the given font (in pixels) */
    private double stringWidth( Font font, String text)
    {
        return stringWidth( font, text, 0, text.length() );
    }

    /** computes the length of the given substring for the given font (in pixels) */
    private double stringWidth( Font font, String text, int start, int end )
    {
        int len = end - start;
        // The buffer is static and shared without locking, so width measuring is not safe from
        // several threads at once.
        if (len > charbuf.length)
        {   // grow the buffer if necessary
            // Doubling leaves room so that a run a little longer does not force another resize;
            // for example a run of 150 characters gives a buffer of 300.
            charbuf = new char[len * 2];
        }
        // copy given text into character buffer for bounds computation
        text.getChars( start, end, charbuf, 0);

        // get the bounds of the glyphs for the given font
        Rectangle2D bounds = font.getStringBounds(charbuf, 0, len, frc);

        // return the width (in pixels) of the bounds for the given char data
        return bounds.getWidth();
    }


    @SuppressWarnings("empty-statement")
    private void computeLines(Font font)
    {
        lines = new ArrayList<String>();

        int start = 0, end = 0;

        try //lets eat any errors
        {
            //get indices of start and end of words
            while (++end < text.length())
            {
                char c = text.charAt(end);
                if (Character.isWhitespace(c))
                {
                    double strWidth = stringWidth(font, text, start, end);
                    if (strWidth > bounds.width)
                    {
                        // the String that we have so far is too long
                        int tempEnd = end; // back up end to last whitespace
                        // Backs up to the last whitespace before the break, so the word that
                        // overflowed starts the next line.
                        while (tempEnd > start && !Character.isWhitespace(text.charAt( --tempEnd)))
                        {
                        }
                        
                        // we've reached either a white space or the beginning of the text
                        if (tempEnd > start) 
                        {
                            end = tempEnd;
                        }
                        lines.add(text.substring(start, end).trim());//add the line
                        // Skips the whitespace character at end; if a second whitespace follows,
                        // trim removes it from the next line.
                        start = end + 1; // start looking after this whitespace
                        end = start; //goto start of next block of text
                        continue;
                    }
                    //case where we actually have a string between two new lines characters
                    if (c == '\n') //if the caracter we just stopped means we are at the end of a line
                    {
                        lines.add(text.substring(start, end).trim());//add the line
                        start = end + 1; // start looking after this whitespace
                        end = start; //goto start of next block of text
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try //lets eat again any errors
        {
            // The loop leaves end at text.length(), so the decrement drops the last character from
            // this measure; with empty text end becomes -1 and the exception is caught.
            double strWidth = stringWidth(font, text, start, --end); // width of the last block of text
            if (strWidth > bounds.width) // end of the string
            {
                //get to the end of the previous word and add it
                int tempEnd = end; // back up end to last whitespace
                // Unlike the loop above, this search is bounded by 0 and not by start, so it can
                // go back past the start of the current line.
                while (tempEnd > 0 && !Character.isWhitespace(text.charAt( --tempEnd)))
                {
                }

                // we've reached either a white space or the beginning of the text
                if (tempEnd > 0) 
                {
                    end = tempEnd;
                }
                lines.add(text.substring(start, end).trim());//add the line
                start = end + 1; // start looking after this whitespace
                end = start; //goto start of next block of text
            } //else the string paste it as is
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        //get the remaining String and add it to the to the list
        String remainingText = text.substring(start).trim();
        if (remainingText.length() > 0)
        {
            lines.add(remainingText);
        }
        // set the height of the frame
        bounds.height = lines.size() * (float) font.getMaxCharBounds(frc).getHeight();
    }

    /**
     * Not called anywhere in this class.
     */
    private void computeLines2(Font font)
    {
        final double spaceWidth = stringWidth(font, " ");
        lines = new ArrayList<String>();

        int linestart = 0;
        int wordend = 0;
        int totallength = text.length();
        double linewidth = bounds.width;

        for (int cursor = 0; cursor < totallength; cursor++)
        {
            char c = text.charAt(cursor);
            switch (c)
            {
                case ' ':
                case '\t':
                {
                    linewidth -= spaceWidth;
                    break; }
                case '\r':
                {
                    break;
                }
                case '\n':
                {
                    lines.add(text.substring(linestart, cursor));
                    linestart = cursor + 1;
                    linewidth = bounds.width;
                    break;
                }
                default:
                    {
                    // Locate end of word; running past the end of the text stops the scan
                    wordend = cursor;
                    try
                    {
                        // The scan ends through an index exception when the word is the last one
                        // in the text.
                        for (; !Character.isWhitespace(text.charAt(wordend + 1)); wordend++)
                        {
                        }
                    } catch (StringIndexOutOfBoundsException e)
                    {
                    }

                        double wordwidth = stringWidth(font, text, cursor, wordend);
                        if (wordwidth < linewidth)
                        {
                            linewidth -= wordwidth + spaceWidth;
                        } else {
                            lines.add(text.substring(linestart, cursor));
                            linestart = cursor;
                            linewidth = bounds.width - wordwidth;
                        }
                        cursor = wordend;
                        break;
                    }
            }
        }
        if (linestart < totallength)
        {
            String s = text.substring(linestart).trim();
            if (s.length() > 0)
            {
                lines.add(s);
            }
        }
        bounds.height = lines.size() * (float) font.getMaxCharBounds(frc).getHeight();
    }

    public void test(Graphics2D g2d)
    {
        // The sample text starts and ends with spaces, and its double newlines test empty lines.
        String s = " Obama focused on the three priorities of the budget he will present to Congress later this week: energy, health care and education.\n\nThe president said he sees his budget as a \"vision for America -- as a blueprint for our future,\" but not something that will solve every problem or address every issue.\n\nObama said his administration already has identified $2 trillion in government spending cuts that can be made over the next decade.\n\nObama said he would cut spending considered wasteful, and invest in programs that will help the economy recover.\n\nThe president touted the $787 billion stimulus plan he signed into law last week, saying it will invest in areas critical to the country's economic recovery. ";

        WordWrap ww = new WordWrap(s, new Rectangle2D.Float(0, 0, 300, 0), LEFT_JUSTIFY);
        // Invalidating each round forces a full recompute, so every pass times the complete
        // wrapping.
        for (int i = 0; i < 5; i++)
        {
            long time = System.currentTimeMillis();
            ww.invalidate();
            ww.getHeight(g2d.getFont());
            System.out.println("1 in " + (System.currentTimeMillis() - time) + " ms; font= " + g2d.getFont() + "; device=" + g2d.getDeviceConfiguration().getDevice());
        }
    }
}
