/*
 * Holds back a list of child script nodes until a comparison passes, then runs them in order,
 * resuming across calls. Until the condition passes, each evaluate call reads it from the source
 * segments and compares it against the scene. After that, started latches the pass and childIndex
 * remembers the first child that has not yet finished.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

//
// Script block that runs its children in order once its condition holds
//
public final class ScriptBlock extends ScriptNode {
    public Vector children;
    private boolean started;
    private int childIndex;

    public final boolean evaluate(GameScene scene, Hashtable variables) {
        if (!started) {
            // Check the block's condition until it has passed once
            String name = getSegment(0);
            // The source is name/#op/#value. Ops 0 to 5 select >, <, >=, <=, == and !=, any other
            // op leaves the result false, and a non-numeric op or value makes parseInt throw
            // NumberFormatException.
            int op = Integer.parseInt(getSegment(1));
            int value = Integer.parseInt(getSegment(2));
            int cur = scene.checkCondition(name);
            boolean result = false;
            switch (op) {
                case 0:
                    result = cur > value;
                    break;
                case 1:
                    result = cur < value;
                    break;
                case 2:
                    result = cur >= value;
                    break;
                case 3:
                    result = cur <= value;
                    break;
                case 4:
                    result = cur == value;
                    break;
                case 5:
                    result = cur != value;
                    break;
            }
            if (!result) {
                return false;
            }
        }
        started = true;

        int size = children.size();
        // A child that returns false stops the loop without advancing childIndex, so the next call
        // retries that child.
        for (int i = childIndex; i < size; i++) {
            ScriptNode node = (ScriptNode) children.elementAt(i);
            if (!node.evaluate(scene, variables)) {
                break;
            }
            childIndex++;
        }

        // Once every child has finished, later calls skip the loop and keep returning true; with
        // no children this happens as soon as the condition passes.
        if (childIndex >= size) {
            return true;
        }

        return false;
    }

    public ScriptBlock(int type, String expr) {
        this.type = type;
        source = expr;
        children = new Vector(10);
    }
}
