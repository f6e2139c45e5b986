import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    /**
     * Sprite indices are computed from fg and effectBase. Changing either one shifts every set
     * drawn from it, and effectBase + 40 (235) must stay inside sprites.
     */
    static int fg = 154;
    static int effectBase = 195;

    /**
     * This counts 0..36 for drawIntro, where 36 means the animation has finished.
     */
    public int introFrame = 0;
    public boolean dashActive = false;
    public int counter3 = 0;

    public int actorIndex3;
    public Actor player = null;
    public Actor actors[] = null;
    public Actor order[] = null;
    public boolean scrolling;
    public Actor particles[] = null;
    public int attempt;

    protected Image sprites[] = new Image[baseSpriteCount + extraSpriteCount];

    public boolean animating = false;
    private int animFrame2 = 0;

    // -------------------------------------------------------------------------
    // Intro animation: 36 frames around the player, alternating sprites each frame
    // -------------------------------------------------------------------------
    private void drawIntro(Graphics g) {
        // Once the counter reaches 36 it is not advanced again, so every later call returns here
        // until introFrame is reset. Frame 0 draws nothing and only advances the counter.
        if (introFrame >= 36) {
            // animation complete
            dashActive = false;
            animating = false;
            return;
        }
        if (introFrame > 0) {
            // This is 1 on odd frames and 0 on even ones, which selects one sprite of each
            // adjacent pair.
            animFrame2 = introFrame % 2;

            // row of four sprites level with the player
            for (int i = 0; i < 4; i++) {
                // Within this branch introFrame is 1..35, so only the last frame, 35, uses the
                // fixed sprites 34 and 37. Frames 1-34 alternate between the pairs 32/33 and
                // 35/36.
                if (introFrame != 0 && introFrame != 35) {
                    // Sprites sit 72px apart with 46px extra after the second one, leaving a gap
                    // at the player. The x offsets are -168, -96, +22 and +94.
                    g.drawImage(sprites[32 + animFrame2], player.x - 168 + 72 * i + (i >= 2 ? 46 : 0), player.y - 14, 0);
                } else {
                    g.drawImage(sprites[34], player.x - 168 + 72 * i + (i >= 2 ? 46 : 0), player.y - 14, 0);
                }
            }

            // vertical column and two diagonals through the player
            for (int i = 0; i < 6; i++) {
                if (introFrame != 0 && introFrame != 35) {
                    // Transform 5 is Sprite.TRANS_ROT90, which turns the sprite upright. The y
                    // offsets run -238, -166, -94, +18, +90 and +162, skipping the player.
                    g.drawRegion(sprites[32 + animFrame2], 0, 0, sprites[32 + animFrame2].getWidth(), sprites[32 + animFrame2].getHeight(), 5, player.x - 9, player.y - 236 + 72 * i + (i >= 3 ? 38 : -2), 0);
                    // This diagonal runs down-right from (-168, -168) relative to the player in
                    // 48px steps, with 36px extra from i = 3 on.
                    g.drawImage(sprites[35 + animFrame2], player.x - 184 + 16 + 48 * i + (i >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * i + (i >= 3 ? 36 : 0), 0);
                    // Transform 2 is Sprite.TRANS_MIRROR. This diagonal starts 108px below the
                    // player and climbs 48px per step, with 36px extra from i = 3 on.
                    g.drawRegion(sprites[35 + animFrame2], 0, 0, sprites[35 + animFrame2].getWidth(), sprites[35 + animFrame2].getHeight(), 2, player.x - 184 + 16 + 48 * i + (i >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * i - (i >= 3 ? 36 : 0), 0);
                } else {
                    g.drawRegion(sprites[34], 0, 0, sprites[34].getWidth(), sprites[34].getHeight(), 5, player.x - 9, player.y - 236 + 72 * i + (i >= 3 ? 38 : -2), 0);
                    g.drawImage(sprites[37], player.x - 184 + 16 + 48 * i + (i >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * i + (i >= 3 ? 36 : 0), 0);
                    g.drawRegion(sprites[37], 0, 0, sprites[37].getWidth(), sprites[37].getHeight(), 2, player.x - 184 + 16 + 48 * i + (i >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * i - (i >= 3 ? 36 : 0), 0);
                }
            }
        }
        introFrame++;
    }

    // Four-frame small effect at the current actor
    private void drawSpark(Graphics g, int dx, int dy) {

        // Adjacent ranges share their end frames, so frames 1, 2 and 3 draw two sprites, the later
        // one on top. Frames outside 0..4 draw nothing.
        if (0 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 1) {
            // While scrolling, the sprite starts 2px higher and sinks 1px per frame. For example,
            // frame 3 gives y - 7 instead of y - 8.
            g.drawImage(sprites[47], actors[actorIndex3].x - 10 + dx, scrolling ? (actors[actorIndex3].y - 10 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 8 + dy), 0);
        }
        if (1 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 2) {
            g.drawImage(sprites[48], actors[actorIndex3].x - 10 + dx, scrolling ? (actors[actorIndex3].y - 10 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 8 + dy), 0);
        }
        if (2 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 3) {
            g.drawImage(sprites[49], actors[actorIndex3].x - 10 + dx, scrolling ? (actors[actorIndex3].y - 10 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 8 + dy), 0);
        }
        if (3 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 4) {
            g.drawImage(sprites[50], actors[actorIndex3].x - 10 + dx, scrolling ? (actors[actorIndex3].y - 10 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 8 + dy), 0);
        }
    }

    // Six-frame large effect at the current actor
    private void drawEnemyBlast(Graphics g, int dx, int dy) {

        // Six sprites cover frames 0..12 at two frames each, so frames 2, 4, 6, 8 and 10 draw two
        // sprites. While scrolling, the image drifts down 1px per frame.
        if (0 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 2) {
            g.drawImage(sprites[51], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
        if (2 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 4) {
            g.drawImage(sprites[52], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
        if (4 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 6) {
            g.drawImage(sprites[53], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
        if (6 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 8) {
            g.drawImage(sprites[54], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
        if (8 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 10) {
            g.drawImage(sprites[55], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
        if (10 <= actors[actorIndex3].frame && actors[actorIndex3].frame <= 12) {
            g.drawImage(sprites[56], actors[actorIndex3].x - 16 + dx, scrolling ? (actors[actorIndex3].y - 16 + dy + actors[actorIndex3].frame) : (actors[actorIndex3].y - 16 + dy), 0);
        }
    }

    // Park a free particle at (current actor position + offset) with the given start delay and type
    private void spawnParticle(int dx, int dy, int delay, int type) {
        // The pool has 30 slots, and particles must hold that many non-null entries. When every
        // slot is active, the request is dropped without notice.
        for (int i = 0; i < 30; i++) {
            if (!particles[i].active) {
                particles[i].x = actors[actorIndex3].x + dx;
                particles[i].y = actors[actorIndex3].y + dy;
                particles[i].active = true;
                // A negative frame acts as a start delay: updateParticles counts it up to 0 before
                // anything is drawn.
                particles[i].frame = 0 - delay;
                particles[i].kind = type;
                return;
            }
        }
    }

    // Same pool, offset relative to player instead of the current actor
    private void spawnPlayerParticle(int dx, int dy, int delay, int type) {
        for (int i = 0; i < 30; i++) {
            if (!particles[i].active) {
                particles[i].x = player.x + dx;
                particles[i].y = player.y + dy;
                particles[i].active = true;
                particles[i].frame = 0 - delay;
                particles[i].kind = type;
                return;
            }
        }
    }

    // Advance and draw all active particles
    private void updateParticles(Graphics g) {
        // The loop uses the shared field actorIndex3 as its index, so it is left at 30 afterwards.
        // drawSpark, drawEnemyBlast and spawnParticle read actors[actorIndex3] and must not run
        // until it is set again.
        for (actorIndex3 = 0; actorIndex3 < 30; actorIndex3++) {
            if (particles[actorIndex3].active) {
                if (scrolling) {
                    // Kinds 0-2 sink 1px per update while scrolling, including during their delay.
                    // Kinds 3 and above stay in place.
                    if (particles[actorIndex3].kind < 3) {
                        particles[actorIndex3].y++;
                    }
                }

                if (particles[actorIndex3].frame < 0) {
                    particles[actorIndex3].frame++;
                } else {
                    // types 1 and 3 use the small effect, all others the large one
                    if (particles[actorIndex3].kind != 1 && particles[actorIndex3].kind != 3) {

                        if (0 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 2) {
                            g.drawImage(sprites[51], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                        if (2 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 4) {
                            g.drawImage(sprites[52], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                        if (4 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 6) {
                            g.drawImage(sprites[53], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                        if (6 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 8) {
                            g.drawImage(sprites[54], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                        if (8 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 10) {
                            g.drawImage(sprites[55], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                        if (10 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 12) {
                            g.drawImage(sprites[56], particles[actorIndex3].x - 16, particles[actorIndex3].y - 16, 0);
                        }
                    } else {

                        // The small effect is drawn 8px up-left here, but 10px in drawSpark. Here
                        // it spans 12 frames instead of 4.
                        if (0 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 3) {
                            g.drawImage(sprites[47], particles[actorIndex3].x - 8, particles[actorIndex3].y - 8, 0);
                        }
                        if (3 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 6) {
                            g.drawImage(sprites[48], particles[actorIndex3].x - 8, particles[actorIndex3].y - 8, 0);
                        }
                        if (6 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 9) {
                            g.drawImage(sprites[49], particles[actorIndex3].x - 8, particles[actorIndex3].y - 8, 0);
                        }
                        if (9 <= particles[actorIndex3].frame && particles[actorIndex3].frame <= 12) {
                            g.drawImage(sprites[50], particles[actorIndex3].x - 8, particles[actorIndex3].y - 8, 0);
                        }
                    }

                    particles[actorIndex3].frame++;

                    // Frames 0..12 are drawn, so a particle shows for 13 updates after its delay
                    // and then frees its slot.
                    if (particles[actorIndex3].frame > 12) {
                        particles[actorIndex3].active = false;
                    }
                }
            }
        }
    }

    private void drawFrame(Graphics g, int base, int t, int x, int y) {
        g.drawImage(sprites[base], x, y, 0);
    }

    private void drawBullet(Graphics g, int base, int s, int t) {

        // This draws sprites[base + t] for t 0..11 at order[actorIndex3], shifted up and left by
        // s. base + 11 must be a valid sprite index.
        if (0 <= t && t <= 11) {
            g.drawImage(sprites[base + t], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
        }
    }

    private void drawFrameIfValid(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..7 draws nothing. base + 7 must be a valid sprite index.
        if (0 <= t && t <= 7) {
            g.drawImage(sprites[base + t], x, y, 0);
        }
    }

    // Frames 2-7 are drawn 2px higher except for the set starting at fg + 13
    private void drawShipFrame(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..7 draws nothing.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], x, y, 0);
                break;

            case 1:
                g.drawImage(sprites[base + 1], x, y, 0);
                break;

            case 2:
                // With fg at 154, this is the set starting at index 167.
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 2], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 2], x, y - 2, 0);
                }
                break;

            case 3:
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 3], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 3], x, y - 2, 0);
                }
                break;

            case 4:
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 4], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 4], x, y - 2, 0);
                }
                break;

            case 5:
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 5], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 5], x, y - 2, 0);
                }
                break;

            case 6:
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 6], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 6], x, y - 2, 0);
                }
                break;

            case 7:
                if (base == fg + 13) {
                    g.drawImage(sprites[base + 7], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 7], x, y - 2, 0);
                }
                break;
        }
    }

    // Frames 0-2 come from base, frames 3-11 from the fixed set at effectBase + 32
    private void drawBulletByType(Graphics g, int base, int s, int t) {
        // Only t 0..11 draws anything. Frames 3-11 ignore base, so every bullet type shares the
        // same tail.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 1:
                g.drawImage(sprites[base + 1], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 2:
                g.drawImage(sprites[base + 2], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 3:
                // With effectBase at 195, the shared tail occupies indices 227..235.
                g.drawImage(sprites[effectBase + 32], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 4:
                g.drawImage(sprites[effectBase + 33], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 5:
                g.drawImage(sprites[effectBase + 34], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 6:
                g.drawImage(sprites[effectBase + 35], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 7:
                g.drawImage(sprites[effectBase + 36], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 8:
                g.drawImage(sprites[effectBase + 37], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 9:
                g.drawImage(sprites[effectBase + 38], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 10:
                g.drawImage(sprites[effectBase + 39], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
            case 11:
                g.drawImage(sprites[effectBase + 40], order[actorIndex3].x - s, order[actorIndex3].y - s, 0);
                break;
        }
    }

    // Cases 2 and 4 draw the sprites of cases 1 and 3 mirrored
    private void drawWeaponFrame(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..4 draws nothing. The unmirrored frames t 0, 1 and 3 use base + 2, base
        // + 1 and base, so the index runs opposite to t.
        switch (t) {
            case 0:
                g.drawImage(sprites[base + 2], x, y, 0);
                break;

            case 1:
                g.drawImage(sprites[base + 1], x, y, 0);
                break;

            case 2:
                g.drawRegion(sprites[base + 1], 0, 0, sprites[base + 1].getWidth(), sprites[base + 1].getHeight(), 2, x, y, 0);
                break;

            case 3:
                g.drawImage(sprites[base], x, y, 0);
                break;

            case 4:
                g.drawRegion(sprites[base], 0, 0, sprites[base].getWidth(), sprites[base].getHeight(), 2, x, y, 0);
                break;
        }
    }

    private void drawEnemyFrame(Graphics g, int base, int s, int t, int x, int y) {

        // t 0..9 plays sprite offsets 0, 1, 2, 2, 3, 4, 3, 2, 2, 1, building to base + 4 at t = 5
        // and falling back. Any other t draws nothing.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], x - s, y - s, 0);
                break;

            case 1:
            case 9:
                g.drawImage(sprites[base + 1], x - s, y - s, 0);
                break;

            case 2:
            case 3:
            case 7:
            case 8:
                g.drawImage(sprites[base + 2], x - s, y - s, 0);
                break;

            case 4:
            case 6:
                g.drawImage(sprites[base + 3], x - s, y - s, 0);
                break;

            case 5:
                g.drawImage(sprites[base + 4], x - s, y - s, 0);
                break;
        }
    }

    private void drawEnemyBody(Graphics g, int a) {

        // The sprite switches from effectBase + 3 to effectBase + 28 once a reaches 8.
        // drawEnemyHull switches at 9 instead.
        if (a < 8) {
            g.drawImage(sprites[effectBase + 3], actors[actorIndex3].x - 24, actors[actorIndex3].y - 24, 0);
        } else {
            g.drawImage(sprites[effectBase + 28], actors[actorIndex3].x - 24, actors[actorIndex3].y - 24, 0);
        }
    }

    private void drawEnemyHull(Graphics g, int a) {

        if (a < 9) {
            g.drawImage(sprites[effectBase + 3], actors[actorIndex3].x - 24, actors[actorIndex3].y - 24, 0);
        } else {
            g.drawImage(sprites[effectBase + 28], actors[actorIndex3].x - 24, actors[actorIndex3].y - 24, 0);
        }
    }

    private void drawPickup(Graphics g, int t, int x, int y) {
        // t is compared with sprite indices, effectBase + 6 (201) and effectBase + 15 (210). Any
        // other value, of whatever meaning, gets effectBase + 31.
        if (t == effectBase + 6) {
            g.drawImage(sprites[effectBase + 29], x, y, 0);
        } else if (t == effectBase + 15) {
            g.drawImage(sprites[effectBase + 30], x, y, 0);
        } else {
            g.drawImage(sprites[effectBase + 31], x, y, 0);
        }
    }
}
