/*
 * Base for script nodes: each keeps a type code and a source string that getSegment splits on
 * "/#", and each subclass decides in evaluate whether it has finished.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ScriptNode {
    protected int type;
    protected String source;

    public final int getType() {
        return type;
    }

    public abstract boolean evaluate(GameScene scene, Hashtable variables);

    // Returns the segment of the source at the given index, segments being separated by "/#"
    public final String getSegment(int segmentIndex) {
        int pos = 0;
        int delimPos = 0;
        int seps = segmentIndex;
        // For "a/#b/#c", index 1 gives "b", while an index past the last separator gives the last
        // segment, "c".
        while ((delimPos = source.indexOf("/#", pos)) >= 0 && --seps >= 0) {
            pos = delimPos + "/#".length();
        }

        if (delimPos < 0) {
            return source.substring(pos, source.length());
        } else {
            return source.substring(pos, delimPos);
        }
    }
}
