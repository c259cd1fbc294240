// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// yarn: entity/ai/goal/GoalSelector: runs the goals that can start; of goals sharing a control the
// one with the lowest priority number runs.
public class class_1355 {
    private static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean sharesControl(Entry other) { return !Collections.disjoint(goal.getControls(), other.goal.getControls()); }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int arg0, class_1352 arg1) {  // add
        goals.add(new Entry(arg0, arg1));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.method_6266()) {
                e.running = false;
                e.goal.method_6270();
            }
        }
        for (Entry e : goals) {
            if (e.running) continue;
            boolean blocked = goals.stream().anyMatch(o -> o != e && o.running && o.priority <= e.priority && o.sharesControl(e));
            if (blocked || !e.goal.method_6264()) continue;
            for (Entry o : goals) {
                if (o != e && o.running && o.sharesControl(e)) {
                    o.running = false;
                    o.goal.method_6270();
                }
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : goals) if (e.running) e.goal.method_6268();
    }
}
