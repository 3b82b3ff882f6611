/*
 * Acts as the game's full-screen canvas and passes platform callbacks into the static Game state.
 * mapKey turns each key into a single bit code for Game.keyPressed, paint is handed to Game.paint,
 * and hide/show notifications set Game's paused and inBackground flags. The static helpers run
 * numbered commands against Game (select, back, cursor mode, turn) or against the MIDlet's
 * platformRequest. vibrate reaches the Display through Main.instance, so the MIDlet must be
 * constructed before it is called.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView
extends GameCanvas {
    public static final int[] keyActions = new int[]{-1, 0, -1, -1, -1, -2};
    public static final int[] keyCodes = new int[]{65621, 65622, 65623, 65624, 65627, 65628, 65623, 65625, 65623, 65626, 65629, 65630};
    public static int[] actionStates = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Holds twelve entries, the same count as keyCodes; even positions hold indices 0 to 5 and
     * every odd position is -1.
     */
    public static final int[] indexMap = new int[]{0, -1, 1, -1, 2, -1, 5, -1, 3, -1, 4, -1};
    public static final int[] styles = new int[]{1, 16777215, 1, 16777215, 1, 16777215, 2, 16777215, 1, 16718105, 1, 11366655};
    /**
     * Set only by runStringAction command 1, and true only when the string is exactly "1".
     */
    public static boolean flagOn;
    /**
     * Digits listed in the same order as mapKey's bits 1, 2, 4, 8, 256, 512, 1024, 2048.
     */
    public static final String[] keyDigits = new String[]{"2", "8", "4", "6", "1", "3", "7", "9"};
    /**
     * Small, medium and large plain system fonts, in that order.
     */
    public static final Font[] fonts = new Font[]{Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE)};

    public GameView() {
        // Passing false keeps key events flowing to keyPressed, which all input depends on.
        super(false);
        this.setFullScreenMode(true);
    }

    /**
     * Passes 0 as the argument, which only command 5 reads.
     */
    public static int runAction(int n) {
        return GameView.runActionWith(n, 0);
    }

    /**
     * Queries 4 and 6 return 1 or 0. Commands 0, 1, 2, 3 and 5 act and return 0, and unknown codes
     * do nothing and return 0. For example, command 4 with selectedIndex -1 fails the check and
     * returns canUndo's answer instead.
     */
    public static int runActionWith(int n, int n2) {
        switch (n) {
            case 0: {
                Game.select();
                break;
            }
            case 1: {
                Game.back();
                break;
            }
            case 2: {
                Game.setCursorMode(false);
                break;
            }
            case 3: {
                Game.setCursorMode(true);
                break;
            }
            case 4: {
                // The bounds test keeps canAct from being indexed with -1 or a stale index.
                if (Game.selectedIndex >= 0 && Game.selectedIndex < Game.canAct.length && Game.canAct[Game.selectedIndex]) {
                    return Game.canCommand() ? 1 : 0;
                }
                // without an acting selection this falls through to the undo check
            }
            case 6: {
                return Game.canUndo() ? 1 : 0;
            }
            case 5: {
                // n2 becomes the turn value; Unit.toggleForm passes 7 or 8 here.
                Game.setTurn(n2);
                break;
            }
        }
        return 0;
    }

    /**
     * Command 0 opens the string through platformRequest, and any ConnectionNotFoundException goes
     * to the caller. Command 1 sets flagOn. Every path returns 0.
     */
    public static int runStringAction(int n, String string) throws ConnectionNotFoundException {
        switch (n) {
            case 0: {
                Game.midlet.platformRequest(string);
                break;
            }
            case 1: {
                // A null string throws NullPointerException here.
                flagOn = string.equals("1");
                break;
            }
        }
        return 0;
    }

    /**
     * n is the vibration length in milliseconds; nothing happens while Game.vibrateEnabled is
     * false.
     */
    public static void vibrate(int n) {
        if (Game.vibrateEnabled) {
            Display.getDisplay(Main.instance).vibrate(n);
        }
    }

    /**
     * Sets paused as well as inBackground, so the game is still paused on return; showNotify
     * clears only inBackground.
     */
    public void hideNotify() {
        Game.paused = true;
        Game.inBackground = true;
    }

    public void showNotify() {
        Game.inBackground = false;
    }

    public void keyPressed(int n) {
        Game.keyPressed(this.mapKey(n));
    }

    /**
     * Explicit key codes are tested before game actions, so digit keys always get their own bits.
     * KEY_NUM5 and FIRE both give 16, and digits 2, 8, 4 and 6 share bits 1, 2, 4 and 8 with UP,
     * DOWN, LEFT and RIGHT. Codes -6 and -7 give 64 and 128, swapped when Game.swapKeys is set.
     */
    public final int mapKey(int n) {
        if (n == KEY_NUM5) {
            return 16;
        }
        if (n == -6) {
            return Game.swapKeys ? 128 : 64;
        }
        if (n == -7) {
            return Game.swapKeys ? 64 : 128;
        }
        if (n == KEY_NUM2) {
            return 1;
        }
        if (n == KEY_NUM8) {
            return 2;
        }
        if (n == KEY_NUM4) {
            return 4;
        }
        if (n == KEY_NUM6) {
            return 8;
        }
        if (n == KEY_NUM1) {
            return 256;
        }
        if (n == KEY_NUM3) {
            return 512;
        }
        if (n == KEY_NUM7) {
            return 1024;
        }
        if (n == KEY_NUM9) {
            return 2048;
        }
        if (n == KEY_STAR) {
            return 4096;
        }
        if (n == KEY_POUND) {
            return 8192;
        }
        // Lets devices whose arrow keys are not digit keys still produce the same bits, e.g. a key
        // reporting UP returns 1 just like KEY_NUM2.
        switch (this.getGameAction(n)) {
            case UP: {
                return 1;
            }
            case DOWN: {
                return 2;
            }
            case LEFT: {
                return 4;
            }
            case RIGHT: {
                return 8;
            }
            case FIRE: {
                return 16;
            }
        }
        // Any key not matched above yields 16384.
        return 16384;
    }

    public void paint(Graphics graphics) {
        Game.paint(graphics);
    }
}
