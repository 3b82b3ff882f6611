/**
 * One combat unit on a grid. Its stats come from Game.unitStats by typeId and current form (0 or
 * 1), while the unit holds position, facing, damage taken, morale and movement path. create builds
 * an inactive unit, init places it on the field, applyLevel rescales damage and defense, and
 * stepMove is called repeatedly to slide it along the path set by startPath. getThreat,
 * getDefenseAgainst, calcDamage and applyDamage combine stats, adjacency and random rolls, and
 * lower the target's morale, which also resets its cooldown.
 */
final class Unit {
    public boolean active;
    public boolean turnReady;
    public boolean disabled;
    public byte side;
    public byte typeId;
    public byte form;
    public byte level;
    public byte gridX;
    public byte gridY;
    /**
     * Pixel offset within the 32-unit cell; stepMove keeps both offsets in -16..15.
     */
    public byte offsetX;
    public byte offsetY;
    public byte prevGridX;
    public byte prevGridY;
    public byte dir;
    public byte prevDir;
    public byte moveState;
    public int moveTimer = -1;
    public byte tier;
    public short minDamage;
    public short maxDamage;
    public short defense;
    public int waitTimer;
    /**
     * Current hp is getMaxHp minus this.
     */
    private byte damageTaken;
    private boolean moved;
    public boolean hasActed;
    public boolean needsRefresh;
    /**
     * -1 means no cooldown. setMorale sets it from the morale band, stepMove counts it down by 60
     * to a floor of 0, and addMorale switches it off.
     */
    private int cooldown;
    private int cooldownMax;
    public boolean attackEnded;
    /**
     * Kept between 0 and 100 by setMorale and addMorale.
     */
    private byte morale;
    /**
     * Rows of (x, y) cells ending with a row of -1.
     */
    private byte[][] path;
    private byte pathIndex;
    /**
     * Added to damageTaken when the path ends.
     */
    private byte pendingDamage;
    /**
     * Set by calcDamage and added in applyDamage.
     */
    private int expectedDamage;

    /**
     * Game.setMoveState(this, true) runs only on the first call of a turn; resetTurn undoes it
     * while Game.animating is set.
     */
    public final void startMove() {
        if (!this.moved) {
            Game.setMoveState(this, true);
        }
        this.moved = true;
    }

    public final boolean isHit() {
        return this.damageTaken > 0;
    }

    /**
     * Also stores the current cell in prevGridX/Y.
     */
    public final void resetTurn() {
        if (Game.animating && this.moved) {
            Game.setMoveState(this, false);
        }
        this.moved = false;
        this.damageTaken = 0;
        this.hasActed = false;
        this.attackEnded = false;
        this.prevGridX = this.gridX;
        this.prevGridY = this.gridY;
    }

    public final boolean isMoved() {
        return this.moved;
    }

    /**
     * For example, max hp 30 with 12 damage taken gives 18.
     */
    public final byte getHp() {
        return (byte)(this.getMaxHp() - this.damageTaken);
    }

    /**
     * unitStats is indexed [typeId][form][column]. This class reads column 0 max hp, 1 and 2 min
     * and max range, 3 to 5 base min damage, max damage and defense, 6 in getThreat, 8 ranged, 11
     * support, 12 healer and 13 flying.
     */
    public final byte getMaxHp() {
        return Game.unitStats[this.typeId][this.form][0];
    }

    public final byte getMinRange() {
        return Game.unitStats[this.typeId][this.form][1];
    }

    public final byte getMaxRange() {
        return Game.unitStats[this.typeId][this.form][2];
    }

    /**
     * Reads form 0's max range whatever the current form, and is true when it exceeds 1.
     */
    public final boolean hasCounter() {
        return Game.unitStats[this.typeId][0][2] > 1;
    }

    public final boolean isRanged() {
        return Game.unitStats[this.typeId][0][8] == 1 || Game.unitStats[this.typeId][1][8] == 1;
    }

    public final boolean isFlying() {
        return Game.unitStats[this.typeId][this.form][13] == 1;
    }

    public final boolean isHealer() {
        return Game.unitStats[this.typeId][0][12] == 1;
    }

    public final byte getMorale() {
        return this.morale;
    }

    /**
     * A negative value clamps to 0. Morale under 10 gives a cooldown of 750, under 25 gives 1500,
     * under 50 gives 2500 and under 75 gives 5000; for example, 30 gives 2500, while 75 and above
     * gives -1, turning the cooldown off.
     */
    public final void setMorale(int n) {
        this.morale = (byte)Math.max(0, n);
        if (this.morale < 10) {
            this.cooldownMax = 750;
        } else if (this.morale < 25) {
            this.cooldownMax = 1500;
        } else if (this.morale < 50) {
            this.cooldownMax = 2500;
        } else if (this.morale < 75) {
            this.cooldownMax = 5000;
        } else {
            this.cooldownMax = -1;
        }
        this.cooldown = this.cooldownMax;
    }

    /**
     * Returns an inactive unit of type n in form 0 with no path, so startPath allocates one, no
     * cooldown and level-0 stats.
     */
    public static Unit create(int n) {
        Unit unit = new Unit();
        unit.typeId = (byte)n;
        unit.form = 0;
        unit.damageTaken = 0;
        unit.pathIndex = 0;
        if (unit.path == null || unit.path.length == 0) {
            unit.path = new byte[Game.getPathLength()][2];
        }
        for (int i = 0; i < unit.path.length; ++i) {
            unit.path[i][0] = -1;
            unit.path[i][1] = -1;
        }
        unit.active = false;
        unit.path = null;
        unit.cooldown = -1;
        unit.attackEnded = false;
        unit.turnReady = false;
        unit.disabled = false;
        unit.applyLevel(0);
        return unit;
    }

    /**
     * Each level adds a fifth of the current form's base, rounded down. A base of 12 at level 3
     * gives 12 + 3 * 2 = 18, while a base of 4 never grows.
     */
    public final void applyLevel(int n) {
        this.level = (byte)n;
        byte by = Game.unitStats[this.typeId][this.form][3];
        byte by2 = Game.unitStats[this.typeId][this.form][4];
        byte by3 = Game.unitStats[this.typeId][this.form][5];
        this.minDamage = (short)(by + n * (by / 5));
        this.maxDamage = (short)(by2 + n * (by2 / 5));
        this.defense = (short)(by3 + n * (by3 / 5));
    }

    /**
     * Places the unit at (n, n2) facing 1 with morale 100 and no cooldown. It resets form and
     * level and clears per-turn state through resetTurn.
     */
    public final void init(int n, int n2) {
        this.active = true;
        this.morale = 100;
        this.cooldown = -1;
        this.gridX = (byte)n;
        this.gridY = (byte)n2;
        this.offsetX = 0;
        this.offsetY = 0;
        this.form = 0;
        this.dir = 1;
        this.turnReady = false;
        this.disabled = false;
        this.prevGridX = this.gridX;
        this.prevGridY = this.gridY;
        this.prevDir = this.dir;
        this.moveTimer = -1;
        this.applyLevel(0);
        this.resetTurn();
    }

    /**
     * If this side's target index equals this unit's type index, the loop moves it to the next
     * living non-healer, wrapping after unitsPerSide. When none is found it comes back to the
     * starting index.
     */
    public final void leaveField(boolean resetTimers) {
        this.active = false;
        if (resetTimers) {
            this.waitTimer = 0;
            this.moveTimer = 0;
        }
        int n = Game.indexOfType(this.typeId);
        if (Game.targetIndex[this.side] != -1 && Game.targetIndex[this.side] == n) {
            // Advance to the next living non-healer of this side, wrapping around once
            do {
                if (Game.isAlive(Game.units[this.side][Game.targetIndex[this.side]]) && !Game.units[this.side][Game.targetIndex[this.side]].isHealer()) {
                    return;
                }
                if (++Game.targetIndex[this.side] >= Game.unitsPerSide) {
                    Game.targetIndex[this.side] = 0;
                }
            } while (Game.targetIndex[this.side] != n);
        }
    }

    public final boolean isMovingNow() {
        return this.moveState == 1;
    }

    /**
     * Stats are reapplied for the new form at the same level. When the toggle counts as an action,
     * flying units face 1 and Game.setTurn is called with 8 on entering form 1 or 7 on returning
     * to form 0.
     */
    public final void toggleForm(boolean acted) {
        this.form = (byte)(this.form == 0 ? 1 : 0);
        if (acted) {
            this.hasActed = true;
            this.needsRefresh = true;
            if (this.isFlying()) {
                this.dir = 1;
            }
            if (this.form == 1) {
                GameView.runActionWith(5, 8);
            } else {
                GameView.runActionWith(5, 7);
            }
        }
        this.applyLevel(this.level);
    }

    /**
     * Caps morale at 100 and switches the cooldown off.
     */
    public final void addMorale(int n) {
        this.morale = (byte)Math.min(100, this.morale + n);
        this.cooldown = -1;
    }

    /**
     * Works in pixels with 32 per cell (the shift by 5). X is stepped first, and Y only once X
     * matches the target. Facing becomes 3 or 2 for positive or negative x, and 1 or 0 for
     * positive or negative y. Inactive units return before anything changes, including the
     * cooldown.
     */
    public final void stepMove(int n) {
        int n2;
        if (!this.active) {
            return;
        }
        if (this.moveState == 1) {
            int n3 = (this.gridX << 5) + this.offsetX;
            int n4 = (this.gridY << 5) + this.offsetY;
            int n5 = this.path[this.pathIndex][0] << 5;
            int n6 = this.path[this.pathIndex][1] << 5;
            // Slide 15 units per step towards the next path cell, never overshooting it
            if (n5 != n3) {
                int n7 = n5;
                int n8 = n7 < n3 ? -15 : 15;
                int n9 = n7 - n3;
                // Moving from 64 to 96 goes 79, then 94 (gridX 3, offset -2), then the step
                // shrinks to 2 and lands exactly on 96.
                if (n9 > 0 && (n9 -= n8) < 0 || n9 < 0 && (n9 -= n8) > 0) {
                    n8 += n9;
                }
                n2 = n8;
                this.offsetX = (byte)(this.offsetX + n2);
                // Carrying the offset into the grid keeps gridX the nearest cell to the drawn
                // position.
                if (this.offsetX >= 16) {
                    this.offsetX = (byte)(this.offsetX - 32);
                    this.gridX = (byte)(this.gridX + 1);
                } else if (this.offsetX < -16) {
                    this.offsetX = (byte)(this.offsetX + 32);
                    this.gridX = (byte)(this.gridX - 1);
                }
                if (n2 > 0) {
                    this.dir = 3;
                } else {
                    this.dir = 2;
                }
            } else if (n6 != n4) {
                int n10 = n6;
                int n11 = n10 < n4 ? -15 : 15;
                int n12 = n10 - n4;
                if (n12 > 0 && (n12 -= n11) < 0 || n12 < 0 && (n12 -= n11) > 0) {
                    n11 += n12;
                }
                n2 = n11;
                this.offsetY = (byte)(this.offsetY + n2);
                if (this.offsetY >= 16) {
                    this.offsetY = (byte)(this.offsetY - 32);
                    this.gridY = (byte)(this.gridY + 1);
                } else if (this.offsetY < -16) {
                    this.offsetY = (byte)(this.offsetY + 32);
                    this.gridY = (byte)(this.gridY - 1);
                }
                if (n2 > 0) {
                    this.dir = 1;
                } else {
                    this.dir = 0;
                }
            }
            n3 = (this.gridX << 5) + this.offsetX;
            n4 = (this.gridY << 5) + this.offsetY;
            // On reaching a cell it moves to the next row unless that row is the -1 end marker, so
            // a marker must follow the last cell. At the end it stops, applies pendingDamage and
            // sets attackEnded for units with hasCounter.
            if (n3 == n5 && n4 == n6) {
                int next = this.pathIndex + 1;
                if (this.path[next][0] != -1 && this.path[next][1] != -1) {
                    this.pathIndex = (byte)next;
                } else {
                    this.moveState = 0;
                    this.damageTaken = (byte)(this.damageTaken + this.pendingDamage);
                    if (this.hasCounter()) {
                        this.attackEnded = true;
                    }
                }
            }
        }
        // Runs every call once the unit is active, whether or not it is moving.
        if (this.cooldown != -1 && (this.cooldown -= 60) < 0) {
            this.cooldown = 0;
        }
    }

    /**
     * pendingDamage is current hp minus byArray[n][n2], so on arrival hp equals that table value;
     * hp 20 and a table value of 14 give 6. The buffer is sized by Game.getPathLength and
     * reallocated when that length changes, and byArray2 must not have more rows than it.
     */
    public final void startPath(int n, int n2, byte[][] byArray, byte[][] byArray2) {
        this.moveState = 1;
        this.pendingDamage = (byte)(this.getHp() - byArray[n][n2]);
        int n3 = Game.getPathLength();
        if (this.path == null || this.path.length == 0 || this.path.length != n3) {
            this.path = new byte[n3][2];
        }
        for (int i = 0; i < byArray2.length; ++i) {
            this.path[i][0] = byArray2[i][0];
            this.path[i][1] = byArray2[i][1];
        }
        this.pathIndex = 0;
    }

    /**
     * Zero min damage sets Game.lastDamage to 0 and returns false; otherwise Game.findInRange
     * decides using this unit's cell and current-form range.
     */
    public final boolean attackUnit(Unit unit, int n) {
        byte minRange = this.getMinRange();
        byte maxRange = this.getMaxRange();
        if (this.minDamage == 0) {
            Game.lastDamage = 0;
            return false;
        }
        return Game.findInRange(this.gridX, this.gridY, minRange, maxRange, this, this.side);
    }

    /**
     * Rolls minDamage plus a value in 0 to spread-1 plus threat. Only an adjacent target
     * (Manhattan distance 1) gets a bonus. Each unit found around the target with positive base
     * damage and min range 1 adds 16384, a quarter of 1 << 16, to the factor and is appended to
     * Game.targetList. The roll is shifted into 16.16 form for scaleDamage and shifted back. Other
     * targets give expectedDamage 0.
     */
    public final void calcDamage(Unit unit) {
        int n = this.maxDamage - this.minDamage;
        int n2 = this.getThreat(unit);
        int n3 = this.minDamage + Math.abs(Game.random.nextInt() % n) + n2;
        int n4 = 0;
        int n5 = Math.abs(unit.gridX - this.gridX) + Math.abs(unit.gridY - this.gridY);
        int n6 = 0;
        if (n5 == 1) {
            Game.beginTemp();
            Game.findInRange(unit.gridX, unit.gridY, 1, 1, this, unit.side);
            for (n5 = 0; n5 < Game.getUnitCount(); ++n5) {
                Unit unit2 = Game.getUnit(n5);
                byte by = Game.unitStats[unit2.typeId][unit2.form][3];
                byte by2 = Game.unitStats[unit2.typeId][unit2.form][1];
                if (by <= 0 || by2 != 1) continue;
                n6 += 16384;
                Game.targetList[Game.targetCount++] = unit2;
            }
            if (n6 > 0) {
                n4 += Game.scaleDamage(n3 << 16, n6) >> 16;
                Game.needsRedraw = true;
            }
            Game.endTemp();
        }
        this.expectedDamage = n4;
    }

    /**
     * Makes a fresh roll, adds expectedDamage and subtracts the target's terrain, support and
     * defense. The result is scaled by attacker morale percent, with a floor of 5. For example, a
     * roll of 20, expected damage 5, defense 10 and morale 80 give 15 * 80 / 100 = 12. Type 10
     * targets take 0 on half the rolls. The returned value is the morale the target loses unless
     * it is disabled.
     */
    public final int applyDamage(Unit unit) {
        int n = this.maxDamage - this.minDamage;
        int n2 = this.getThreat(unit);
        int n3 = this.minDamage + Math.abs(Game.random.nextInt() % n) + n2;
        int n4 = unit.getDefenseAgainst(this);
        n4 += unit.defense;
        int n5 = (n3 + this.expectedDamage - n4) * this.morale / 100;
        if (n5 < 5) {
            n5 = 5;
        }
        if (unit.typeId == 10 && Math.abs(Game.random.nextInt()) % 100 >= 50) {
            n5 = 0;
        }
        if (!unit.disabled) {
            unit.setMorale(unit.morale - n5);
        }
        return n5;
    }

    /**
     * Looks for another living unit on the same side with nonzero column 11 within one cell,
     * diagonals included.
     */
    public final boolean hasAdjacentAlly() {
        for (int i = 0; i < Game.unitsPerSide; ++i) {
            Unit unit;
            if (!Game.isAlive(unit = Game.units[this.side][i]) || unit == this || Game.unitStats[unit.typeId][unit.form][11] == 0) continue;
            int n = Math.abs(unit.gridX - this.gridX);
            int n2 = Math.abs(unit.gridY - this.gridY);
            if (n > 1 || n2 > 1) continue;
            return true;
        }
        return false;
    }

    /**
     * Adds 15 for an adjacent supporter, plus a per-type bonus taken from bonusThreat or
     * defaultThreat according to the target's column 6.
     */
    public final int getThreat(Unit unit) {
        int n = 0;
        Game.beginTemp();
        if (this.hasAdjacentAlly()) {
            n += 15;
        }
        n += Game.unitStats[unit.typeId][unit.form][6] == 1 ? Game.bonusThreat[this.typeId] : Game.defaultThreat[this.typeId];
        Game.endTemp();
        return n;
    }

    /**
     * Terrain cost of this unit's cell plus 15 when an adjacent supporter exists.
     */
    public final int getDefenseAgainst(Unit unit) {
        int n = Game.terrainCost(Game.cellIndex(this.gridX, this.gridY));
        Game.beginTemp();
        if (this.hasAdjacentAlly()) {
            n += 15;
        }
        Game.endTemp();
        return n;
    }
}
