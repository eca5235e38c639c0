package unnamed;

public abstract class ActorState extends Actor {
    public int tileX;
    public int tileY;
    public int offsetX;
    public int offsetY;
    public int speed;
    public int delay;
    public int frame;
    public int count;
    public int index;
    
    protected ActorState(int typeID, SpriteSheet sprites) {
        super(typeID, sprites);
    }
    
    /**
     * Tile and frame are refreshed before the branch is chosen, so the branch tests see this
     * tick's values. isReady is checked before isBlocked, so it wins when both hold.
     */
    protected void update() {
        refreshTile();
        advanceFrame();
        
        if (isReady()) {
            onFirstBranch();
        } else if (isBlocked()) {
            onSecondBranch();
        } else {
            onDefaultBranch();
        }
    }
    
    /**
     * Empty hooks. Subclasses override only the branches they need.
     */
    protected void onFirstBranch() {
        
    }
    
    protected void onDefaultBranch() {
        
    }
    
    protected void onSecondBranch() {
        
    }
    
    // Maps a command to an animation state, keeping the top four flag bits
    public final void setCommand(int cmd, int facing) {
        command = cmd;
        stateFlags = facing;
        
        // Several commands share one state: 7 and 12 both give 4, and commands 26 to 30 reuse the
        // states of 13 to 17. Commands 3, 24 and any value outside 0 to 30 match no case, so
        // command and stateFlags change but the state does not.
        switch(command) {
            case 0:
                setState(0 | stateFlags & 0xf0000000);
                break;
            case 1:
                setState(1 | stateFlags & 0xf0000000);
                break;
            case 2:
                setState(2 | stateFlags & 0xf0000000);
                break;
            case 4:
                setState(9 | stateFlags & 0xf0000000);
                break;
            case 5:
                setState(0xa | stateFlags & 0xf0000000);
                break;
            case 6:
                setState(0xb | stateFlags & 0xf0000000);
                break;
            case 7:
                setState(4 | stateFlags & 0xf0000000);
                break;
            case 8:
                setState(5 | stateFlags & 0xf0000000);
                break;
            case 9:
                setState(6 | stateFlags & 0xf0000000);
                break;
            case 10:
                setState(7 | stateFlags & 0xf0000000);
                break;
            case 11:
                setState(8 | stateFlags & 0xf0000000);
                break;
            case 12:
                setState(4 | stateFlags & 0xf0000000);
                break;
            case 13:
            case 26:
                setState(0x11 | stateFlags & 0xf0000000);
                break;
            case 14:
            case 27:
                setState(0x12 | stateFlags & 0xf0000000);
                break;
            case 15:
            case 28:
                setState(0x13 | stateFlags & 0xf0000000);
                break;
            case 16:
            case 29:
                setState(0x14 | stateFlags & 0xf0000000);
                break;
            case 17:
            case 30:
                setState(0x15 | stateFlags & 0xf0000000);
                break;
            case 18:
                setState(0xc | stateFlags & 0xf0000000);
                break;
            case 19:
                setState(0xd | stateFlags & 0xf0000000);
                break;
            case 20:
                setState(0xe | stateFlags & 0xf0000000);
                break;
            case 21:
                setState(0xf | stateFlags & 0xf0000000);
                break;
            case 22:
                setState(0x10 | stateFlags & 0xf0000000);
                break;
            case 23:
                setState(0x16 | stateFlags & 0xf0000000);
                break;
            case 25:
                setState(0x18 | stateFlags & 0xf0000000);
                break;
        }
    }
}
