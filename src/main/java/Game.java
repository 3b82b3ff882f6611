/*
 * Runs a two-side turn-based battle on a grid held entirely in static state. The constructor reads
 * the board and units from a whitespace-separated text resource and lays a saved game over them
 * when one is marked running. It then shows the view and starts a thread that advances unit
 * movement in fixed 60 ms steps and flushes the view each frame. step, paint and keyPressed
 * synchronize on Game.class, and shutdown holds that lock while it copies units into the record
 * store, so none of these interleave. The 3D members run in order: createBuffer, buildMesh, then
 * createModel, which pairs the latest buffer with the latest strips.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.rms.RecordStore;

// The battle: its data, rules, actions and keys, the saved game, the loop that steps and paints
// it every 60 ms, and the resources and 3D members that the sprites and models use
public final class Game implements Runnable {
    public static Main midlet;
    public static boolean running;
    public static boolean paused;
    public static boolean inBackground;
    public static boolean vibrateEnabled = true;
    public static boolean swapKeys;

    public static int boardWidth;
    public static int boardHeight;
    public static byte[] terrain;
    /**
     * Indexed by unit type, then by one of two, then by one of 14 values, filled in that order
     * from the battle resource.
     */
    public static byte[][][] unitStats;
    public static int[] bonusThreat;
    public static int[] defaultThreat;
    public static int unitsPerSide;
    public static Unit[][] units;

    public static Random random = new Random();
    /**
     * The slot each side's focus last rested on, kept per side so cycleFocus resumes there when
     * that side's turn comes back.
     */
    public static int[] targetIndex = new int[2];
    /**
     * One flag per slot of the side to move, refilled at each turn change; a true flag keeps the
     * turn open and lets select pick that unit.
     */
    public static boolean[] canAct;
    /**
     * Slot of the selected unit within the side to move, or -1 for none.
     */
    public static int selectedIndex = -1;
    public static int side;
    public static int turn;
    public static int winner;
    public static int cursorX;
    public static int cursorY;
    public static boolean cursorMode;
    public static Unit lastMoved;
    public static boolean animating;
    public static boolean needsRedraw;
    public static int lastDamage;
    public static Unit[] targetList;
    public static int targetCount;
    /**
     * Filled by findInRange and read through getUnitCount and getUnit; sized for both sides, more
     * than any one search can list.
     */
    private static Unit[] found;
    private static int foundCount;
    /**
     * Copies of found pushed by beginTemp and popped by endTemp, last in first out.
     */
    private static final Vector tempStack = new Vector();

    public static RecordStore store;
    public static SaveState state;

    public static GameView view;
    public static Graphics3D renderer;
    public static CameraController camera;
    public static int renderFlags = 7;
    /**
     * createBuffer's handles are indices into this vector, and createModel takes its last element.
     */
    private static final Vector buffers = new Vector();
    private static TriangleStripArray strips;
    /**
     * Applied by createModel to each appearance it is handed.
     */
    private static boolean depthWrite = true;
    private static Thread thread;

    private static final String[] SIDE_NAMES = {"Blue", "Red"};
    private static byte[] text;
    private static int textPos;

    public Game(Main main) {
        midlet = main;
        animating = false;
        readBattle();
        // Must follow readBattle, as restoreState moves the units readBattle created and splits
        // saved cells by boardWidth.
        loadState();
        view = new GameView();
        GameUtils.screenWidth = view.getWidth();
        GameUtils.screenHeight = view.getHeight();
        Model.initPool(600);
        RenderSlot.initPool(130);
        renderer = Graphics3D.getInstance();
        camera = new CameraController();
        Display.getDisplay(main).setCurrent(view);
        // endTurnWhenDue does nothing while this is false; it turns false again when a side wins.
        animating = true;
        running = true;
        // Started last, once every static member the loop reads is set.
        thread = new Thread(this);
        thread.start();
    }

    // Reads the board, the unit stats and each side's units from the shipped data
    private static void readBattle() {
        // The resource is integers separated by whitespace, '#' starting a comment to the end of
        // the line: width, height, width*height terrain values, a type count, 28 values per type,
        // the bonus and then the default threat per type, units per side, then type id, x and y
        // for each unit of side 0 and then of side 1.
        text = loadResource("/battle.txt");
        textPos = 0;
        boardWidth = nextInt();
        boardHeight = nextInt();
        terrain = new byte[boardWidth * boardHeight];
        for (int i = 0; i < terrain.length; i++) {
            terrain[i] = (byte) nextInt();
        }
        // A type count of 3, for example, reads 84 values here.
        unitStats = new byte[nextInt()][2][14];
        for (int t = 0; t < unitStats.length; t++) {
            for (int f = 0; f < 2; f++) {
                for (int s = 0; s < 14; s++) {
                    unitStats[t][f][s] = (byte) nextInt();
                }
            }
        }
        bonusThreat = new int[unitStats.length];
        defaultThreat = new int[unitStats.length];
        for (int t = 0; t < unitStats.length; t++) {
            bonusThreat[t] = nextInt();
        }
        for (int t = 0; t < unitStats.length; t++) {
            defaultThreat[t] = nextInt();
        }
        unitsPerSide = nextInt();
        units = new Unit[2][unitsPerSide];
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                Unit unit = Unit.create(nextInt());
                unit.side = (byte) s;
                // Java evaluates arguments left to right, so the first number read is x, matching
                // restoreState's init(cell % boardWidth, cell / boardWidth).
                unit.init(nextInt(), nextInt());
                units[s][i] = unit;
            }
        }
        // Side 0 moves first, so all its slots start able to act.
        canAct = new boolean[unitsPerSide];
        for (int i = 0; i < unitsPerSide; i++) {
            canAct[i] = true;
        }
        targetList = new Unit[2 * unitsPerSide];
        found = new Unit[2 * unitsPerSide];
        foundCount = 0;
        targetIndex[0] = 0;
        targetIndex[1] = 0;
        selectedIndex = -1;
        lastMoved = null;
        side = 0;
        turn = 1;
        winner = -1;
        paused = false;
        cursorMode = true;
        // Puts the cursor on side 0's first living unit, searching from slot 0.
        cycleFocus(0);
    }

    /**
     * Skips whitespace and '#' comments, then parses the run of bytes above space; a '-' belongs
     * to the run, so negative numbers parse. For two spaces, a '# size' comment, a newline and
     * then ' 8 6', the first call skips up to the 8, returns 8 and leaves textPos on the space
     * before 6.
     */
    private static int nextInt() {
        while (text[textPos] <= ' ' || text[textPos] == '#') {
            if (text[textPos] == '#') {
                while (text[textPos] != '\n') {
                    textPos++;
                }
            }
            textPos++;
        }
        int start = textPos;
        while (textPos < text.length && text[textPos] > ' ') {
            textPos++;
        }
        // A token that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(new String(text, start, textPos - start));
    }

    // Opens the record store and, where it holds a battle in progress, puts the units back as saved
    private static void loadState() {
        // Stays null unless the open succeeds, and shutdown skips saving while it is null.
        store = null;
        state = new SaveState();
        try {
            store = RecordStore.openRecordStore("save", true);
            // Only record 1 is ever read or written.
            if (store.getNumRecords() > 0) {
                state.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
                // A battle saved after a win has running false and is not restored.
                if (state.running) {
                    restoreState();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each saved cell is y * boardWidth + x, or -1 for a unit no longer alive; with boardWidth 8,
     * cell 19 puts the unit at (3, 2).
     */
    private static void restoreState() {
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                Unit unit = units[s][i];
                int cell = state.slotKeys[s][i];
                if (cell < 0) {
                    unit.active = false;
                    continue;
                }
                unit.init(cell % boardWidth, cell / boardWidth);
                unit.setMorale(state.slotValues[s][i]);
                if (state.slotFlags[s][i] == 1) {
                    unit.toggleForm(false);
                }
            }
        }
        side = state.currentIndex;
        turn = state.frameCount;
        paused = state.paused;
        // Moves the cursor to the restored side's living unit at or after its focus slot.
        cycleFocus(0);
    }

    // Saves the battle into the record store and stops the loop
    public static void shutdown(int n) {
        // n is not read. The lock keeps step, paint and keyPressed from changing units while they
        // are copied into the state.
        synchronized (Game.class) {
            // A finished battle, with animating false, is saved as not running, so the next start
            // begins from the resource.
            state.running = animating;
            state.paused = paused;
            state.currentIndex = side;
            state.frameCount = turn;
            for (int s = 0; s < 2; s++) {
                for (int i = 0; i < unitsPerSide; i++) {
                    Unit unit = units[s][i];
                    // A unit no longer alive is saved as cell -1.
                    state.slotKeys[s][i] = isAlive(unit) ? cellIndex(unit.gridX, unit.gridY) : -1;
                    state.slotValues[s][i] = unit.getMorale();
                    state.slotFlags[s][i] = unit.form;
                }
            }
            if (store != null) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    state.save(new DataOutputStream(bytes));
                    byte[] data = bytes.toByteArray();
                    // The first record added to a new store gets id 1, which later saves
                    // overwrite.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(1, data, 0, data.length);
                    }
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
            // The loop sees this after its current frame and exits.
            running = false;
        }
        // Joined outside the lock, since the loop's step and paint need it to finish their frame;
        // the loop thread itself skips the join, as it would wait on itself forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Each frame steps the battle unless paused, flushes the view and sleeps what remains of 60
     * ms, at least 1 ms: a 45 ms frame sleeps 15, a 70 ms frame sleeps 1.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                step();
            }
            view.flushGraphics();
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Every unit advances by a fixed 60 ms whatever the frame took, so slow frames slow the motion
     * down instead of skipping ahead.
     */
    private static synchronized void step() {
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                units[s][i].stepMove(60);
            }
        }
        endTurnWhenDue();
    }

    // A side with no living unit has lost; with no unit of the side to move able to act and none
    // moving, the other side's turn begins
    private static void endTurnWhenDue() {
        if (!animating) {
            return;
        }
        int[] living = new int[2];
        boolean busy = false;
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                Unit unit = units[s][i];
                if (isAlive(unit)) {
                    living[s]++;
                    // Only living units of the side to move hold the turn, by still being able to
                    // act or by being mid-move.
                    busy |= s == side && (canAct[i] || unit.isMovingNow());
                }
            }
        }
        if (living[0] == 0 || living[1] == 0) {
            // If both sides are empty at once, side 1 is named winner.
            winner = living[0] == 0 ? 1 : 0;
            animating = false;
        } else if (!busy) {
            side = 1 - side;
            setTurn(turn + 1);
            // Only the new side's slots are refilled; a dead slot gets false so it cannot hold the
            // turn open.
            for (int i = 0; i < unitsPerSide; i++) {
                units[side][i].resetTurn();
                canAct[i] = isAlive(units[side][i]);
            }
            // Selection and undo do not carry across turns.
            selectedIndex = -1;
            lastMoved = null;
            cycleFocus(0);
        }
    }

    // GameView.paint: a cleared screen, then the 3D pass and the board, or "Paused"
    public static synchronized void paint(Graphics g) {
        // The whole screen is cleared first, so neither the pause screen nor the board shows over
        // an older frame.
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        if (paused) {
            g.setColor(0xFFFFFF);
            g.drawString("Paused", GameUtils.screenWidth / 2, GameUtils.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // The 3D pass draws all RenderSlots and then releases them, before the board is painted
        // over it.
        renderer.bindTarget(g);
        camera.bindCamera(renderer);
        RenderSlot.drawAll();
        RenderSlot.releaseAll();
        renderer.releaseTarget();
        needsRedraw = false;
        int width = GameUtils.screenWidth;
        // Cells are 32 pixels square with a 1 pixel gap; top is the first row below the board,
        // where the status line goes: a 6-row board puts it at y 192 and the text at 198.
        int top = boardHeight << 5;
        for (int y = 0; y < boardHeight; y++) {
            for (int x = 0; x < boardWidth; x++) {
                // Terrain above 0 is drawn in the darker green.
                g.setColor(terrain[cellIndex(x, y)] > 0 ? 0x2E6B2E : 0x4E9A3E);
                g.fillRect(x << 5, y << 5, 31, 31);
            }
        }
        g.setFont(GameView.fonts[0]);
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                Unit unit = units[s][i];
                if (!isAlive(unit)) {
                    continue;
                }
                // The offsets carry a unit between cells while it moves.
                int px = (unit.gridX << 5) + unit.offsetX;
                int py = (unit.gridY << 5) + unit.offsetY;
                g.setColor(s == 0 ? 0x3060F0 : 0xE03030);
                g.fillRect(px + 4, py + 4, 24, 24);
                if (s == side && i == selectedIndex) {
                    g.setColor(0xFFFF00);
                    g.drawRect(px + 2, py + 2, 27, 27);
                }
                g.setColor(0xFFFFFF);
                g.drawString(String.valueOf(unit.getMorale()), px + 16, py + 9, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(0xFFFFFF);
        g.drawRect(cursorX << 5, cursorY << 5, 31, 31);
        g.drawRect((cursorX << 5) + 1, (cursorY << 5) + 1, 29, 29);
        // Once a side has won, its name replaces the turn line and no action labels show.
        if (winner >= 0) {
            g.drawString(new StringBuffer().append(SIDE_NAMES[winner]).append(" wins").toString(), width / 2, top + 6, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.drawString(new StringBuffer().append("Turn ").append(turn).append(" ").append(SIDE_NAMES[side]).toString(), width / 2, top + 6, Graphics.TOP | Graphics.HCENTER);
        // The labels show when runAction returns 1 for these ids; keyPressed checks id 4 the same
        // way before toggling form.
        if (GameView.runAction(4) == 1) {
            g.drawString("Form", 2, top + 6, Graphics.TOP | Graphics.LEFT);
        }
        if (GameView.runAction(6) == 1) {
            g.drawString("Undo", width - 2, top + 6, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // A key, as GameView.mapKey gives it
    public static synchronized void keyPressed(int key) {
        // Any key while paused only unpauses and is not acted on.
        if (paused) {
            paused = false;
            return;
        }
        // After a win no key has any effect.
        if (!animating) {
            return;
        }
        // Keys 1 and 2 move the cursor up and down, 4 and 8 left and right, each stopping at the
        // board edge; out of cursor mode, 1 and 4 step the focus back and 2 and 8 forward.
        if (key == 1 || key == 2 || key == 4 || key == 8) {
            if (!cursorMode) {
                cycleFocus(key == 1 || key == 4 ? -1 : 1);
            } else if (key == 1 && cursorY > 0) {
                cursorY--;
            } else if (key == 2 && cursorY < boardHeight - 1) {
                cursorY++;
            } else if (key == 4 && cursorX > 0) {
                cursorX--;
            } else if (key == 8 && cursorX < boardWidth - 1) {
                cursorX++;
            }
        } else if (key == 16) {
            GameView.runAction(0);
        } else if (key == 128) {
            GameView.runAction(1);
        } else if (key == 64) {
            // The form changes only for a selected unit and only when runAction(4) returns 1, the
            // condition paint uses to show "Form".
            if (GameView.runAction(4) == 1 && selectedIndex >= 0) {
                units[side][selectedIndex].toggleForm(true);
            }
        } else if (key == 4096) {
            GameView.runAction(2);
        } else if (key == 8192) {
            GameView.runAction(3);
        }
    }

    // Moves the side's focus by step over its living units (0: stays on a living one); the cursor follows
    private static void cycleFocus(int step) {
        // With 4 units, focus on slot 3 and step 1, i starts at (3 + 1 + 4) % 4 = 0 and, while the
        // slot is dead, moves on to 1, 2 and so on; a negative step moves by n - 1, one back
        // modulo n, and adding n keeps the sum non-negative when stepping back from slot 0. At
        // most n - 1 further slots are tried, so with no unit alive it stops on a dead one.
        int n = unitsPerSide;
        int i = (targetIndex[side] + step + n) % n;
        for (int k = 1; k < n && !isAlive(units[side][i]); k++) {
            i = (i + (step < 0 ? n - 1 : 1)) % n;
        }
        targetIndex[side] = i;
        cursorX = units[side][i].gridX;
        cursorY = units[side][i].gridY;
    }

    // Selects the unit under the cursor, or has the selected unit attack the enemy or move to the cell there
    public static void select() {
        // Orders take two presses: the first picks an own unit still able to act, the second, on
        // another cell, moves it to an empty cell or attacks an enemy there.
        Unit target = unitAt(cursorX, cursorY);
        if (selectedIndex < 0) {
            if (target != null && target.side == side && canAct[indexOf(target)]) {
                selectedIndex = indexOf(target);
            }
            return;
        }
        Unit unit = units[side][selectedIndex];
        if (target == null) {
            // The path request is a board-sized grid that is zero except for the unit's getHp() at
            // the destination, and a two-entry list holding the destination and then -1, -1.
            byte[][] hp = new byte[boardWidth][boardHeight];
            hp[cursorX][cursorY] = unit.getHp();
            unit.startMove();
            unit.startPath(cursorX, cursorY, hp, new byte[][] {{(byte) cursorX, (byte) cursorY}, {-1, -1}});
            // Recorded so back can take this move back.
            lastMoved = unit;
        } else if (target.side != side && unit.attackUnit(target, 0) && isListed(target)) {
            targetCount = 0;
            unit.calcDamage(target);
            lastDamage = unit.applyDamage(target);
            GameView.vibrate(100);
            // A target whose morale reaches 0 leaves the field.
            if (target.getMorale() == 0) {
                target.leaveField(true);
            }
            // Clearing canAct lets endTurnWhenDue pass the turn once no other unit of the side can
            // act or is moving.
            unit.hasActed = true;
            canAct[selectedIndex] = false;
        }
        // The selection clears after every second press, whether a move, an attack or nothing
        // happened.
        selectedIndex = -1;
    }

    // Deselects; with nothing selected, takes the last move back
    public static void back() {
        // Undo puts the unit back on prevGridX and prevGridY with no offset and moveState 0 and
        // resets its turn; canUndo allows it only for a moved unit that has not acted.
        if (selectedIndex >= 0) {
            selectedIndex = -1;
        } else if (canUndo()) {
            lastMoved.gridX = lastMoved.prevGridX;
            lastMoved.gridY = lastMoved.prevGridY;
            lastMoved.offsetX = 0;
            lastMoved.offsetY = 0;
            lastMoved.moveState = 0;
            lastMoved.resetTurn();
            lastMoved = null;
        }
    }

    public static void setCursorMode(boolean on) {
        cursorMode = on;
    }

    public static boolean canCommand() {
        return selectedIndex >= 0 && !units[side][selectedIndex].hasActed;
    }

    public static boolean canUndo() {
        return lastMoved != null && lastMoved.isMoved() && !lastMoved.hasActed;
    }

    public static void setTurn(int n) {
        turn = n;
    }

    public static void setMoveState(Unit unit, boolean moved) {
        // A moved unit no longer counts as able to act; an unmoved one does again.
        canAct[indexOf(unit)] = !moved;
    }

    /**
     * Slot of the unit within its own side, or -1 when it is not in units.
     */
    private static int indexOf(Unit unit) {
        for (int i = 0; i < unitsPerSide; i++) {
            if (units[unit.side][i] == unit) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first living unit on the cell, side 0 searched first.
     */
    private static Unit unitAt(int x, int y) {
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                Unit unit = units[s][i];
                if (isAlive(unit) && unit.gridX == x && unit.gridY == y) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Searches only the list findInRange last filled.
     */
    private static boolean isListed(Unit unit) {
        for (int i = 0; i < getUnitCount(); i++) {
            if (getUnit(i) == unit) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAlive(Unit unit) {
        return unit != null && unit.active;
    }

    // The index within its side of the unit of that type
    public static int indexOfType(int type) {
        // Side 0 is scanned before side 1, and only the slot comes back, not the side; -1 when no
        // unit has the type.
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < unitsPerSide; i++) {
                if (units[s][i].typeId == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int getPathLength() {
        // Larger than any Manhattan distance on the board, which is at most (width - 1) + (height
        // - 1).
        return boardWidth + boardHeight;
    }

    public static int cellIndex(int x, int y) {
        // Row-major: with boardWidth 8, (3, 2) is cell 19.
        return y * boardWidth + x;
    }

    public static int terrainCost(int cell) {
        // The signed byte read from the resource, so it can be negative.
        return terrain[cell];
    }

    // Lists the living units not of side, other than self, at a distance least..greatest from (x, y)
    public static boolean findInRange(int x, int y, int least, int greatest, Unit self, int side) {
        // Overwrites the previous results; nested searches are wrapped in beginTemp and endTemp to
        // keep them.
        foundCount = 0;
        for (int s = 0; s < 2; s++) {
            // The loop condition skips every slot of the side passed in, so only the other side is
            // listed.
            for (int i = 0; s != side && i < unitsPerSide; i++) {
                Unit unit = units[s][i];
                // Distance is Manhattan with both bounds inclusive: from (2, 2) with least and
                // greatest 1, only the four orthogonal neighbours match.
                int distance = Math.abs(unit.gridX - x) + Math.abs(unit.gridY - y);
                if (isAlive(unit) && unit != self && distance >= least && distance <= greatest) {
                    found[foundCount++] = unit;
                }
            }
        }
        return foundCount > 0;
    }

    public static void beginTemp() {
        // Each beginTemp must be matched by one endTemp; endTemp on an empty stack throws from
        // lastElement.
        Unit[] kept = new Unit[foundCount];
        System.arraycopy(found, 0, kept, 0, foundCount);
        tempStack.addElement(kept);
    }

    public static void endTemp() {
        Unit[] kept = (Unit[]) tempStack.lastElement();
        tempStack.removeElementAt(tempStack.size() - 1);
        System.arraycopy(kept, 0, found, 0, kept.length);
        foundCount = kept.length;
    }

    public static int getUnitCount() {
        return foundCount;
    }

    public static Unit getUnit(int i) {
        return found[i];
    }

    // The product of two 16.16 fixed-point numbers
    public static int scaleDamage(int a, int b) {
        // The long product keeps the high bits: 1.5 (0x18000) times 2.0 (0x20000) is 0x300000000,
        // shifted down to 0x30000, which is 3.0.
        return (int) (((long) a * b) >> 16);
    }

    // Resource n from the jar, or null where there is none
    public static byte[] loadBytes(int n) {
        // Resource 12, for example, is read from "/12".
        return loadResource(new StringBuffer().append("/").append(n).toString());
    }

    // Image ids name their resources directly
    public static int getResourceId(int id) {
        return id;
    }

    private static byte[] loadResource(String name) {
        InputStream in = Game.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns 0 or -1, then closes the stream; an IOException drops what
            // was read and returns null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // A vertex buffer of maxVertices quads, 3 short position and 2 byte texture components a vertex; returns its handle
    public static int createBuffer(Model texture, int maxVertices) {
        // Each quad takes 4 vertices, so maxVertices << 2 are allocated: 3 gives 12. Texture
        // coordinates scale by 1 / texture.width with a 128-texel bias, so a stored byte b lands
        // at b + 128 texels: -128 is the sheet's edge and -120 is 8 texels in.
        VertexBuffer buffer = new VertexBuffer();
        float scale = 1.0F / texture.width;
        buffer.setPositions(new VertexArray(maxVertices << 2, 3, 2), 1.0F, null);
        buffer.setTexCoords(0, new VertexArray(maxVertices << 2, 2, 1), scale, new float[] {128 * scale, 128 * scale});
        buffers.addElement(buffer);
        return buffers.size() - 1;
    }

    /**
     * first and count are in vertices, with 3 shorts per vertex in values.
     */
    public static void uploadVertices(int handle, int first, int count, short[] values) {
        ((VertexBuffer) buffers.elementAt(handle)).getPositions(null).set(first, count, values);
    }

    /**
     * first and count are in vertices, with 2 bytes per vertex in values.
     */
    public static void uploadTexCoords(int handle, int first, int count, byte[] values) {
        ((VertexBuffer) buffers.elementAt(handle)).getTexCoords(0, null).set(first, count, values);
    }

    // Camera position and its yaw, pitch and roll in degrees; roll is not read, as the controller keeps its up vector
    public static void configureCamera(float x, float y, float z, float yaw, float pitch, float roll) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        camera.setPosition(x, y, z);
        // The look-at point is one unit from the camera along its facing: yaw 0 and pitch 0 look
        // toward -z, at (x, y, z - 1); yaw 90 looks toward -x; a positive pitch lowers the point,
        // by 0.5 at 30 degrees, so the camera looks down.
        camera.setLookAt((float) (x - Math.sin(yawRadians) * Math.cos(pitchRadians)), (float) (y - Math.sin(pitchRadians)),
                (float) (z - Math.cos(yawRadians) * Math.cos(pitchRadians)));
    }

    // The triangle strips of the last buffer's quads, four indices a strip, from indices[0]; the
    // arguments after the quad count are not read
    public static void buildMesh(int[] indices, int quadCount, int a, int b, int c, int d, int e, int f, int g, int h, int k) {
        // Three quads give lengths {4, 4, 4}, covering indices[0] to indices[0] + 11 in order;
        // each strip of 4 makes two triangles.
        int[] lengths = new int[quadCount];
        for (int i = 0; i < quadCount; i++) {
            lengths[i] = 4;
        }
        strips = new TriangleStripArray(indices[0], lengths);
    }

    public static void setDepthWrite(boolean on) {
        depthWrite = on;
    }

    // A pooled model whose part is the mesh of the last buffer, strips and this appearance
    public static Model createModel(ModeAppearance appearance) {
        // The appearance takes depthWrite as it stands now, so setDepthWrite must come before this
        // call.
        appearance.appearance.getCompositingMode().setDepthWriteEnable(depthWrite);
        Model model = Model.acquire(false);
        // Uses the last buffer created and the strips of the last buildMesh, so both calls must
        // precede this one for the model to get the intended geometry.
        model.parts = new Object[] {new Mesh((VertexBuffer) buffers.lastElement(), strips, appearance.appearance)};
        return model;
    }
}
