package unnamed;

/**
 * Executes map event scripts when the player overlaps a trigger rectangle.
 */
public final class TriggerScriptRunner {

    private byte[][] scriptCache = null;

    private byte[][] script;

    private boolean[] done;

    private GameScene target;

    public TriggerScriptRunner(byte[][] indices, byte[][] script, GameScene target) {
        this.script = script;
        done = new boolean[this.script.length];
        this.target = target;
    }

    public final void resetDone() {
        for (int i = 0; i < done.length; i++) {
            done[i] = false;
        }
    }

    /**
     * Each script whose trigger rectangle overlaps the area is run once. It is then marked done
     * only if the target reports its type as a state code; otherwise it runs again on every
     * overlapping call.
     */
    public final void runScript(Rect triggerArea, int param) {
        for (int index = 0, len = done.length; index < len; index++) {
            if (!done[index]) {
                int id = index;
                Rect trigger = triggerArea;
                TriggerScriptRunner self = this;
                // Bytes 14 to 21 hold the trigger rectangle as four 2-byte little-endian values:
                // min x, min y, max x and max y.
                int minX = StreamUtil.readField(script[id], 14, 2);
                int minY = StreamUtil.readField(self.script[id], 16, 2);
                int maxX = StreamUtil.readField(self.script[id], 18, 2);
                int maxY = StreamUtil.readField(self.script[id], 20, 2);
                int endX = maxX;
                int endY = minY;
                int startX = minX;
                Rect bounds = trigger;
                // Zero-width or zero-height rectangles never match, and the edges count as
                // inclusive. For example, an area with right at 10 hits a trigger with min x at
                // 10.
                boolean hit = bounds.left != bounds.right 
                        && bounds.top != bounds.bottom 
                        && startX != endX 
                        && endY != maxY 
                        && bounds.right >= startX 
                        && bounds.left <= endX 
                        && bounds.bottom >= endY 
                        && bounds.top <= maxY;
                if (hit) {
                    int flag = id;
                    TriggerScriptRunner self2 = self;
                    // Byte 0 is the action type; its arguments start at byte 22. Unknown types do
                    // nothing but are still checked for completion.
                    int type = StreamUtil.readField(self2.script[flag], 0, 1);
                    switch (type) {
                    case 0:
                        // Masking with 0xff reads this first argument as unsigned, from 0 to 255;
                        // the other bytes keep their sign.
                        int argX = StreamUtil.readField(self2.script[flag], 22, 1) & 0xff;
                        int argY = StreamUtil.readField(self2.script[flag], 23, 1);
                        int param2 = StreamUtil.readField(self2.script[flag], 24, 1);
                        int param3 = StreamUtil.readField(self2.script[flag], 25, 1);
                        self2.target.changeStage(argX, argY, param2, param3);
                        break;
                    case 1:
                        argX = StreamUtil.readField(self2.script[flag], 22, 1) & 0xff;
                        argY = StreamUtil.readField(self2.script[flag], 23, 1);
                        param2 = StreamUtil.readField(self2.script[flag], 24, 1);
                        self2.target.runScript(argX, argY, param2);
                        break;
                    case 2:
                        argX = StreamUtil.readField(self2.script[flag], 22, 1);
                        argY = StreamUtil.readField(self2.script[flag], 23, 1);
                        param2 = StreamUtil.readField(self2.script[flag], 24, 1);
                        param3 = StreamUtil.readField(self2.script[flag], 25, 1);
                        int param5 = StreamUtil.readField(self2.script[flag], 26, 1);
                        self2.target.setCounterParams(argX, argY, param2, param3, param5);
                        break;
                    case 3:
                        argX = StreamUtil.readField(self2.script[flag], 22, 1) & 0xff;
                        argY = StreamUtil.readField(self2.script[flag], 23, 1);
                        param2 = StreamUtil.readField(self2.script[flag], 24, 1);
                        param3 = StreamUtil.readField(self2.script[flag], 25, 1);
                        int param4 = StreamUtil.readField(self2.script[flag], 26, 1);
                        self2.target.changeStageFacing(argX, argY, param2, param3, param4);
                        break;
                    case 4:
                        argX = StreamUtil.readField(self2.script[flag], 22, 1);
                        self2.target.deactivateActor(argX);
                        break;
                    case 5:
                        argX = StreamUtil.readField(self2.script[flag], 22, 1) & 0xff;
                        argY = StreamUtil.readField(self2.script[flag], 23, 1);
                        param2 = StreamUtil.readField(self2.script[flag], 24, 1);
                        param3 = StreamUtil.readField(self2.script[flag], 25, 1);
                        param4 = StreamUtil.readField(self2.script[flag], 26, 1);
                        self2.target.changeStageOnce(argX, argY, param2, param3, param4);
                        break;
                    }
                    if (self2.target.isPassable(type)) {
                        self2.done[flag] = true;
                    }
                }
            }
        }
    }
}
