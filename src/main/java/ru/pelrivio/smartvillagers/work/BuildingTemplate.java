/*
 * Generates and queries block templates for small 5 by 5 buildings. Each plan picks a base part
 * list and an upgrade part list by floor count (1 to 3) and variant (0 to 16), and both are built
 * once in static tables. Each Part is an offset in unrotated template space. placement turns it
 * into a world position by rotating it within the footprint and applying it to the plan origin,
 * then resolves the block state from the Material and the plan's wood ids. The query methods
 * compare those placements with the level's blocks in list order, so the order in which each
 * builder adds parts is the build order.
 */
package ru.pelrivio.smartvillagers.work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

final class BuildingTemplate {
    /**
     * Width and depth of the footprint. rotate maps template coordinates 0 to SIZE - 1 back into
     * the same range, so a rotated building covers the same square.
     */
    static final int SIZE = 5;
    static final int HEIGHT = 16;
    /**
     * Variant 0 is the fixed legacy layout; variants 1 to 16 come from the four bits of variant -
     * 1 in createVariantParts.
     */
    private static final int VARIANT_COUNT = 17;
    /**
     * Indexed as [floors - 1][variant] and built during class initialisation, so every later
     * lookup reads the same immutable lists.
     */
    private static final List<List<List<Part>>> PART_VARIANTS = createFloorVariants();
    /**
     * Same shape as PART_VARIANTS, but holds the roof additions read by the upgrade methods.
     */
    private static final List<List<List<Part>>> UPGRADE_VARIANTS = createFloorUpgradeVariants();

    private BuildingTemplate() {
    }

    static int variantCount() {
        return VARIANT_COUNT;
    }

    /**
     * Offset (2, 0, -1) sits one block outside the z = 0 edge before rotation. With rotation 1 it
     * becomes (4 - (-1), 0, 2) = (5, 0, 2), just outside the far x edge.
     */
    static class_2338 markerPos(VillageConstructionData.Plan plan) {
        return plan.origin().method_10081(rotate(2, 0, -1, plan.rotation()));
    }

    /**
     * Column (2, 3) is the ladder shaft in every template, so this gives the ladder position at
     * the given height after rotation.
     */
    static class_2338 ladderPos(VillageConstructionData.Plan plan, int relativeY) {
        return plan.origin().method_10081(rotate(2, relativeY, 3, plan.rotation()));
    }

    /**
     * plan.floors() must be 1 to 3 or the outer get throws. The variant is wrapped with floorMod,
     * so -1 selects variant 16 and 17 selects the legacy variant 0.
     */
    private static List<Part> parts(VillageConstructionData.Plan plan) {
        return PART_VARIANTS.get(plan.floors() - 1).get(Math.floorMod(plan.variant(), VARIANT_COUNT));
    }

    /**
     * Uses the same indexing as parts; variant 0 gives the same legacy upgrade for every floor
     * count.
     */
    private static List<Part> upgradeParts(VillageConstructionData.Plan plan) {
        return UPGRADE_VARIANTS.get(plan.floors() - 1).get(Math.floorMod(plan.variant(), VARIANT_COUNT));
    }

    /**
     * Searches the base parts for the next block the cargo can supply; findNextPlaceable holds the
     * layer and blocking rules.
     */
    static Optional<Placement> findNextMissing(class_3218 level, VillageConstructionData.Plan plan, class_1799 cargo) {
        return findNextPlaceable(level, plan, cargo, parts(plan));
    }

    /**
     * Ignores cargo, foreign blocks and entities. It returns the first base part in list order
     * whose block is not in place, even if that position is obstructed.
     */
    static Optional<Placement> findFirstUnsatisfied(class_3218 level, VillageConstructionData.Plan plan) {
        return parts(plan).stream()
                .map(part -> placement(plan, part))
                .filter(placement -> !isSatisfied(level, placement))
                .findFirst();
    }

    /**
     * Base parts are scanned before upgrade parts, so the first list that holds the position wins.
     * Each call rebuilds the placements in one pass over both lists.
     */
    static Optional<Placement> placementAt(VillageConstructionData.Plan plan, class_2338 worldPos) {
        for (Part part : parts(plan)) {
            Placement placement = placement(plan, part);
            if (placement.pos().equals(worldPos)) {
                return Optional.of(placement);
            }
        }

        for (Part part : upgradeParts(plan)) {
            Placement placement = placement(plan, part);
            if (placement.pos().equals(worldPos)) {
                return Optional.of(placement);
            }
        }

        return Optional.empty();
    }

    /**
     * Same search as findNextMissing, run over the upgrade parts; it does not check that the base
     * is finished.
     */
    static Optional<Placement> findNextUpgradeMissing(class_3218 level, VillageConstructionData.Plan plan, class_1799 cargo) {
        return findNextPlaceable(level, plan, cargo, upgradeParts(plan));
    }

    // Only offers parts from the lowest unfinished layer; blocked or foreign blocks stop the search.
    private static Optional<Placement> findNextPlaceable(
            class_3218 level,
            VillageConstructionData.Plan plan,
            class_1799 cargo,
            List<Part> candidates) {
        // Y of the first unsatisfied part met in list order. The search never leaves this height,
        // so later parts at another height wait even when they could be placed.
        Integer activeLayer = null;
        for (Part part : candidates) {
            Placement placement = placement(plan, part);
            // Finished parts are skipped whatever their height, so done blocks never fix the
            // active layer.
            if (isSatisfied(level, placement)) {
                continue;
            }
            // A position that is neither done nor missing holds some other block, and the whole
            // search gives up instead of building around it.
            if (!isMissing(level, placement)) {
                return Optional.empty();
            }
            // Example: a one-floor variant lists ground parts at y 0 before the ladder and wall
            // parts at y 1. While any ground part is unfinished, activeLayer is 0 and the first y
            // 1 part ends the search.
            if (activeLayer == null) {
                activeLayer = placement.pos().method_10264();
            } else if (placement.pos().method_10264() != activeLayer) {
                return Optional.empty();
            }
            // With empty cargo, any missing part in the layer qualifies; otherwise the stack must
            // match the part's block. A part that fails these checks is passed over without ending
            // the search, so a later part of the same layer can still be chosen.
            if ((cargo.method_7960() || placement.accepts(cargo))
                    && placement.state().method_26184(level, placement.pos())
                    && !isOccupied(level, placement)) {
                return Optional.of(placement);
            }
        }

        return Optional.empty();
    }

    private static boolean isOccupied(class_3218 level, Placement placement) {
        // Blocks with an empty collision shape at this position are never treated as occupied, so
        // the entity query is skipped.
        if (placement.state().method_26220(level, placement.pos()).method_1110()) {
            return false;
        }

        // The unit box of the position is grown by 0.05 on every side, so entities just touching
        // it also count; only entities passing method_5805 count.
        class_238 blockSpace = new class_238(placement.pos()).method_1011(0.05D);
        return !level.method_8333((class_1297) null, blockSpace, class_1297::method_5805).isEmpty();
    }

    static Optional<Placement> findFirstUpgradeUnsatisfied(class_3218 level, VillageConstructionData.Plan plan) {
        return upgradeParts(plan).stream()
                .map(part -> placement(plan, part))
                .filter(placement -> !isSatisfied(level, placement))
                .findFirst();
    }

    static boolean isBaseComplete(class_3218 level, VillageConstructionData.Plan plan) {
        return parts(plan).stream().map(part -> placement(plan, part)).allMatch(placement -> isSatisfied(level, placement));
    }

    static boolean isUpgradeComplete(class_3218 level, VillageConstructionData.Plan plan) {
        return upgradeParts(plan).stream().map(part -> placement(plan, part)).allMatch(placement -> isSatisfied(level, placement));
    }

    /**
     * Compares only the block, so a ladder facing another way still counts as done.
     */
    private static boolean isSatisfied(class_3218 level, Placement placement) {
        return level.method_8320(placement.pos()).method_27852(placement.state().method_26204());
    }

    /**
     * True only when the target block is absent and the current state passes method_26215, or
     * passes method_45474 with an empty fluid state. Any other block is neither satisfied nor
     * missing, and that stops findNextPlaceable.
     */
    static boolean isMissing(class_3218 level, Placement placement) {
        class_2680 current = level.method_8320(placement.pos());
        if (current.method_27852(placement.state().method_26204())) {
            return false;
        }
        return current.method_26215()
                || (current.method_45474() && current.method_26227().method_15769());
    }

    /**
     * Tests two SIZE by SIZE footprints for overlap on x and z only, growing the plan's footprint
     * by padding on each side; height plays no part. Example: plan origin x 0 with padding 2 gives
     * the range -2 to 6, so another origin at x 6 overlaps and one at x 7 does not.
     */
    static boolean overlaps(VillageConstructionData.Plan plan, class_2338 origin, int padding) {
        int planMinX = plan.origin().method_10263() - padding;
        int planMaxX = plan.origin().method_10263() + SIZE - 1 + padding;
        int planMinZ = plan.origin().method_10260() - padding;
        int planMaxZ = plan.origin().method_10260() + SIZE - 1 + padding;

        int otherMaxX = origin.method_10263() + SIZE - 1;
        int otherMaxZ = origin.method_10260() + SIZE - 1;

        return origin.method_10263() <= planMaxX
                && otherMaxX >= planMinX
                && origin.method_10260() <= planMaxZ
                && otherMaxZ >= planMinZ;
    }

    /**
     * Log and plank blocks come from the plan's own registry ids, so the same template builds with
     * different wood for each plan.
     */
    private static Placement placement(VillageConstructionData.Plan plan, Part part) {
        class_2338 offset = rotate(part.x(), part.y(), part.z(), plan.rotation());
        class_2248 block = switch (part.material()) {
            case STONE -> class_2246.field_10445;
            case LOG -> (class_2248) class_7923.field_41175.method_63535(plan.logBlock());
            case PLANK -> (class_2248) class_7923.field_41175.method_63535(plan.plankBlock());
            case LADDER -> class_2246.field_9983;
        };
        // Unknown registry ids resolve to air; fall back to default wood blocks.
        if (block == class_2246.field_10124) {
            block = part.material() == Material.LOG ? class_2246.field_10431 : class_2246.field_10161;
        }
        class_2680 state = block.method_9564();
        if (part.material() == Material.LADDER) {
            // Ladders start facing field_11043 and are turned by the same rotation value that
            // moved their position.
            state = state.method_11657(class_2399.field_11253, rotateFacing(class_2350.field_11043, plan.rotation()));
        }
        return new Placement(plan.origin().method_10081(offset), state, part.material());
    }

    private static class_2350 rotateFacing(class_2350 facing, int rotation) {
        // floorMod wraps the rotation, so -1 behaves as 3.
        return switch (Math.floorMod(rotation, 4)) {
            case 1 -> facing.method_10170();
            case 2 -> facing.method_10153();
            case 3 -> facing.method_10160();
            default -> facing;
        };
    }

    private static class_2338 rotate(int x, int y, int z, int rotation) {
        // Quarter turns inside the square. Rotation 1 sends (x, z) to (4 - z, x), so (0, 0) goes
        // to (4, 0); 2 mirrors both axes; 3 sends (x, z) to (z, 4 - x). Any other value leaves the
        // offset unchanged, and y is never touched.
        return switch (rotation) {
            case 1 -> new class_2338(SIZE - 1 - z, y, x);
            case 2 -> new class_2338(SIZE - 1 - x, y, SIZE - 1 - z);
            case 3 -> new class_2338(z, y, SIZE - 1 - x);
            default -> new class_2338(x, y, z);
        };
    }

    private static List<List<List<Part>>> createFloorVariants() {
        List<List<List<Part>>> floors = new ArrayList<>();
        for (int floorCount = 1; floorCount <= 3; floorCount++) {
            List<List<Part>> variants = new ArrayList<>();
            // Slot 0 does not depend on floorCount, so every floor count shares the same
            // single-storey legacy building.
            variants.add(createLegacyParts());
            for (int variant = 1; variant < VARIANT_COUNT; variant++) {
                variants.add(createVariantParts(variant, floorCount));
            }
            floors.add(List.copyOf(variants));
        }
        return List.copyOf(floors);
    }

    /**
     * Builds the fixed layout in build order: a stone-ringed plank floor at y 0, log-cornered
     * plank walls at y 1 to 3 with a doorway and side windows, the ladder, then a plank roof at y
     * 4.
     */
    private static List<Part> createLegacyParts() {
        List<Part> parts = new ArrayList<>();

        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                Material material = x == 0 || x == SIZE - 1 || z == 0 || z == SIZE - 1
                        ? Material.STONE
                        : Material.PLANK;
                parts.add(new Part(x, 0, z, material));
            }
        }

        for (int y = 1; y <= 3; y++) {
            for (int x = 0; x < SIZE; x++) {
                for (int z = 0; z < SIZE; z++) {
                    // Interior columns are skipped, so only the 16 perimeter columns get wall
                    // blocks.
                    if (x != 0 && x != SIZE - 1 && z != 0 && z != SIZE - 1) {
                        continue;
                    }

                    // The doorway removes (2, 0) at y 1 and 2 only, leaving a block above it at y
                    // 3.
                    boolean doorway = z == 0 && x == 2 && y <= 2;
                    boolean window = y == 2
                            && ((x == 0 && z == 2)
                            || (x == SIZE - 1 && z == 2));
                    if (doorway || window) {
                        continue;
                    }

                    boolean corner = (x == 0 || x == SIZE - 1)
                            && (z == 0 || z == SIZE - 1);
                    parts.add(new Part(x, y, z, corner ? Material.LOG : Material.PLANK));
                }
            }
        }

        // Ladders at y 1 to 3 rest against the plank wall block at (2, 4). From y 4 to 7, each
        // step adds its own log support at (2, y, 4) before the ladder.
        addLowerLadders(parts, 3);
        addLadderExtension(parts, 4, 7);

        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                // The shaft and support columns stay open in the roof so the ladder runs up
                // through it.
                if (isLadderShaft(x, z) || isLadderSupport(x, z)) {
                    continue;
                }
                parts.add(new Part(x, 4, z, Material.PLANK));
            }
        }

        return List.copyOf(parts);
    }

    private static List<Part> createVariantParts(int variant, int floors) {
        // style runs from 0 to 15 and the sub-styles share bits. For example, variant 11 gives
        // style 10 (binary 1010): door 2, foundation 2, roof 1, window (10 + 2) & 3 = 0,
        // reinforced walls on.
        int style = variant - 1;
        int doorStyle = style & 3;
        int foundationStyle = (style >> 2) & 3;
        int roofStyle = (style >> 1) & 3;
        int windowStyle = (style + (style >> 2)) & 3;
        boolean reinforcedWalls = (style & 8) != 0;
        Material wallLadderSupport = reinforcedWalls ? Material.LOG : Material.PLANK;
        List<Part> parts = new ArrayList<>();

        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                parts.add(new Part(x, 0, z, foundationMaterial(x, z, foundationStyle)));
            }
        }

        for (int floor = 0; floor < floors; floor++) {
            // Each storey is four blocks tall: floor 0 has walls at y 1 to 3 and a slab at y 4,
            // floor 1 has walls at y 5 to 7, and so on.
            int baseY = floor * 4 + 1;
            for (int localY = 1; localY <= 3; localY++) {
                int y = baseY + localY - 1;
                // The ladder step comes before the wall ring of the same height, so its support at
                // (2, 4) is listed first, and the ring skips that column.
                addLadderStep(parts, y, wallLadderSupport);
                for (int x = 0; x < SIZE; x++) {
                    for (int z = 0; z < SIZE; z++) {
                        if (x != 0 && x != SIZE - 1 && z != 0 && z != SIZE - 1) {
                            continue;
                        }
                        if (isLadderSupport(x, z)) {
                            continue;
                        }
                        // Doors cut only the ground storey, while windows repeat on every storey
                        // in its middle row.
                        if ((floor == 0 && isDoor(x, localY, z, doorStyle))
                                || isWindow(x, localY, z, windowStyle)) {
                            continue;
                        }

                        boolean corner = (x == 0 || x == SIZE - 1) && (z == 0 || z == SIZE - 1);
                        // Reinforced walls add logs at the middle of each side, such as (2, 0) and
                        // (0, 2), besides the four corners, wherever no opening removed them.
                        boolean extraSupport = reinforcedWalls
                                && ((x == 2 && (z == 0 || z == SIZE - 1))
                                || (z == 2 && (x == 0 || x == SIZE - 1)));
                        parts.add(new Part(x, y, z, corner || extraSupport ? Material.LOG : Material.PLANK));
                    }
                }
            }

            // Only storeys below the top get a slab; the roof covers the top storey.
            if (floor < floors - 1) {
                int floorY = baseY + 3;
                addLadderStep(parts, floorY, Material.PLANK);
                addFloor(parts, floorY);
            }
        }

        // The roof sits at y 4 for one floor and at y 12 for three floors. The two ladder steps
        // carry the shaft up to roofY + 1.
        int roofY = floors * 4;
        addLadderStep(parts, roofY);
        addLadderStep(parts, roofY + 1);
        addRoof(parts, roofY, roofStyle);

        return List.copyOf(parts);
    }

    private static void addFloor(List<Part> parts, int y) {
        List<Part> floor = new ArrayList<>();
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                if (isLadderShaft(x, z) || isLadderSupport(x, z)) {
                    continue;
                }
                floor.add(new Part(x, y, z, Material.PLANK));
            }
        }
        // Sorted by distance from the shaft at (2, 3): (2, 2) at distance 1 comes before (0, 0) at
        // 5. The sort is stable, so ties keep x-then-z order, and findNextPlaceable offers tiles
        // next to the ladder first.
        floor.sort(Comparator.comparingInt(part -> Math.abs(part.x() - 2) + Math.abs(part.z() - 3)));
        parts.addAll(floor);
    }

    /**
     * Style 2 alternates the border by coordinate parity, so (0, 0) is stone and (0, 1) is log.
     * Style 3 adds a stone cross through the centre.
     */
    private static Material foundationMaterial(int x, int z, int style) {
        boolean border = x == 0 || x == SIZE - 1 || z == 0 || z == SIZE - 1;

        return switch (style) {
            case 1 -> Material.STONE;
            case 2 -> border ? ((x + z) % 2 == 0 ? Material.STONE : Material.LOG) : Material.PLANK;
            case 3 -> border || x == 2 || z == 2 ? Material.STONE : Material.PLANK;
            default -> border ? Material.STONE : Material.PLANK;
        };
    }

    private static boolean isDoor(int x, int y, int z, int style) {
        // Door openings cover only the lower two rows of a storey, so the third row stays solid
        // above them.
        if (y > 2) {
            return false;
        }

        return switch (style) {
            case 1 -> z == 0 && x == 1;
            case 2 -> z == 0 && x == 3;
            case 3 -> x == 0 && z == 2;
            default -> z == 0 && x == 2;
        };
    }

    private static boolean isWindow(int x, int y, int z, int style) {
        if (y != 2) {
            return false;
        }

        // The ladder support column (2, 4) is checked first and stays solid whichever style lists
        // it.
        if (isLadderSupport(x, z)) {
            return false;
        }

        return switch (style) {
            case 1 -> ((x == 0 || x == SIZE - 1) && (z == 1 || z == SIZE - 2))
                    || (z == SIZE - 1 && x == 2);
            case 2 -> (z == SIZE - 1 && (x == 1 || x == SIZE - 2))
                    || ((x == 0 || x == SIZE - 1) && z == 2);
            case 3 -> ((z == 0 || z == SIZE - 1) && (x == 1 || x == SIZE - 2))
                    || ((x == 0 || x == SIZE - 1) && z == 2);
            default -> ((x == 0 || x == SIZE - 1) && z == 2)
                    || (z == SIZE - 1 && x == 2);
        };
    }

    /**
     * Style 0 is the flat plank layer alone. Styles 1 to 3 add blocks one and two above it, each
     * capped by a log at (2, roofY + 2, 2).
     */
    private static void addRoof(List<Part> parts, int roofY, int style) {
        List<Part> roof = new ArrayList<>();
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                if (isLadderShaft(x, z) || isLadderSupport(x, z)) {
                    continue;
                }
                roof.add(new Part(x, roofY, z, Material.PLANK));
            }
        }
        // Ordered outward from the ladder, the same way as addFloor.
        roof.sort(Comparator.comparingInt(part -> Math.abs(part.x() - 2) + Math.abs(part.z() - 3)));
        parts.addAll(roof);

        if (style == 1) {
            for (int x = 1; x < SIZE - 1; x++) {
                for (int z = 1; z < SIZE - 1; z++) {
                    // Keeps the shaft open at roofY + 1, where addLadderStep places the top
                    // ladder.
                    if (isLadderShaft(x, z)) {
                        continue;
                    }
                    parts.add(new Part(x, roofY + 1, z, Material.PLANK));
                }
            }
            parts.add(new Part(2, roofY + 2, 2, Material.LOG));
        } else if (style == 2) {
            for (int x = 0; x < SIZE; x++) {
                parts.add(new Part(x, roofY + 1, 2, x == 0 || x == SIZE - 1 ? Material.LOG : Material.PLANK));
            }
            parts.add(new Part(2, roofY + 2, 2, Material.LOG));
        } else if (style == 3) {
            // Builds a cross at roofY + 1. Index 3 on the z arm is the shaft and is skipped; index
            // 2 on the x arm is skipped because the z arm already placed the centre (2, 2).
            for (int index = 1; index < SIZE - 1; index++) {
                if (!isLadderShaft(2, index)) {
                    parts.add(new Part(2, roofY + 1, index, Material.PLANK));
                }
                if (index != 2) {
                    parts.add(new Part(index, roofY + 1, 2, Material.PLANK));
                }
            }
            parts.add(new Part(2, roofY + 2, 2, Material.LOG));
        }
    }

    private static boolean isLadderShaft(int x, int z) {
        return x == 2 && z == 3;
    }

    private static boolean isLadderSupport(int x, int z) {
        return x == 2 && z == 4;
    }

    /**
     * Ladders only, with no supports, because the legacy walls already hold a plank at (2, 4) for
     * y 1 to wallHeight.
     */
    private static void addLowerLadders(List<Part> parts, int wallHeight) {
        for (int y = 1; y <= wallHeight; y++) {
            parts.add(new Part(2, y, 3, Material.LADDER));
        }
    }

    private static void addLadderExtension(List<Part> parts, int startY, int endY) {
        for (int y = startY; y <= endY; y++) {
            addLadderStep(parts, y);
        }
    }

    private static void addLadderStep(List<Part> parts, int y) {
        addLadderStep(parts, y, Material.LOG);
    }

    /**
     * The support is added before the ladder at the same height, so findNextPlaceable meets the
     * backing block first in list order.
     */
    private static void addLadderStep(List<Part> parts, int y, Material supportMaterial) {
        parts.add(new Part(2, y, 4, supportMaterial));
        parts.add(new Part(2, y, 3, Material.LADDER));
    }

    /**
     * An offset in unrotated template space, with x and z in 0 to SIZE - 1 and y measured up from
     * the plan origin, plus the material to resolve later.
     */
    private record Part(int x, int y, int z, Material material) {
    }

    private static List<List<List<Part>>> createFloorUpgradeVariants() {
        List<List<List<Part>>> floors = new ArrayList<>();
        for (int floorCount = 1; floorCount <= 3; floorCount++) {
            List<List<Part>> variants = new ArrayList<>();
            // Same layout as the base table; the legacy upgrade is one fixed set for y 5 to 10 and
            // ignores floorCount.
            variants.add(createLegacyUpgradeParts());
            for (int variant = 1; variant < VARIANT_COUNT; variant++) {
                variants.add(createVariantUpgradeParts(variant, floorCount));
            }
            floors.add(List.copyOf(variants));
        }
        return List.copyOf(floors);
    }

    private static List<Part> createLegacyUpgradeParts() {
        List<Part> parts = new ArrayList<>();
        // Continues the legacy ladder from y 8 to 10, above the base extension that stops at y 7.
        addLadderExtension(parts, 8, 10);

        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                if (x != 0 && x != SIZE - 1 && z != 0 && z != SIZE - 1) {
                    continue;
                }
                if (isLadderSupport(x, z)) {
                    continue;
                }
                boolean corner = (x == 0 || x == SIZE - 1)
                        && (z == 0 || z == SIZE - 1);
                parts.add(new Part(x, 5, z, corner ? Material.LOG : Material.PLANK));
            }
        }

        // The inner 3 by 3 at y 6 skips the shaft so the ladder at (2, 6, 3) stays in place.
        for (int x = 1; x < SIZE - 1; x++) {
            for (int z = 1; z < SIZE - 1; z++) {
                if (isLadderShaft(x, z)) {
                    continue;
                }
                parts.add(new Part(x, 6, z, Material.PLANK));
            }
        }

        parts.add(new Part(2, 7, 2, Material.LOG));
        return List.copyOf(parts);
    }

    private static List<Part> createVariantUpgradeParts(int variant, int floors) {
        List<Part> parts = new ArrayList<>();
        int roofY = floors * 4;
        // The chimney corner comes from the low two bits of variant - 1: bit 0 picks x 1 or 3, and
        // bit 1 picks z 1 or 3. For example, variant 2 (style 1, roof style 0) gives (3, 1).
        int chimneyX = ((variant - 1) & 1) == 0 ? 1 : 3;
        int chimneyZ = ((variant - 1) & 2) == 0 ? 1 : 3;
        // Recomputes the roof style used by createVariantParts. Style 1 raises planks over x and z
        // 1 to 3 at roofY + 1, so the chimney moves out to x 0 or 4 and avoids that spot.
        int roofStyle = ((variant - 1) >> 1) & 3;
        if (roofStyle == 1) {
            chimneyX = chimneyX == 1 ? 0 : SIZE - 1;
        }

        // Two stacked stone blocks at roofY + 1 and roofY + 2 form the chimney.
        parts.add(new Part(chimneyX, roofY + 1, chimneyZ, Material.STONE));
        parts.add(new Part(chimneyX, roofY + 2, chimneyZ, Material.STONE));

        // Stepping by SIZE - 1 visits only 0 and 4, which puts a log on each of the four corners
        // at roofY + 1.
        for (int x = 0; x < SIZE; x += SIZE - 1) {
            for (int z = 0; z < SIZE; z += SIZE - 1) {
                parts.add(new Part(x, roofY + 1, z, Material.LOG));
            }
        }

        return List.copyOf(parts);
    }

    enum Material {
        STONE,
        LOG,
        PLANK,
        LADDER
    }

    /**
     * A resolved part: world position, the block state to place, and the material it came from.
     */
    record Placement(class_2338 pos, class_2680 state, Material material) {

        /**
         * An empty stack never matches; otherwise the stack must be of the item that method_8389
         * gives for the target block.
         */
        boolean accepts(class_1799 stack) {
            return !stack.method_7960() && stack.method_31574(state.method_26204().method_8389());
        }
    }
}
