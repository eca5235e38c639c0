package unnamed;

public abstract class ActorState extends Actor {
    public int zone;
    public int experience;
    public int mana;
    public int maxHealth;
    public int maxMana;
    public int defense;
    public int attack;
    public int experienceLevel;
    public int index;
    public int command;
    public int cooldown;
    
    protected ActorState(int typeID, SpriteSheet sprites) {
        super(typeID, sprites);
    }
    
    /**
     * The walls are resolved before the branch is chosen, so the branch tests see this tick's
     * speeds. isOnGround is checked before resolveCeiling, so it wins when both hold.
     */
    protected void clampPosition() {
        resolveLeftWall();
        resolveRightWall();
        
        if (isOnGround()) {
            onLanded();
        } else if (resolveCeiling()) {
            onHeadHit();
        } else {
            onAirborne();
        }
    }
    
    /**
     * Empty hooks. Subclasses override only the branches they need.
     */
    protected void onLanded() {
        
    }
    
    protected void onAirborne() {
        
    }
    
    protected void onHeadHit() {
        
    }
    
    // Maps a command to an animation state, keeping the top four flag bits
    public final void setCommand(int cmd, int facing) {
        command = cmd;
        this.facing = facing;
        
        // Several commands share one state: 7 and 12 both give 4, and commands 26 to 30 reuse the
        // states of 13 to 17. Commands 3, 24 and any value outside 0 to 30 match no case, so
        // command and facing change but the state does not.
        switch(command) {
            case 0:
                setFrame(0 | facing & 0xf0000000);
                break;
            case 1:
                setFrame(1 | facing & 0xf0000000);
                break;
            case 2:
                setFrame(2 | facing & 0xf0000000);
                break;
            case 4:
                setFrame(9 | facing & 0xf0000000);
                break;
            case 5:
                setFrame(0xa | facing & 0xf0000000);
                break;
            case 6:
                setFrame(0xb | facing & 0xf0000000);
                break;
            case 7:
                setFrame(4 | facing & 0xf0000000);
                break;
            case 8:
                setFrame(5 | facing & 0xf0000000);
                break;
            case 9:
                setFrame(6 | facing & 0xf0000000);
                break;
            case 10:
                setFrame(7 | facing & 0xf0000000);
                break;
            case 11:
                setFrame(8 | facing & 0xf0000000);
                break;
            case 12:
                setFrame(4 | facing & 0xf0000000);
                break;
            case 13:
            case 26:
                setFrame(0x11 | facing & 0xf0000000);
                break;
            case 14:
            case 27:
                setFrame(0x12 | facing & 0xf0000000);
                break;
            case 15:
            case 28:
                setFrame(0x13 | facing & 0xf0000000);
                break;
            case 16:
            case 29:
                setFrame(0x14 | facing & 0xf0000000);
                break;
            case 17:
            case 30:
                setFrame(0x15 | facing & 0xf0000000);
                break;
            case 18:
                setFrame(0xc | facing & 0xf0000000);
                break;
            case 19:
                setFrame(0xd | facing & 0xf0000000);
                break;
            case 20:
                setFrame(0xe | facing & 0xf0000000);
                break;
            case 21:
                setFrame(0xf | facing & 0xf0000000);
                break;
            case 22:
                setFrame(0x10 | facing & 0xf0000000);
                break;
            case 23:
                setFrame(0x16 | facing & 0xf0000000);
                break;
            case 25:
                setFrame(0x18 | facing & 0xf0000000);
                break;
        }
    }
}
