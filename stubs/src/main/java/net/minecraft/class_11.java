// Stand-in for the Minecraft host (not the real game): written from the mod's callers.
package net.minecraft;

import java.util.List;

/** Path: nodes to walk in order, the next node to reach, the target and whether the path gets there. */
public class class_11 {
    private final List<class_9> nodes;
    private final class_2338 target;
    private final boolean reachesTarget;
    private int currentNodeIndex;

    public class_11(List<class_9> nodes, class_2338 target, boolean reachesTarget) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reachesTarget = reachesTarget;
    }

    public int method_38() { return nodes.size(); } // getLength

    public class_9 method_40(int index) { return nodes.get(index); } // getNode

    public int method_39() { return currentNodeIndex; } // getCurrentNodeIndex

    public void method_42(int index) { currentNodeIndex = index; } // setCurrentNodeIndex

    public void method_44() { currentNodeIndex++; } // next

    public boolean method_46() { return currentNodeIndex >= nodes.size(); } // isFinished

    public class_9 method_29301() { return nodes.get(currentNodeIndex); } // getCurrentNode

    public class_9 method_45() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); } // getEnd

    public class_2338 method_48() { return target; } // getTarget

    public boolean method_21655() { return reachesTarget; } // reachesTarget

    @Override
    public String toString() {
        return "Path(length=" + nodes.size() + ", target=" + target + ", reaches=" + reachesTarget + ")";
    }
}
