package unnamed;

public final class CodeEntry {

    private static final int SEQUENCE_LENGTH = 6;
    private static final int VALID_COUNT = 8;
    private static final int DIGIT_TIMEOUT_MS = 5000;
    private static final int WINDOW_MS = 30000;
    private static int[] digits = new int[SEQUENCE_LENGTH];
    private static long lastPressTime;
    private static long sessionStart;
    private static int cursor;

    /**
     * Only these eight six-digit values are accepted; matchCode returns the index into this array.
     */
    private static final int[] CODES = {
        191928, 282837, 373746, 464655, 513795, 646473, 737382, 828291
    };

    /** Reset buffer and start the session window. */
    public static void begin() {
        clearBuffer();
        sessionStart = System.currentTimeMillis();
    }

    /**
     * Map a key bit to a digit 0-9 and append it to the buffer.
     * Returns {@code false} when the input window has expired or
     * the key has no digit.  Clears stale digits (> 5 s).
     */
    public static boolean pushKey(int keyCode) {
        int digit;
        // No key yields digit 5, so a code containing 5 can be entered only if a listed key maps
        // to it.
        switch (keyCode) {
            case 128:
                digit = 0;
                break;
            case 256:
                digit = 1;
                break;
            case 4:
                digit = 2;
                break;
            case 1024:
                digit = 3;
                break;
            case 1:
                digit = 4;
                break;
            case 2:
                digit = 6;
                break;
            case 8:
                digit = 8;
                break;
            case 8192:
                digit = 7;
                break;
            case 32768:
                digit = 9;
                break;
            default:
                digit = -1;
                break;
        }

        // The window check comes first, so once 30 s have passed since begin() every key is
        // refused and the buffer is left as it is.
        if (!isWithinWindow()) return false;

        // More than 5 s since the last accepted digit clears the buffer, even when this key then
        // turns out to have no digit.
        if (System.currentTimeMillis() - lastPressTime > DIGIT_TIMEOUT_MS)
            clearBuffer();

        if (digit < 0) return false;

        digits[cursor] = digit;
        // The cursor wraps after six digits, so a seventh digit overwrites slot 0 rather than
        // shifting the buffer.
        cursor = (cursor + 1) % SEQUENCE_LENGTH;
        lastPressTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Build a numeric value from the current digit buffer; return
     * its index in {@code CODES} if it matches a valid code,
     * otherwise -1.  Must be called while the window is still open.
     */
    public static int matchCode() {
        if (!isWithinWindow()) return -1;
        int value = 0;
        // Digits are read from slot 0 to slot 5 and unused slots count as 0, so entering 4, 6
        // gives 460000.
        for (int i = 0; i < SEQUENCE_LENGTH; i++)
            value = value * 10 + digits[i];
        for (int i = 0; i < VALID_COUNT; i++)
            if (value == CODES[i]) {
                // A match clears the buffer so the same digits cannot match twice.
                clearBuffer();
                return i;
            }
        return -1;
    }

    /* ---- private helpers ---- */

    private static boolean isWithinWindow() {
        return System.currentTimeMillis() - sessionStart < WINDOW_MS;
    }

    private static void clearBuffer() {
        cursor = 0;
        for (int i = 0; i < SEQUENCE_LENGTH; i++) digits[i] = 0;
    }
}
