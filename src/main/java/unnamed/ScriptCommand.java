package unnamed;

import java.util.Hashtable;

/**
 * One script step; depth selects the command and segments hold its textual arguments.
 */
public final class ScriptCommand extends ScriptNode {

    private long hitCount;

    /**
     * Returns whether the step is satisfied; unknown depths return false. Any non-numeric segment
     * makes Integer.parseInt throw.
     */
    public final boolean evaluate(GameScene gameScene, Hashtable runtimeVars) {
        boolean retVal = false;
        switch (super.depth) {

            case 0: {
                retVal = gameScene.moveActorTo(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), Integer.parseInt(getSegment(2)));
                break;
            }
            case 1: {
                int function = Integer.parseInt(getSegment(0));
                int value = Integer.parseInt(getSegment(1));
                retVal = gameScene.setActorAction(function, decodeArg(value));
                break;
            }
            case 2: {
                int target = Integer.parseInt(getSegment(0));
                int id = 0;
                id = Integer.parseInt(getSegment(1));
                retVal = gameScene.setActorsActive(target, id);
                break;
            }
            case 3: {
                int i = Integer.parseInt(getSegment(0));
                int pos_x = Integer.parseInt(getSegment(1));
                int pos_y = Integer.parseInt(getSegment(2));
                retVal = gameScene.moveCameraTo(pos_x, pos_y, i);
                break;
            }
            case 4: {
                retVal = gameScene.resetCameraFocus();
                break;
            }
            case 5: {
                // 参数只解析，不使用
                Integer.parseInt(getSegment(0));
                // Arguments are still parsed so malformed scripts fail here the same way as other
                // commands.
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
                int id = Integer.parseInt(getSegment(0)),
                        idx = Integer.parseInt(getSegment(1));
                retVal = gameScene.removeTaggedActor(id, idx);
                break;
            }
            case 8: {
                int i = Integer.parseInt(getSegment(0));
                int nTile = Integer.parseInt(getSegment(1));
                int nTileAP = Integer.parseInt(getSegment(2));
                int iCh = decodeArg(Integer.parseInt(getSegment(3)));
                int direction = Integer.parseInt(getSegment(4));
                retVal = gameScene.spawnActorAtTile(i, nTile, nTileAP, iCh, direction);
                break;
            }
            case 9: {
                // 参数只解析，不使用
                Integer.parseInt(getSegment(0));
                Integer.parseInt(getSegment(1));
                Integer.parseInt(getSegment(2));
                Integer.parseInt(getSegment(3));
                Integer.parseInt(getSegment(4));
                retVal = false;
                break;
            }
            case 10: {
                int tile_x = Integer.parseInt(getSegment(0));
                int tile_y = Integer.parseInt(getSegment(1));
                int set_tile = Integer.parseInt(getSegment(2));
                int iCh = Integer.parseInt(getSegment(3));
                // Only the low 8 bits of tile_x are kept.
                tile_x &= 0xff;
                retVal = gameScene.changeStageNow(tile_x, tile_y, set_tile, iCh);
                break;
            }
            case 11: {
                // Returns directly rather than breaking, which has the same effect as setting
                // retVal.
                return gameScene.waitForMessage(Integer.parseInt(getSegment(0)), Integer.parseInt(getSegment(1)), getSegment(2));
            }
            case 12: {
                String text = getSegment(0);
                boolean cont = Integer.parseInt(getSegment(1)) == 0 ? false : true;
                retVal = true;
                break;
            }
            case 13: {

                int adaptibility = Integer.parseInt(getSegment(0));
                int marker_steps = Integer.parseInt(getSegment(1));
                int marker_eye = Integer.parseInt(getSegment(2));
                int marker_collide = Integer.parseInt(getSegment(3));
                int marker_shadow = Integer.parseInt(getSegment(4));

                retVal = gameScene.runCommand(adaptibility, marker_steps, marker_eye, marker_collide, marker_shadow);
                break;
            }
            case 18: {
                String _i = getSegment(0);
                int i = Integer.parseInt(_i);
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
                String _i = getSegment(0);
                int i = Integer.parseInt(_i);
                retVal = true;
                break;
            }
            case 22: {
                int previous_choice = Integer.parseInt(getSegment(0));
                int answer = Integer.parseInt(getSegment(1));
                int items_found = Integer.parseInt(getSegment(2));
                int capacity_bonus = Integer.parseInt(getSegment(3));
                retVal = gameScene.playStory(previous_choice, answer, items_found, capacity_bonus);
                break;
            }
            case 23: {
                int index = Integer.parseInt(getSegment(0));
                retVal = gameScene.simulateKey(index);
                break;
            }
            case 24: {
                int iterations = Integer.parseInt(getSegment(0));
                // Counts calls on this instance; becomes true once it has been evaluated more than
                // iterations times, e.g. iterations 3 turns true on the fourth call.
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
                // Declares the key with value 0, overwriting any earlier value.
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
                Integer value = (Integer) runtimeVars.get(key);
                // Throws if the key was never declared, since get returns null.
                int value1 = value.intValue();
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
        int result = 0;
        result = arg & 0xfff;
        result |= (arg & 0x8000) << 16;
        result |= (arg & 0x4000) << 16;
        return result;
    }

    public ScriptCommand(int branch, String fragment) {
        super.depth = branch;
        super.source = fragment;
        // Starts at zero so a count command counts from the first evaluation.
        hitCount = 0;
    }
}
