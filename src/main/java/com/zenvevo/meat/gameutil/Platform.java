/*
 * Models a level tile that pushes sprites out of its collision box and can carry them. action
 * resolves one sprite against the tile and returns a code. It tests sides according to the
 * platform type and the flags bit mask, in an order chosen from the sprite's last collision, and
 * snaps the sprite against the first side hit; elevators also record sprites that hit a sticky
 * side as cargo. update then moves each rider with the platform or by the conveyor speed, dropping
 * riders that left their recorded spot. makeSolid and makeSticky edit the shared flags that action
 * reads.
 */
package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.Tile;

public class Platform extends Tile {
    private static final int RETURN_VALUE = 3;
    private static final int NUM_CARGO = 2;
    public static final int TYPE = 0;
    public static final byte SEMI_SOLID = 1;
    public static final byte ELEVATOR = 2;
    public static final byte CONVEYOR = 3;
    /**
     * SURFACE is both the index of the platform type and the no-hit code that action starts from.
     */
    static final int SURFACE = 0;
    /**
     * Sticky bits fill the low four bits, one per side; on an elevator, a sprite hitting a sticky
     * side becomes cargo.
     */
    static final int STICKY_BOTTOM = 2;
    static final int STICKY_TOP = 1;
    static final int STICKY_LEFT = 4;
    static final int STICKY_RIGHT = 8;
    /**
     * Solid bits fill the high four bits; the typed platforms test a side only when its bit is
     * set.
     */
    static final int SOLID_TOP = 16;
    static final int SOLID_BOTTOM = 32;
    static final int SOLID_LEFT = 64;
    static final int SOLID_RIGHT = 128;
    static final int LAST_H = 1;
    static final int LAST_V = 2;
    /**
     * Direction codes stored in column 0 of cargo_data, naming the platform face the rider
     * touches.
     */
    static final int TOP = 1;
    static final int BOTTOM = 2;
    static final int LEFT = 3;
    static final int RIGHT = 4;
    /**
     * Type codes kept in platform_properties[0]; SOLID is the default because a new byte array
     * holds zeros.
     */
    public static final byte SOLID = 0;
    /**
     * Codes returned by action: HIT_ for a plain hit, CONVEYOR_ for a conveyor hit and ELEVATOR_
     * when an elevator reports a rider.
     */
    public static final byte HIT_TOP = 4;
    public static final byte HIT_BOTTOM = 5;
    public static final byte HIT_LEFT = 6;
    public static final byte HIT_RIGHT = 7;
    public static final byte ELEVATOR_TOP = 8;
    public static final byte ELEVATOR_BOTTOM = 9;
    public static final byte ELEVATOR_LEFT = 10;
    public static final byte ELEVATOR_RIGHT = 11;
    public static final byte CONVEYOR_TOP = 12;
    public static final byte CONVEYOR_BOTTOM = 13;
    public static final byte CONVEYOR_LEFT = 14;
    public static final byte CONVEYOR_RIGHT = 15;
    public static final int CONVEYOR_SPEED = 1;
    // [SURFACE] platform type, [1] conveyor speed, [NUM_CARGO] cargo count, [RETURN_VALUE] last action result
    private byte[] platform_properties = new byte[RIGHT];
    /**
     * 240 is 16+32+64+128, so every side starts solid and none sticky.
     */
    private int flags = 240;
    /**
     * Riders in insertion order; only the first platform_properties[NUM_CARGO] slots are live.
     */
    private Sprite[] cargo;
    /**
     * Per rider: the direction code, then the x and y recorded at the last sync, which cargoMoved
     * compares against.
     */
    private int[][] cargo_data;

    public Platform(int loc_x, int loc_y, Actor sprite, short width, short height) {
        super(loc_x, loc_y, sprite, width, height);
    }

    public Platform() {
    }

    /**
     * Registers a rider once, compared by identity, so repeated hits from the same sprite keep a
     * single entry. When both arrays are full they grow by five slots; the new data rows past the
     * old count start as zeroed int[3].
     */
    private void addCargo(Sprite sprite, int direction) {
        boolean cargo_exists = false;
        for (int i = platform_properties[NUM_CARGO] - 1; i >= 0; --i) {
            if (cargo[i] != sprite) {
                continue;
            }
            cargo_exists = true;
            break;
        }
        if (!cargo_exists) {
            Sprite[] temp;
            int[][] temp_data;
            // For example, with 5 riders in 5 slots, both arrays grow to 10.
            if (platform_properties[NUM_CARGO] == cargo.length) {
                temp = new Sprite[platform_properties[NUM_CARGO] + 5];
                System.arraycopy(cargo, 0, temp, 0, platform_properties[NUM_CARGO]);
                cargo = temp;
                temp_data = new int[platform_properties[NUM_CARGO] + 5][3];
                System.arraycopy(cargo_data, 0, temp_data, 0, platform_properties[NUM_CARGO]);
                cargo_data = temp_data;
            }
            cargo[platform_properties[NUM_CARGO]] = sprite;
            cargo_data[platform_properties[NUM_CARGO]][0] = direction;
            // The saved position is the baseline that a later cargoMoved compares against.
            cargo_data[platform_properties[NUM_CARGO]][1] = sprite.loc[0];
            cargo_data[platform_properties[NUM_CARGO]][2] = sprite.loc[1];
            ++platform_properties[NUM_CARGO];
        }
    }

    /**
     * A top or bottom rider has left when its y differs from the recorded y, or its collision span
     * no longer overlaps the platform horizontally. A side rider is judged by x and vertical
     * overlap instead. An unknown direction counts as still attached.
     */
    private boolean cargoMoved(int index) {
        Sprite sprite = cargo[index];
        boolean moved;
        switch (cargo_data[index][0]) {
        case TOP:
            // For example, with the platform spanning x 100..140 and a rider at 141..160, getCLeft
            // 141 exceeds 140, so the rider has walked off.
            if (sprite.loc[1] != cargo_data[index][2] || sprite.getCRight() < getCLeft() || sprite.getCLeft() > getCRight()) {
                moved = true;
            } else {
                moved = false;
            }
            break;

        case BOTTOM:
            if (sprite.loc[1] != cargo_data[index][2] || sprite.getCRight() < getCLeft() || sprite.getCLeft() > getCRight()) {
                moved = true;
            } else {
                moved = false;
            }
            break;

        case LEFT:
            if (sprite.loc[0] != cargo_data[index][1] || sprite.getCBottom() < getCTop() || sprite.getCTop() > getCBottom()) {
                moved = true;
            } else {
                moved = false;
            }
            break;

        case RIGHT:
            if (sprite.loc[0] != cargo_data[index][1] || sprite.getCBottom() < getCTop() || sprite.getCTop() > getCBottom()) {
                moved = true;
            } else {
                moved = false;
            }
            break;

        default:
            moved = false;
        }
        return moved;
    }

    private boolean checkBottom(Sprite sprite) {
        boolean collision = false;
        // Mirror of checkTop for the sprite's top crossing the platform bottom from below; the
        // last clause covers a platform that moved down into the sprite.
        if (((sprite.getOldCTop() >= getOldCBottom()) && (sprite.getCTop() <= getCBottom())) || ((getOldCBottom() <= sprite.getOldCTop()) && (getCBottom()
                >= sprite.getCTop())) || ((sprite.getOldCTop() >= getCBottom()) && (sprite.getCTop() <= getCBottom()))) {
            // Moves the sprite by the overlap, the platform's collision bottom minus the sprite's
            // collision top.
            sprite.setTop(sprite.getTop() - sprite.getCTop() + getCBottom());
            sprite.hadCollision((byte) 16);
            platform_properties[RETURN_VALUE] = HIT_BOTTOM;
            collision = true;
        }
        return collision;
    }

    private boolean checkLeft(Sprite sprite) {
        boolean collision = false;
        // Detects a hit on the platform's left face: the sprite's right edge crossed the
        // platform's left edge, or the platform moved into it.
        if (((sprite.getOldCRight() <= getOldCLeft()) && (sprite.getCRight() >= getCLeft())) || ((getOldCLeft() >= sprite.getOldCRight()) && (getCLeft()
                <= sprite.getCRight())) || ((sprite.getOldCRight() <= getCLeft()) && (sprite.getCRight() >= getCLeft()))) {
            // Shifts the sprite horizontally by the platform's collision left minus the sprite's
            // collision right.
            sprite.setRight(sprite.getRight() - sprite.getCRight() + getCLeft());
            sprite.hadCollision((byte) 15);
            platform_properties[RETURN_VALUE] = HIT_LEFT;
            collision = true;
        }
        return collision;
    }

    private boolean checkRight(Sprite sprite) {
        boolean collision = false;
        // Detects a hit on the platform's right face: the sprite's left edge crossed the
        // platform's right edge, mirroring checkLeft.
        if (((sprite.getOldCLeft() >= getOldCRight()) && (sprite.getCLeft() <= getCRight())) || ((getOldCRight() <= sprite.getOldCLeft()) && (getCRight()
                >= sprite.getCLeft())) || ((sprite.getOldCLeft() >= getCRight()) && (sprite.getCLeft() <= getCRight()))) {
            sprite.setLeft(sprite.getLeft() - sprite.getCLeft() + getCRight());
            sprite.hadCollision((byte) 15);
            platform_properties[RETURN_VALUE] = HIT_RIGHT;
            collision = true;
        }
        return collision;
    }

    /**
     * Detects the sprite crossing the platform top from above: it was at or above the top before
     * and is at or below it now. The third clause measures the old sprite edge against the
     * platform's current top, so a platform that rose into a resting sprite still counts.
     */
    private boolean checkTop(Sprite sprite) {
        boolean collision = false;
        if (((sprite.getOldCBottom() <= getOldCTop()) && (sprite.getCBottom() >= getCTop())) || ((getOldCTop() >= sprite.getOldCBottom()) && (getCTop()
                <= sprite.getCBottom())) || ((sprite.getOldCBottom() <= getCTop()) && (sprite.getCBottom() >= getCTop()))) {
            // The sprite bottom moves by the platform top minus the sprite's collision bottom:
            // with bottom 110, collision bottom 108 and platform top 100, the new bottom is 102.
            sprite.setBottom(sprite.getBottom() - sprite.getCBottom() + getCTop());
            // 16 equals SOLID_TOP, the value that action compares with sprite.lastCollision() when
            // picking the order of sides.
            sprite.hadCollision((byte) 16);
            platform_properties[RETURN_VALUE] = HIT_TOP;
            collision = true;
        }
        return collision;
    }

    /**
     * Closes the gap by shifting later riders down one slot, so insertion order is kept; for
     * riders A, B, C, removing index 0 leaves B, C and a count of 2.
     */
    private void removeCargo(int index) {
        int i;
        for (i = index; i < platform_properties[NUM_CARGO] - 1; ++i) {
            cargo[i] = cargo[i + 1];
            cargo_data[i] = cargo_data[i + 1];
        }
        // After the loop, i is the old last live slot.
        cargo[i] = null;
        // the freed slot must not share its row with the entry shifted before it
        cargo_data[i] = new int[3];
        --platform_properties[NUM_CARGO];
    }

    /**
     * Resolves one sprite against this tile and returns the code also left in
     * platform_properties[RETURN_VALUE]. The check helpers run as side effects inside the if
     * conditions. Because || stops at the first side that reports a hit, a sprite is pushed out of
     * at most one side per call, and the branches themselves do nothing.
     */
    @Override
    public int action(Sprite sprite) {
	// Resetting here makes a call without a hit return SURFACE rather than the previous call's
	// code.
	platform_properties[RETURN_VALUE] = SURFACE;
	switch (platform_properties[SURFACE]) {
	case ELEVATOR:
	case CONVEYOR:
	case SEMI_SOLID:
            if (collidesWith(sprite)) {
                // After a collision recorded as 16, top and bottom are tried before left and
                // right; otherwise horizontal sides go first. For these types a side is tried only
                // when its solid flag is set.
                if (sprite.lastCollision() == SOLID_TOP) {
                    if ((((flags & SOLID_TOP) > 0) && checkTop(sprite)) || (((flags & SOLID_BOTTOM) > 0) && checkBottom(sprite)) || (((flags & SOLID_LEFT) > 0) && checkLeft(sprite)) || (((flags
                            & SOLID_RIGHT) > 0) && checkRight(sprite))) {
                    } else {
                    }
                } else if ((((flags & SOLID_LEFT) > 0) && checkLeft(sprite)) || (((flags & SOLID_RIGHT) > 0) && checkRight(sprite)) || (((flags
                        & SOLID_TOP) > 0) && checkTop(sprite)) || (((flags & SOLID_BOTTOM) > 0) && checkBottom(sprite))) {
                } else {
                }
            }
            // Semi-solid platforms return the plain HIT_ code; conveyors relabel it and elevators
            // collect cargo.
            if (platform_properties[0] != SEMI_SOLID) {
                if (platform_properties[0] == CONVEYOR) {
                    // With no hit the value is still SURFACE, which matches no case, so SURFACE is
                    // returned.
                    switch (platform_properties[RETURN_VALUE]) {
                    case HIT_TOP:
                        platform_properties[RETURN_VALUE] = CONVEYOR_TOP;

                        break;

                    case HIT_BOTTOM:
                        platform_properties[RETURN_VALUE] = CONVEYOR_BOTTOM;

                        break;

                    case HIT_LEFT:
                        platform_properties[RETURN_VALUE] = CONVEYOR_LEFT;

                        break;

                    case HIT_RIGHT:
                        platform_properties[RETURN_VALUE] = CONVEYOR_RIGHT;

                        break;
                    }
                } else {
                    // Reached only for elevators.
                    switch (platform_properties[RETURN_VALUE]) {
                    case HIT_TOP:
                        // A hit on a sticky side registers the sprite with the face it touches,
                        // and the HIT_ code is still returned.
                        if ((flags & STICKY_TOP) > 0) {
                            addCargo(sprite, TOP);
                        }

                        break;

                    case HIT_BOTTOM:
                        if ((flags & STICKY_BOTTOM) > 0) {
                            addCargo(sprite, BOTTOM);
                        }

                        break;

                    case HIT_LEFT:
                        if ((flags & STICKY_LEFT) > 0) {
                            addCargo(sprite, LEFT);
                        }

                        break;

                    case HIT_RIGHT:
                        if ((flags & STICKY_RIGHT) > 0) {
                            addCargo(sprite, RIGHT);
                        }

                        break;

                    // With no hit, the elevator returns a code for the face of its newest non-null
                    // rider, whether or not this sprite is that rider.
                    default:
                        for (int i = platform_properties[NUM_CARGO] - 1; i >= 0; --i) {
                            if (cargo[i] == null) {
                                continue;
                            }
                            switch (cargo_data[i][0]) {
                            case TOP:
                                return (platform_properties[0] == ELEVATOR) ? ELEVATOR_TOP : CONVEYOR_TOP;

                            case BOTTOM:
                                return (platform_properties[0] == ELEVATOR) ? ELEVATOR_BOTTOM : CONVEYOR_BOTTOM;

                            case LEFT:
                                return (platform_properties[0] == ELEVATOR) ? ELEVATOR_LEFT : CONVEYOR_LEFT;

                            case RIGHT:
                                return (platform_properties[0] == ELEVATOR) ? ELEVATOR_RIGHT : CONVEYOR_RIGHT;
                            }
                        }

                        break;
                    }
                }
            }

            break;

            default:
            // The default type, which includes SOLID, ignores the flags and may test all four
            // sides, in the same order rule.
            if (collidesWith(sprite)) {
                if (sprite.lastCollision() == SOLID_TOP) {
                    if (checkTop(sprite) || checkBottom(sprite) || checkLeft(sprite) || checkRight(sprite)) {
                    } else {
                    }
                } else if (checkLeft(sprite) || checkRight(sprite) || checkTop(sprite) || checkBottom(sprite)) {
                } else {
                }
            }

            break;
	}
        return platform_properties[RETURN_VALUE];
    }

    /**
     * Each side passed false loses both its solid and its sticky bit, so no side stays sticky
     * without being solid. sticky ends true only when all four sides are solid; if any side is
     * open and the type is still SOLID, the platform becomes SEMI_SOLID so that action honours the
     * flags. Making all sides solid later does not switch the type back.
     */
    @Override
    public void makeSolid(boolean top, boolean left, boolean bottom, boolean right) {
        boolean sticky = true;
        if (top) {
            flags |= SOLID_TOP;
        } else {
            flags &= ~SOLID_TOP;
            flags &= ~STICKY_TOP;
            sticky = false;
        }
        if (left) {
            flags |= SOLID_LEFT;
        } else {
            flags &= ~SOLID_LEFT;
            flags &= ~STICKY_LEFT;
            sticky = false;
        }
        if (bottom) {
            flags |= SOLID_BOTTOM;
        } else {
            flags &= ~SOLID_BOTTOM;
            flags &= ~STICKY_BOTTOM;
            sticky = false;
        }
        if (right) {
            flags |= SOLID_RIGHT;
        } else {
            flags &= ~SOLID_RIGHT;
            flags &= ~STICKY_RIGHT;
            sticky = false;
        }
        if (!sticky && (platform_properties[0] == 0)) {
            platform_properties[0] = SEMI_SOLID;
        }
    }

    /**
     * Making a side sticky also makes it solid, while clearing stickiness leaves the solid bit as
     * it was; makeSticky(true, false, false, false) on the starting flags gives 240 | 1 = 241.
     */
    public void makeSticky(boolean top, boolean left, boolean bottom, boolean right) {
	if (top) {
	    flags |= STICKY_TOP;
	    flags |= SOLID_TOP;
	} else {
	    flags &= ~STICKY_TOP;
	}
	if (left) {
	    flags |= STICKY_LEFT;
	    flags |= SOLID_LEFT;
	} else {
	    flags &= ~STICKY_LEFT;
	}
	if (bottom) {
	    flags |= STICKY_BOTTOM;
	    flags |= SOLID_BOTTOM;
	} else {
	    flags &= ~STICKY_BOTTOM;
	}
	if (right) {
	    flags |= STICKY_RIGHT;
	    flags |= SOLID_RIGHT;
	} else {
	    flags &= ~STICKY_RIGHT;
	}
    }

    /**
     * Carries riders only for elevators and conveyors, and always returns true.
     */
    @Override
    public boolean update() {
        int x_dist;
        int y_dist;
        if ((platform_properties[0] == ELEVATOR) || (platform_properties[0] == CONVEYOR)) {
            // The platform's displacement this frame; a move from x 40 to 43 gives x_dist 3.
            x_dist = loc[0] - old_loc[0];
            y_dist = loc[1] - old_loc[1];
            getCTop();
            getOldCTop();
            getCBottom();
            getOldCBottom();
            getCLeft();
            getOldCLeft();
            getCRight();
            getOldCRight();
            // The cargo arrays are created here with five slots; addCargo reads cargo.length, so
            // it needs this step to have run first.
            if (cargo == null) {
                cargo = new Sprite[5];
                cargo_data = new int[cargo.length][3];
            }
            for (int i = platform_properties[NUM_CARGO] - 1; i >= 0; --i) {
                if (cargo[i] == null) {
                    continue;
                }
                if (cargoMoved(i)) {
                    // Riders above i shift down and were carried already, so i-1 comes next.
                    removeCargo(i);
                    continue;
                }
                Sprite sprite = cargo[i];
                if (platform_properties[0] == ELEVATOR) {
                    switch (cargo_data[i][0]) {
                    case TOP:
                        // A top rider follows the platform's horizontal move and is snapped onto
                        // its top, which also carries it through vertical moves; with x_dist 3, a
                        // rider at x 50 goes to 53.
                        sprite.loc[0] = sprite.loc[0] + x_dist;
                        sprite.setBottom(sprite.getBottom() - sprite.getCBottom() + getCTop());
                        // Recording the new spot keeps the next cargoMoved from treating this
                        // carry as the rider leaving.
                        cargo_data[i][1] = sprite.loc[0];
                        cargo_data[i][2] = sprite.loc[1];

                        break;

                    case BOTTOM:
                        sprite.loc[0] = sprite.loc[0] + x_dist;
                        sprite.setTop(sprite.getTop() - sprite.getCTop() + getCBottom());
                        cargo_data[i][1] = sprite.loc[0];
                        cargo_data[i][2] = sprite.loc[1];

                        break;

                    case LEFT:
                        sprite.loc[1] = sprite.loc[1] + y_dist;
                        sprite.setRight(sprite.getRight() - sprite.getCRight() + getCLeft());
                        cargo_data[i][1] = sprite.loc[0];
                        cargo_data[i][2] = sprite.loc[1];

                        break;

                    case RIGHT:
                        sprite.loc[1] = sprite.loc[1] + y_dist;
                        sprite.setLeft(sprite.getLeft() - sprite.getCLeft() + getCRight());
                        cargo_data[i][1] = sprite.loc[0];
                        cargo_data[i][2] = sprite.loc[1];

                        break;

                    default:
                        break;
                    }
                } else {
                    switch (cargo_data[i][0]) {
                    case TOP:
                        // Conveyor riders slide by the speed in platform_properties[1] along the
                        // face they touch. The recorded position is not refreshed, but cargoMoved
                        // ignores that axis for these faces.
                        sprite.loc[0] = sprite.loc[0] + platform_properties[1];

                        break;

                    case BOTTOM:
                        sprite.loc[0] = sprite.loc[0] + platform_properties[1];

                        break;

                    case LEFT:
                        sprite.loc[1] = sprite.loc[1] + platform_properties[1];

                        break;

                    case RIGHT:
                        sprite.loc[1] = sprite.loc[1] + platform_properties[1];

                        break;

                    default:
                        break;
                    }
                }
            }
        }
        return true;
    }
}
