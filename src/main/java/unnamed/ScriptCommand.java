/*
 * Evaluates one script step. The constructor stores the command type and raw text in the inherited
 * ScriptNode fields, and evaluate switches on that type. Each case parses its integer arguments
 * from getSegment and forwards them to a GameScene method, whose boolean becomes the step's
 * result. Some types only parse and return a fixed value. Type 24 counts evaluations in hitCount.
 * Types 26 to 28 touch the caller's runtimeVars table. decodeArg repacks action arguments for
 * types 1 and 8.
 */
package unnamed;

import java.util.Hashtable;

/**
 * One script step; type selects the command and segments hold its textual arguments.
 */
public final class ScriptCommand extends ScriptNode {

    /**
     * Counts evaluations for type 24; it starts at 0 and is never reset, so that step stays
     * satisfied once it has been reached.
     */
    private long hitCount;

    /**
     * Returns whether the step is satisfied; unknown types return false. Any non-numeric segment
     * makes Integer.parseInt throw.
     */
    public final boolean evaluate(GameScene gameScene, Hashtable runtimeVars) {
        boolean retVal = false;
        // Most cases return the boolean from the GameScene call they forward to; types not listed,
        // including 14 to 17, fall through with false.
        switch (super.type) {

            case 0: {
                retVal = gameScene.moveActorTo(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)));
                break;
            }
            case 1: {
                int unitId = Integer.parseInt(getSegment(0));
                int action = Integer.parseInt(getSegment(1));
                // The raw action number is repacked by decodeArg before use; type 8 does the same.
                retVal = gameScene.setActorAction(unitId, decodeArg(action));
                break;
            }
            case 2: {
                int active = Integer.parseInt(getSegment(0));
                int scope = Integer.parseInt(getSegment(1));
                retVal = gameScene.setActorsActive(active, scope);
                break;
            }
            case 3: {
                int unused = Integer.parseInt(getSegment(0));
                int tileX = Integer.parseInt(getSegment(1));
                int tileY = Integer.parseInt(getSegment(2));
                // The first segment is passed as the last argument to moveCameraTo.
                retVal = gameScene.moveCameraTo(tileX, tileY, unused);
                break;
            }
            case 4: {
                retVal = gameScene.resetCameraFocus();
                break;
            }
            case 5: {
                // 参数只解析，不使用
                Integer.parseInt(getSegment(0));
                Integer.parseInt(getSegment(1));
                Integer.parseInt(getSegment(2));
                Integer.parseInt(getSegment(3));
                Integer.parseInt(getSegment(4));
                retVal = true;
                break;
            }
            case 6: {
                retVal = gameScene.showDialog(Integer.parseInt(getSegment(0)), getSegment(1), getSegment(2));
                break;
            }
            case 7: {
                int objectId = Integer.parseInt(getSegment(0)),
                        unused = Integer.parseInt(getSegment(1));
                retVal = gameScene.removeTaggedActor(objectId, unused);
                break;
            }
            case 8: {
                int bodyId = Integer.parseInt(getSegment(0));
                int tileX = Integer.parseInt(getSegment(1));
                int tileY = Integer.parseInt(getSegment(2));
                int action = decodeArg(Integer.parseInt(getSegment(3)));
                int tag = Integer.parseInt(getSegment(4));
                retVal = gameScene.spawnActorAtTile(bodyId, tileX, tileY, action, tag);
                break;
            }
            case 9: {
                // 参数只解析，不使用
                Integer.parseInt(getSegment(0));
                Integer.parseInt(getSegment(1));
                Integer.parseInt(getSegment(2));
                Integer.parseInt(getSegment(3));
                Integer.parseInt(getSegment(4));
                // Unlike type 5, this type always reports false.
                retVal = false;
                break;
            }
            case 10: {
                int stageId = Integer.parseInt(getSegment(0));
                int tileX = Integer.parseInt(getSegment(1));
                int tileY = Integer.parseInt(getSegment(2));
                int direction = Integer.parseInt(getSegment(3));
                // Only the low 8 bits of stageId are kept.
                stageId &= 0xff;
                retVal = gameScene.changeStageNow(stageId, tileX, tileY, direction);
                break;
            }
            case 11: {
                // Returns directly instead of going through retVal.
                return gameScene.waitForMessage(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), getSegment(2));
            }
            case 12: {
                String text = getSegment(0);
                // Types 12, 18 and 21 read their segments, use neither value and always succeed.
                boolean cont = Integer.parseInt(getSegment(1)) == 0 ? false : true;
                retVal = true;
                break;
            }
            case 13: {

                int command = Integer.parseInt(getSegment(0));
                int arg1 = Integer.parseInt(getSegment(1));
                int arg2 = Integer.parseInt(getSegment(2));
                int arg3 = Integer.parseInt(getSegment(3));
                int arg4 = Integer.parseInt(getSegment(4));

                retVal = gameScene.runCommand(command, arg1, arg2, arg3, arg4);
                break;
            }
            case 18: {
                String segment = getSegment(0);
                int i = Integer.parseInt(segment);
                retVal = true;
                break;
            }
            case 19: {
                int id = Integer.parseInt(getSegment(0));
                retVal = gameScene.playMusic(id);
                break;
            }
            case 20: {
                retVal = gameScene.stopMusic();
                break;
            }
            case 21: {
                String segment = getSegment(0);
                int i = Integer.parseInt(segment);
                retVal = true;
                break;
            }
            case 22: {
                int mode = Integer.parseInt(getSegment(0));
                int textIndex = Integer.parseInt(getSegment(1));
                int x = Integer.parseInt(getSegment(2));
                int y = Integer.parseInt(getSegment(3));
                retVal = gameScene.playStory(mode, textIndex, x, y);
                break;
            }
            case 23: {
                int keyIndex = Integer.parseInt(getSegment(0));
                retVal = gameScene.simulateKey(keyIndex);
                break;
            }
            case 24: {
                int iterations = Integer.parseInt(getSegment(0));
                // The post-increment compares the old count: with iterations 3, the first three
                // evaluations give false and the fourth and later ones give true.
                retVal = hitCount++ >= iterations;
                break;
            }
            case 25: {
                int id = Integer.parseInt(getSegment(0));
                retVal = gameScene.focusActor(id);
                break;
            }
            case 26: {
                String key = getSegment(0);
                // Defines key with value 0, overwriting any value already stored.
                runtimeVars.put(key, new Integer(0));
                retVal = true;
                break;
            }
            case 27: {
                String key = getSegment(0);
                runtimeVars.remove(key);
                retVal = true;
                break;
            }
            case 28: {
                String key = getSegment(0);
                // The value is read and discarded; an absent key gives null, so intValue throws
                // NullPointerException.
                Integer value = (Integer) runtimeVars.get(key);
                int unboxed = value.intValue();
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /*
     * 保留低12位，并把0x8000和0x4000两位左移16位
     */
    private int decodeArg(int arg) {
        // Bits 0 to 11 pass through, bits 12 and 13 are dropped, and bits 15 and 14 move to 31 and
        // 30, e.g. 0xC005 becomes 0xC0000005, a negative int.
        int result = 0;
        result = arg & 0xfff;
        result |= (arg & 0x8000) << 16;
        result |= (arg & 0x4000) << 16;
        return result;
    }

    public ScriptCommand(int type, String fragment) {
        super.type = type;
        super.source = fragment;
        // Every new command starts its evaluation count at zero.
        hitCount = 0;
    }
}
