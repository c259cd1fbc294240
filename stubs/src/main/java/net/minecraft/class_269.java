// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// yarn: scoreboard/Scoreboard: teams by name and each score holder's team.
public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_268 method_1153(String arg0) { return teams.get(arg0); }  // getTeam

    public class_268 method_1171(String arg0) {  // addTeam
        if (teams.containsKey(arg0)) throw new IllegalArgumentException("A team with the name \"" + arg0 + "\" already exists!");
        class_268 team = new class_268(arg0);
        teams.put(arg0, team);
        return team;
    }

    public class_268 method_1164(String arg0) { return teamsByHolder.get(arg0); }  // getScoreHolderTeam

    public boolean method_1172(String arg0, class_268 arg1) {  // addScoreHolderToTeam
        method_1195(arg0);
        teamsByHolder.put(arg0, arg1);
        arg1.members.add(arg0);
        return true;
    }

    public boolean method_1195(String arg0) {  // clearTeam
        class_268 team = teamsByHolder.remove(arg0);
        if (team == null) return false;
        team.members.remove(arg0);
        return true;
    }
}
