// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * PathNodeNavigator: an A* search over the node maker's nodes from the mob's block to the nearest
 * of the targets, expanding at most maxVisitedNodes nodes and none farther than the range from the
 * start. When no target is reached, the path leads to the visited node closest to a target.
 */
public class class_13 {
    private final class_8 nodeMaker;
    private final int maxVisitedNodes;

    public class_13(class_8 nodeMaker, int maxVisitedNodes) {
        this.nodeMaker = nodeMaker;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** A target is reached when a node is within `distance` blocks of it, counted along each axis. */
    public class_11 method_52(class_1950 world, class_1308 mob, Set<class_2338> targets, float followRange,
            int distance, float rangeMultiplier) { // findPathToAny
        if (targets.isEmpty()) return null;
        class_2338 feet = mob.method_24515();
        class_9 start = new class_9(feet.method_10263(), feet.method_10264(), feet.method_10260());
        // A mob standing on a block lower than a full one (farmland, path) has its block position inside it.
        if (!nodeMaker.passable(world, start.field_40, start.field_39, start.field_38)) {
            start = new class_9(start.field_40, start.field_39 + 1, start.field_38);
        }
        double range = followRange * rangeMultiplier;
        int budget = (int) (maxVisitedNodes * rangeMultiplier);

        Map<class_9, class_9> cameFrom = new HashMap<>();
        Map<class_9, Double> cost = new HashMap<>();
        Set<class_9> closed = new HashSet<>();
        // Entries are {node, f, h}; ties on f go to the node nearer a target.
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> (double) a[1] != (double) b[1]
                ? Double.compare((double) a[1], (double) b[1]) : Double.compare((double) a[2], (double) b[2]));
        cost.put(start, 0.0);
        open.add(new Object[] {start, heuristic(start, targets), heuristic(start, targets)});
        class_9 best = start;
        double bestHeuristic = heuristic(start, targets);
        int visited = 0;
        while (!open.isEmpty() && visited < budget) {
            class_9 node = (class_9) open.poll()[0];
            if (!closed.add(node)) continue;
            visited++;
            class_2338 reached = reachedTarget(node, targets, distance);
            if (reached != null) {
                // A target the mob can stand on next to the node is walked onto, not stopped short of.
                for (class_9 next : distance > 0 ? nodeMaker.neighbors(world, node) : List.<class_9>of()) {
                    if (next.field_40 == reached.method_10263() && next.field_39 == reached.method_10264()
                            && next.field_38 == reached.method_10260()) {
                        cameFrom.put(next, node);
                        return build(cameFrom, next, reached, true);
                    }
                }
                return build(cameFrom, node, reached, true);
            }
            double nodeHeuristic = heuristic(node, targets);
            if (nodeHeuristic < bestHeuristic) {
                best = node;
                bestHeuristic = nodeHeuristic;
            }
            for (class_9 next : nodeMaker.neighbors(world, node)) {
                if (closed.contains(next) || next.method_31(start) > range) continue;
                double g = cost.get(node) + node.method_31(next);
                if (g < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, g);
                    cameFrom.put(next, node);
                    double h = heuristic(next, targets);
                    open.add(new Object[] {next, g + h, h});
                }
            }
        }
        return build(cameFrom, best, closestTarget(best, targets), false);
    }

    private static class_2338 reachedTarget(class_9 node, Set<class_2338> targets, int distance) {
        for (class_2338 target : targets) {
            int d = Math.abs(target.method_10263() - node.field_40) + Math.abs(target.method_10264() - node.field_39)
                    + Math.abs(target.method_10260() - node.field_38);
            if (d <= distance) return target;
        }
        return null;
    }

    private static double heuristic(class_9 node, Set<class_2338> targets) {
        class_2338 target = closestTarget(node, targets);
        return node.method_31(new class_9(target.method_10263(), target.method_10264(), target.method_10260()));
    }

    private static class_2338 closestTarget(class_9 node, Set<class_2338> targets) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2338 target : targets) {
            double d = node.method_31(new class_9(target.method_10263(), target.method_10264(), target.method_10260()));
            if (d < bestDistance) {
                best = target;
                bestDistance = d;
            }
        }
        return best;
    }

    private static class_11 build(Map<class_9, class_9> cameFrom, class_9 end, class_2338 target, boolean reaches) {
        List<class_9> nodes = new ArrayList<>();
        for (class_9 node = end; node != null; node = cameFrom.get(node)) nodes.add(node);
        Collections.reverse(nodes);
        return new class_11(nodes, target, reaches);
    }
}
