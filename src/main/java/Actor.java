/**
 * One slot of the game's object pools: the player, the enemy actors, the player's shots, the enemy
 * shots, the pickups and the particles. Each pool uses the members it needs.
 */
public class Actor {
    /**
     * Tests move the player by writing these directly, copying an enemy's or a slot's x and y to
     * fly into it or under it.
     */
    public int x, y;
    /**
     * setPosition and recycle both clear dying; a dying slot stays active until one of them runs.
     */
    public boolean active, dying;
    /** Collision half-size. */
    public int width, height;
    public int dx, dy, speed;
    public int heading, lastHeading, direction;
    /** The player's energy, or an enemy shot's. */
    public int energy;
    public int health;
    /** Damage dealt on contact. */
    public int power;
    public int score;
    /** The player's power level, or an actor's script row. */
    public int level;
    public int type, kind, variant, drop;
    public int frame, timer, counter, state;
    public int actionState, subState, effectTimer, step, stepTick, pose, trailIndex;
    public boolean special, linked, locked, forward, altMode;
    public int linkIndex;
    public boolean itemCollected, levelEffect, hidden, knockedBack;
    public int itemFrame, itemOffsetX, itemOffsetY, effectFrame, deathTimer;
    public int knockX, knockY, knockbackStep, knockbackTicks;

    /** Places the slot and makes it active, with its script back at the first step. */
    public void setPosition(int x, int y) {
        // Taking a slot goes through here: besides placing it, it restarts the script at step 1
        // and clears the per-use flags and timers, so a reused slot carries nothing from its last
        // user. Fields it leaves alone, such as type, health, energy and power, keep their old
        // values and must be set by the caller.
        this.x = x;
        this.y = y;
        active = true;
        dying = false;
        step = 1;
        stepTick = 0;
        state = 0;
        effectTimer = 0;
        frame = 0;
        forward = false;
        altMode = false;
        special = false;
    }

    /** Frees the slot. */
    public void recycle() {
        // Only the two flags change; every other field keeps its value until setPosition next
        // takes the slot.
        active = false;
        dying = false;
    }
}
