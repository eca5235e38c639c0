/*
 * Static drawing helpers for a 240-pixel-wide MIDP screen. They draw text line by line or wrapped
 * to a fixed width, text with a one-pixel outline, and bitmap-font numbers, and they fill areas
 * with a solid color. They also compute integer sine and cosine from a quarter-wave table.
 * wrapText draws each line through drawOutlinedText, and cosine is sine shifted by 90 degrees. The
 * only shared state is the time-seeded Random and a lazily created pixel buffer that
 * fillScreenRows reuses.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RenderUtil {
    private static Random random = new Random();
    
    static {
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * Holds 4800 pixels, which is 20 rows of 240; it is created on the first fill and refilled
     * with the requested color on every call.
     */
    private static int[] scratchBuffer;
    
    // Draws lines separated by "\r\n", skipping the first lineOffset lines
    public static boolean drawTextLines(Graphics g, String text, int lineOffset, int maxLines, int x, int y, int lineHeight, int anchor) {
        int pos = 0;
        int nextNewline = 0;
        while(true) {
            nextNewline = text.indexOf('\r', pos);

            // Lines before lineOffset are only stepped over, so they do not count against
            // maxLines.
            if (--lineOffset < 0) {
                if (nextNewline == -1) {
                    // Anchor 20 is TOP|LEFT in MIDP Graphics.
                    g.drawString(text.substring(pos), x, y, 20);                    
                } else {
                    g.drawString(text.substring(pos, nextNewline), x, y, 20);
                }
                maxLines--;
                y += lineHeight;
            }
            
            // Adding 2 steps past the "\r\n" pair; after the last line this gives 1, but the loop
            // ends right after.
            pos = nextNewline + 2;
            
            if (nextNewline < 0 || maxLines <= 0) {
                break;
            }
        }
        
        // True when the final line was reached, and false when maxLines ran out with text still
        // left.
        return nextNewline < 0;
    }
    
    // Wraps text to a fixed width and draws the lines after the first lineOffset ones
    public static boolean wrapText(Graphics g, String text, int lineOffset, int maxLines, int x, int y, int f, int lineHeight, boolean outline, int outlineColor, int fillColor) {
        int lineStart = 0;
        int lineEnd = 0;
        int line = 0;
        int len = text.length();
        
        while(lineEnd < len && maxLines > 0) {
            lineStart = lineEnd;
            
            // Grows the line one character at a time until the text width plus a 24-pixel margin
            // reaches 214, then backs off one character, so each drawn line stays under 190 pixels
            // wide.
            for (lineEnd = lineStart + 1; lineEnd < len; lineEnd++) {
                int width = g.getFont().substringWidth(text, lineStart, lineEnd - lineStart) + 24;
                if (width >= 214) {
                    lineEnd--;
                    break;
                }
            }
            
            // The inner loop never measures the full remaining text, so the last line is checked
            // once more and shortened by one character if it is too wide.
            if (lineEnd == len && g.getFont().substringWidth(text, lineStart, lineEnd - lineStart) + 24 >= 214) {
                lineEnd--;
            }
            
            line++;
            if (line > lineOffset) {
                drawOutlinedText(g, text.substring(lineStart, lineEnd), 24, y, 20, outlineColor, 22607);
                y += lineHeight;
                maxLines--;
            }
        }
        
        // True only when the whole text has been laid out.
        return lineEnd >= len;
    }
               
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int alignment, int outlineColor, int fillColor) {
        // The outline color is drawn at the eight neighbouring offsets first, so the fill drawn
        // last at (x, y) sits on top.
        g.setColor(outlineColor);
        g.drawString(text, x, y-1, alignment);
        g.drawString(text, x-1, y-1, alignment);
        g.drawString(text, x-1, y, alignment);
        g.drawString(text, x-1, y+1, alignment);
        g.drawString(text, x, y+1, alignment);
        g.drawString(text, x+1, y+1, alignment);
        g.drawString(text, x+1, y, alignment);
        g.drawString(text, x+1, y-1, alignment);
        g.setColor(fillColor);
        g.drawString(text, x, y, alignment);
    }
    
    public static int drawNumberRight(Graphics g, Sprite font, int frame, int x, int y, int num, boolean unused) {
        int value = num;
        // Negative numbers are drawn as 0.
        if (value < 0) {
            value = 0;
        }
        
        // Digits are drawn from the least significant one, moving x left by each digit's width, so
        // x is the right edge and the returned x is the left edge. At most 10 digits are drawn,
        // which is enough for any int, and 0 draws a single digit.
        for(int i = 0; i < 10; i++) {
            int dig = value % 10;
            value /= 10;
            x -= font.getPartWidth(frame + dig);
            font.drawFrame(g, x, y, frame + dig, 0);
            if (value == 0) {
                break;
            }
        }
        
        return x;
    }
    
    public static int drawNumberCentered(Graphics g, Sprite font, int frame, int x, int y, int num) {
        int len = 0;
        int start = 0;
        long divisor;
        int value = num;
        if (value < 0) {
            value = 0;
        }
        
        // Count the digits
        int remaining = value;
        // For 345, remaining goes 34, 3, 0, which gives len 2 (the digit count minus one) and
        // divisor 1000, cut to 100 below.
        divisor = 1;
        for(int digits = 0; digits < 10; digits++) {
            remaining /= 10;
            divisor *= 10;
            
            if (remaining == 0) {
                len = digits;
                break;
            }
        }
        
        divisor /= 10;
        // Draws the most significant digit first at x and moves right; frames 40 to 49 hold the
        // digits, and the returned x is just past the last digit.
        for(; start <= len; start++) {
            int digit = (int) (value / divisor);
            value = (int) (value % divisor);
            divisor /= 10;
            font.drawFrame(g, x, y, digit + 40, 0);
            x += font.getPartWidth(digit + 40);
        }
        
        return x;
    }
    
    public static void fillScreenRows(Graphics g, int x, int y, int width, int height, int color) {
        if (scratchBuffer == null) {
            scratchBuffer = new int[4800];
        }
        
        for(int i = 0; i < 4800; i++) {
            scratchBuffer[i] = color;
        }
        
        // 4800 / 240 gives strips of 20 rows, so a height of 50 is drawn as 20, 20 and a trimmed
        // 10.
        int rows = scratchBuffer.length / 240;
        // The clip spans the full 240-pixel width starting at y and stays set after return.
        g.setClip(0, y, 240, height);
        
        for(int row = y; row < y + height; row += rows) {
            if (row + rows > y + height) {
                rows = y + height - row;
            }
            
            g.drawRGB(scratchBuffer, 0, 240, 0, row, 240, rows, true);
        }
    }
    
    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        // The clip stays set to this rectangle after return.
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
    
    public static int randomJitter(int in, int seed) {
        int rnd = random.nextInt();
        // Since % keeps the sign of rnd, the result is 5 when rnd is odd and positive, -4 when it
        // is even, and -5 when it is odd and negative.
        if (rnd % 2 > 0) {
            return (rnd % 2) + 4;
        } else {
            return (rnd % 2) - 4;
        }
    }
    
    public static final int sine(int theta) {
        int t = theta % 360;
        // Java's % keeps the sign of its left operand, so -30 is turned into 330 here.
        if (t < 0) {
            t += 360;
        }
        // Folds each quadrant onto the 0 to 90 degree table, where 90 degrees maps to 1024;
        // sine(210) gives -sineTable[30], which is -511.
        if(t <= 90) {
            return sineTable[t];
        } else if (t <= 180) {
            return sineTable[180 - t];
        } else if (t <= 270) {
            return -sineTable[t - 180];
        } else {
            return -sineTable[360 - t]; 
        }
    }

    public static final int cosine(int theta) {
        return sine(theta + 90);
    }

    
    //
    // hardcoded sine table as fixed-point
    // 
    private static final int[] sineTable = { 
          0,   17,   35,   53,   71,   89,  107,  124,
        142,  160,  177,  195,  212,  230,  247,  265,
        282,  299,  316,  333,  350,  366,  383,  400,
        416,  432,  448,  464,  480,  496,  511,  527,
        542,  557,  572,  587,  601,  616,  630,  644,
        658,  671,  685,  698,  711,  724,  736,  748,
        760,  772,  784,  795,  806,  817,  828,  838,
        848,  858,  868,  877,  886,  895,  904,  912,
        920,  928,  935,  942,  949,  955,  962,  968,
        973,  979,  984,  989,  993,  997, 1001, 1005,
       1008, 1011, 1014, 1016, 1018, 1020, 1021, 1022,
       1023, 1023, 1024 };
}
