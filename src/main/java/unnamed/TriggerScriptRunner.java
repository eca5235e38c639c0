/*
 * Runs event records for a map when a rectangle overlaps their trigger area. Each record in script
 * is a byte array. runScript reads the record's rectangle at offsets 14 to 21; on a hit it reads
 * the type at offset 0 and the arguments from offset 22, then calls the matching GameScene method.
 * Records whose type target.runsOnce accepts are marked done and skipped until resetDone.
 */
package unnamed;

/**
 * Executes map event scripts when the player overlaps a trigger rectangle.
 */
public final class TriggerScriptRunner {

    private byte[][] scriptCache = null;

    private byte[][] script;

    /**
     * One flag per record, sized from script in the constructor.
     */
    private boolean[] done;

    private GameScene target;

    public TriggerScriptRunner(byte[][] indices, byte[][] script, GameScene target) {
        this.script = script;
        done = new boolean[this.script.length];
        this.target = target;
    }

    /**
     * Clears every flag so each record can fire again.
     */
    public final void resetDone() {
        for (int i = 0; i < done.length; i++) {
            done[i] = false;
        }
    }

    public final void runScript(Rect triggerArea, int param) {
        // Records are checked in array order, and several can fire in one call.
        for (int index = 0, len = done.length; index < len; index++) {
            if (!done[index]) {
                int minX = StreamUtil.readField(script[index], 14, 2);
                int minY = StreamUtil.readField(script[index], 16, 2);
                int maxX = StreamUtil.readField(script[index], 18, 2);
                int maxY = StreamUtil.readField(script[index], 20, 2);
                // Edges are inclusive, so area 10..20 and trigger 20..30 overlap in x. A
                // zero-width or zero-height area or trigger never hits.
                boolean hit = triggerArea.left != triggerArea.right 
                        && triggerArea.top != triggerArea.bottom 
                        && minX != maxX 
                        && minY != maxY 
                        && triggerArea.right >= minX 
                        && triggerArea.left <= maxX 
                        && triggerArea.bottom >= minY 
                        && triggerArea.top <= maxY;
                if (hit) {
                    int type = StreamUtil.readField(script[index], 0, 1);
                    // Argument counts differ by type: 4 reads one, 1 reads three, 0 reads four,
                    // and 2, 3 and 5 read five.
                    switch (type) {
                    case 0:
                        // Types 0, 1, 3 and 5 mask the first argument to 0..255, so a readField
                        // result of -1 becomes 255; types 2 and 4 pass it unmasked.
                        int argX = StreamUtil.readField(script[index], 22, 1) & 0xff;
                        int argY = StreamUtil.readField(script[index], 23, 1);
                        int param2 = StreamUtil.readField(script[index], 24, 1);
                        int param3 = StreamUtil.readField(script[index], 25, 1);
                        target.changeStage(argX, argY, param2, param3);
                        break;
                    case 1:
                        argX = StreamUtil.readField(script[index], 22, 1) & 0xff;
                        argY = StreamUtil.readField(script[index], 23, 1);
                        param2 = StreamUtil.readField(script[index], 24, 1);
                        target.runScript(argX, argY, param2);
                        break;
                    case 2:
                        argX = StreamUtil.readField(script[index], 22, 1);
                        argY = StreamUtil.readField(script[index], 23, 1);
                        param2 = StreamUtil.readField(script[index], 24, 1);
                        param3 = StreamUtil.readField(script[index], 25, 1);
                        int param5 = StreamUtil.readField(script[index], 26, 1);
                        target.setCounterParams(argX, argY, param2, param3, param5);
                        break;
                    case 3:
                        argX = StreamUtil.readField(script[index], 22, 1) & 0xff;
                        argY = StreamUtil.readField(script[index], 23, 1);
                        param2 = StreamUtil.readField(script[index], 24, 1);
                        param3 = StreamUtil.readField(script[index], 25, 1);
                        int param4 = StreamUtil.readField(script[index], 26, 1);
                        target.changeStageFacing(argX, argY, param2, param3, param4);
                        break;
                    case 4:
                        argX = StreamUtil.readField(script[index], 22, 1);
                        target.deactivateActor(argX);
                        break;
                    case 5:
                        argX = StreamUtil.readField(script[index], 22, 1) & 0xff;
                        argY = StreamUtil.readField(script[index], 23, 1);
                        param2 = StreamUtil.readField(script[index], 24, 1);
                        param3 = StreamUtil.readField(script[index], 25, 1);
                        param4 = StreamUtil.readField(script[index], 26, 1);
                        target.changeStageOnce(argX, argY, param2, param3, param4);
                        break;
                    }
                    // Checked for every hit, including types with no case, which make no call; a
                    // record stays active unless runsOnce returns true.
                    if (target.runsOnce(type)) {
                        done[index] = true;
                    }
                }
            }
        }
    }
}
