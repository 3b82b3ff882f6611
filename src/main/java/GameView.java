import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameView
extends GameCanvas {
    public static final int[] keyActions = new int[]{-1, 0, -1, -1, -1, -2};
    public static final int[] keyCodes = new int[]{65621, 65622, 65623, 65624, 65627, 65628, 65623, 65625, 65623, 65626, 65629, 65630};
    public static int[] actionStates = new int[]{0, 0, 0, 0, 0, 0};
    public static final int[] indexMap = new int[]{0, -1, 1, -1, 2, -1, 5, -1, 3, -1, 4, -1};
    public static final int[] styles = new int[]{1, 16777215, 1, 16777215, 1, 16777215, 2, 16777215, 1, 16718105, 1, 11366655};
    public static boolean flagOn;
    public static final String[] keyDigits = new String[]{"2", "8", "4", "6", "1", "3", "7", "9"};
    public static final Font[] fonts = new Font[]{Font.getFont(0, 0, 8), Font.getFont(0, 0, 0), Font.getFont(0, 0, 16)};

    public GameView() {
        super(false);
        this.setFullScreenMode(true);
    }

    public static int runAction(int n) {
        return GameView.runActionWith(n, 0);
    }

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
                if (Game.selectedIndex >= 0 && Game.selectedIndex < Game.canAct.length && Game.canAct[Game.selectedIndex]) {
                    return Game.canCommand() ? 1 : 0;
                }
                // without an acting selection this falls through to the undo check
            }
            case 6: {
                return Game.canUndo() ? 1 : 0;
            }
            case 5: {
                Game.setTurn(n2);
                break;
            }
        }
        return 0;
    }

    public static int runStringAction(int n, String string) throws ConnectionNotFoundException {
        switch (n) {
            case 0: {
                ((MIDlet)Game.midlet).platformRequest(string);
                break;
            }
            case 1: {
                flagOn = string.equals("1");
                break;
            }
        }
        return 0;
    }

    public static void vibrate(int n) {
        if (Game.vibrateEnabled) {
            Display.getDisplay(Main.instance).vibrate(n);
        }
    }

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

    public final int mapKey(int n) {
        if (n == 53) {
            return 16;
        }
        if (n == -6) {
            return Game.swapKeys ? 128 : 64;
        }
        if (n == -7) {
            return Game.swapKeys ? 64 : 128;
        }
        if (n == 50) {
            return 1;
        }
        if (n == 56) {
            return 2;
        }
        if (n == 52) {
            return 4;
        }
        if (n == 54) {
            return 8;
        }
        if (n == 49) {
            return 256;
        }
        if (n == 51) {
            return 512;
        }
        if (n == 55) {
            return 1024;
        }
        if (n == 57) {
            return 2048;
        }
        if (n == 42) {
            return 4096;
        }
        if (n == 35) {
            return 8192;
        }
        switch (this.getGameAction(n)) {
            case 1: {
                return 1;
            }
            case 6: {
                return 2;
            }
            case 2: {
                return 4;
            }
            case 5: {
                return 8;
            }
            case 8: {
                return 16;
            }
        }
        return 16384;
    }

    public void paint(Graphics graphics) {
        Game.paint(graphics);
    }
}
