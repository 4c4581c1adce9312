import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level being played, with all state in static fields like GameCanvas. The player stands on
 * one of four rows; the enemies of the level's wave group walk toward it along their rows and the
 * player's shots fly the other way. Actors are frames of sheet 14: 0 enemy, 1 enemy that carries a
 * weapon, 2 player, 3 shot. An enemy keeps its row in group, its speed in speed, its hit points in
 * state and its type in layer; a shot keeps its row in group and its damage in state.
 */
public class GameWorld {
    /**
     * The run's score; nextLevel and restartGame copy it to GameCanvas.score.
     */
    public static int runScore;
    /**
     * 0 playing, 1 paused.
     */
    public static int pauseState;
    /**
     * The player's sprite; its x stays within 0 to 224 and its y follows row and jumpTicks.
     */
    public static Sprite player;
    public static Vector enemies;
    public static Vector shots;
    /**
     * The player's row, 0 to 3; shots fire along it and only enemies in it can touch the player.
     */
    public static int row;
    /**
     * Ticks left in the air, counted down from 16. While above 0 the player is drawn 16 higher and
     * enemies pass under it.
     */
    public static int jumpTicks;
    /**
     * Ticks to wait before the next shot. Firing sets it to 2, so a held fire key shoots every
     * third tick.
     */
    public static int fireDelay;
    /**
     * Index into weaponDamage, always below weaponsUnlocked.
     */
    public static int weapon;
    /**
     * From 1 up to weaponDamage.length; each killed weapon carrier adds one.
     */
    public static int weaponsUnlocked;
    public static int bombs;
    /**
     * 0 resumes play, 1 leaves through beginLevelTransition.
     */
    public static int pauseChoice;
    /**
     * Ticks of the wave schedule run so far, and how many of the group's entries have spawned.
     */
    public static int waveTick;
    public static int spawned;
    /**
     * Spawned reaching entries is half of the level's end test in advance.
     */
    public static int entries;

    /**
     * Damage per weapon. Its length caps weaponsUnlocked.
     */
    private static final int[] weaponDamage = { 1, 2, 4 };

    /**
     * Builds level GameCanvas.level from wave group level - 1, with the schedule at tick 0.
     */
    public GameWorld() {
        // Level must be 1 or more and have a wave group.
        GameWorld.entries = GameCanvas.waveGroupSizes[GameCanvas.level - 1];
        GameWorld.enemies = new Vector();
        GameWorld.shots = new Vector();
        GameWorld.player = new Sprite(14);
        GameWorld.player.frame = 2;
        GameWorld.player.x = 20;
        GameWorld.row = 1;
        GameWorld.jumpTicks = 0;
        GameWorld.fireDelay = 0;
        GameWorld.weapon = 0;
        GameWorld.weaponsUnlocked = 1;
        GameWorld.bombs = 3;
        GameWorld.pauseChoice = 0;
        GameWorld.pauseState = 0;
        GameWorld.waveTick = 0;
        GameWorld.spawned = 0;
        // The run's score carries over from the level before.
        GameWorld.runScore = GameCanvas.score;
        GameCanvas.viewX = 0;
        GameCanvas.viewY = 0;
    }

    /**
     * The y of the feet of anything standing on row r.
     */
    private static final int rowBase(final int r) {
        // Row 0 stands at 192 and row 3 at 300; row 2 gives 192 + 72 = 264.
        return 192 + r * 36;
    }

    /**
     * One tick of the schedule: every entry whose start time is this tick spawns at its column
     * and row.
     */
    public static final void tickWave() {
        final int g = GameCanvas.level - 1;
        for (int i = 0; i < GameWorld.entries; ++i) {
            // Each start time matches only once, since waveTick only grows. A start time the
            // schedule never reaches means the level cannot end.
            if (GameCanvas.waveStartTimes[g][i] == GameWorld.waveTick) {
                final Sprite enemy = new Sprite(GameCanvas.waveSpriteIds[g][i]);
                enemy.layer = GameCanvas.waveEnemyTypes[g][i];
                enemy.frame = enemy.layer;
                enemy.group = GameCanvas.waveSpawnRows[g][i];
                enemy.speed = GameCanvas.waveSpawnSpeeds[g][i];
                enemy.state = GameCanvas.waveHitPoints[g][i];
                // Columns are 8 pixels wide; column 31 spawns at x 248, just past the 240-pixel
                // screen.
                enemy.x = GameCanvas.waveSpawnColumns[g][i] * 8;
                // Feet on the row base, whatever the sheet's height.
                enemy.y = rowBase(enemy.group) - enemy.getFrameHeight();
                GameWorld.enemies.addElement(enemy);
                ++GameWorld.spawned;
            }
        }
        ++GameWorld.waveTick;
    }

    /**
     * The player's part of a play tick, from the key flags; while paused, the pause menu instead.
     */
    public static final void update() {
        if (GameWorld.pauseState == 1) {
            // Either key flips between the two choices.
            if (GameCanvas.keyUp || GameCanvas.keyDown) {
                GameWorld.pauseChoice = 1 - GameWorld.pauseChoice;
            }
            if (GameCanvas.keyPause || ((GameCanvas.keyFire || GameCanvas.keyBomb) && GameWorld.pauseChoice == 0)) {
                GameWorld.pauseState = 0;
            }
            else if (GameCanvas.keyFire || GameCanvas.keyBomb) {
                GameCanvas.beginLevelTransition();
            }
            // The press that closes the menu must not also fire a shot.
            GameCanvas.keyFire = false;
            return;
        }
        if (GameCanvas.keyPause) {
            GameWorld.pauseState = 1;
            GameWorld.pauseChoice = 0;
            // No movement on the tick that pauses.
            return;
        }
        final Sprite p = GameWorld.player;
        if (GameCanvas.keyLeft && p.x > 0) {
            p.x -= 4;
        }
        // Keeps the 16-wide player on screen. From x 20, steps of 4 reach 0 and 224 exactly.
        if (GameCanvas.keyRight && p.x < 240 - 16) {
            p.x += 4;
        }
        if (GameCanvas.keyUp && GameWorld.row > 0) {
            --GameWorld.row;
        }
        if (GameCanvas.keyDown && GameWorld.row < 3) {
            ++GameWorld.row;
        }
        // A held jump key jumps again as the player lands.
        if (GameWorld.jumpTicks > 0) {
            --GameWorld.jumpTicks;
        }
        if (GameCanvas.keyJump && GameWorld.jumpTicks == 0) {
            GameWorld.jumpTicks = 16;
        }
        if (GameCanvas.keySpecial) {
            // Cycles through the unlocked weapons only; with one unlocked it stays 0.
            GameWorld.weapon = (GameWorld.weapon + 1) % GameWorld.weaponsUnlocked;
        }
        if (GameCanvas.keyBomb && GameWorld.bombs > 0) {
            --GameWorld.bombs;
            for (int i = 0; i < GameWorld.enemies.size(); ++i) {
                final Sprite enemy = (Sprite) GameWorld.enemies.elementAt(i);
                // Only enemies already on screen die. Their removal and score come in advance.
                if (enemy.x < 240) {
                    enemy.state = 0;
                }
            }
        }
        if (GameWorld.fireDelay > 0) {
            --GameWorld.fireDelay;
        }
        else if (GameCanvas.keyFire) {
            final Sprite shot = new Sprite(14);
            shot.frame = 3;
            shot.group = GameWorld.row;
            shot.state = GameWorld.weaponDamage[GameWorld.weapon];
            // The shot starts at the player's right edge.
            shot.x = p.x + 16;
            shot.y = rowBase(GameWorld.row) - 20;
            GameWorld.shots.addElement(shot);
            GameWorld.fireDelay = 2;
        }
        // A 32-tall player on row 1 stands at y 196, or 180 in a jump.
        p.y = rowBase(GameWorld.row) - 32 - (GameWorld.jumpTicks > 0 ? 16 : 0);
    }

    /**
     * The world's part of a play tick: shots, the schedule, enemies, hits, and the end of the
     * level or of the run.
     */
    public static final void advance() {
        if (GameWorld.pauseState == 1) {
            return;
        }
        // The view scrolls 2 pixels a tick; viewY is 0 to 12 by row.
        GameCanvas.viewX += 2;
        GameCanvas.viewY = GameWorld.row * 4;
        // Backward, so removing element i skips no other.
        for (int i = GameWorld.shots.size() - 1; i >= 0; --i) {
            final Sprite shot = (Sprite) GameWorld.shots.elementAt(i);
            shot.x += 12;
            boolean gone = shot.x >= 240;
            for (int j = 0; !gone && j < GameWorld.enemies.size(); ++j) {
                final Sprite enemy = (Sprite) GameWorld.enemies.elementAt(j);
                // The span reaches 12 back, to where the shot was before this tick's move, so a
                // narrow enemy cannot be jumped over. Enemies already at 0 hit points let shots
                // through.
                if (enemy.group == shot.group && enemy.state > 0 && shot.x + 4 >= enemy.x && shot.x - 12 <= enemy.x + enemy.getFrameWidth()) {
                    // Hit points may go below 0; the test below is <= 0.
                    enemy.state -= shot.state;
                    gone = true;
                }
            }
            if (gone) {
                GameWorld.shots.removeElementAt(i);
            }
        }
        // New enemies join after the shots have moved, so none is hit on its spawn tick.
        tickWave();
        final Sprite p = GameWorld.player;
        for (int i = GameWorld.enemies.size() - 1; i >= 0; --i) {
            final Sprite enemy = (Sprite) GameWorld.enemies.elementAt(i);
            if (enemy.state <= 0) {
                GameWorld.enemies.removeElementAt(i);
                // Every death scores 100, bombed ones too.
                GameWorld.runScore += 100;
                MidiPlayer.playTrack(1);
                if (enemy.layer == 1 && GameWorld.weaponsUnlocked < GameWorld.weaponDamage.length) {
                    ++GameWorld.weaponsUnlocked;
                    MidiPlayer.playTrack(2);
                }
                continue;
            }
            enemy.x -= enemy.speed;
            // A jumping player lets the enemy pass under it.
            if (enemy.group == GameWorld.row && GameWorld.jumpTicks == 0 && enemy.x < p.x + 16 && enemy.x + enemy.getFrameWidth() > p.x) {
                GameWorld.enemies.removeElementAt(i);
                --GameCanvas.lives;
                if (GameCanvas.lives < 0) {
                    GameCanvas.restartGame();
                    return;
                }
            }
            else if (enemy.x + enemy.getFrameWidth() < 0) {
                GameWorld.enemies.removeElementAt(i);
            }
        }
        // Enemies that escape off the left count as gone too.
        if (GameWorld.spawned == GameWorld.entries && GameWorld.enemies.size() == 0) {
            // Level 7 ends the run only outside practice.
            if (GameCanvas.level == 7 && !GameCanvas.practiceMode) {
                GameCanvas.gameCompleted = true;
                GameCanvas.restartGame();
            }
            else {
                GameCanvas.nextLevel();
            }
        }
    }

    /**
     * Cheat 3589: the level in play ends as won on its next tick. Loading calls this too, before
     * play starts, where it leaves the new level alone.
     */
    public static final void skipLevel() {
        // Outside state 4 nothing is built yet to clear.
        if (GameCanvas.g_gameState != 4) {
            return;
        }
        GameWorld.enemies.removeAllElements();
        GameWorld.spawned = GameWorld.entries;
        // 32768, so no start time up to Short.MAX_VALUE matches again.
        GameWorld.waveTick = Short.MAX_VALUE + 1;
    }

    public static final void unlockWeapons() {
        GameWorld.weaponsUnlocked = GameWorld.weaponDamage.length;
    }

    public static final void clear() {
        // Draw checks these for null and then draws nothing.
        GameWorld.player = null;
        GameWorld.enemies = null;
        GameWorld.shots = null;
    }

    /**
     * Draws one background layer, repeated across the screen and scrolled by the view.
     */
    private static final void drawLayer(final Graphics graphics, final Sprite layer, final int y) {
        final int w = layer.getFrameWidth();
        // Starts at the multiple of the width at or below viewX: viewX 100 and width 64 start at
        // 64. The width must be above 0.
        for (int x = GameCanvas.viewX - GameCanvas.viewX % w; x < GameCanvas.viewX + 240; x += w) {
            layer.setScreenX(x);
            layer.setScreenY(y);
            layer.paint(graphics);
        }
    }

    private static final void drawAll(final Graphics graphics, final Vector sprites) {
        for (int i = 0; i < sprites.size(); ++i) {
            ((Sprite) sprites.elementAt(i)).paint(graphics);
        }
    }

    public static final void draw(final Graphics graphics) {
        final Sprite p = GameWorld.player;
        final Vector enemyList = GameWorld.enemies;
        final Vector shotList = GameWorld.shots;
        if (p == null || enemyList == null || shotList == null) {
            return;
        }
        final String[] texts = GameCanvas.texts;
        graphics.setClip(0, 0, 240, 320);
        final int w = GameCanvas.spriteSheetWidth;
        final int h = GameCanvas.spriteSheetHeight;
        // Scrolls at half the view's speed: viewX 100 and width 48 start at -2.
        for (int x = -(GameCanvas.viewX / 2 % w); x < 240; x += w) {
            for (int y = 0; y < 160; y += h) {
                graphics.drawImage(GameCanvas.spriteSheet, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        drawLayer(graphics, GameCanvas.backSprites, 100);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameCanvas.midSheet, 0, 160, Graphics.TOP | Graphics.LEFT);
        drawLayer(graphics, GameCanvas.midSprites, 140);
        // Paint order is depth: enemies, shots, then the player, all under the front layer.
        drawAll(graphics, enemyList);
        drawAll(graphics, shotList);
        p.paint(graphics);
        drawLayer(graphics, GameCanvas.frontSprites, 304);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameCanvas.overlaySheet, 0, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.drawString(graphics, new StringBuffer().append(texts[28]).append(" ").append(GameWorld.runScore).append("  ").append(texts[29]).append(" ").append(GameCanvas.lives).toString(), 4, 3, true);
        // The weapon is shown counted from 1.
        GameCanvas.drawString(graphics, new StringBuffer().append(texts[13]).append(" ").append(GameCanvas.level).append("  ").append(texts[30]).append(" ").append(GameWorld.bombs).append("  ").append(texts[31]).append(" ").append(GameWorld.weapon + 1).toString(), 4, 14, true);
        if (GameWorld.pauseState == 1) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(50, 120, 140, 70);
            GameCanvas.drawCentered(graphics, texts[32], 128, true);
            // The chosen line is gold, the other silver.
            GameCanvas.drawCentered(graphics, texts[26], 150, GameWorld.pauseChoice != 0);
            GameCanvas.drawCentered(graphics, texts[27], 168, GameWorld.pauseChoice != 1);
        }
    }
}
