// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

// yarn: structure/StructureTemplateManager: the templates by id (the stand-in reads none from
// files; callers may put some in).
public class class_3485 {
    private final Map<class_2960, class_3499> templates = new HashMap<>();

    public Optional<class_3499> method_15094(class_2960 arg0) { return Optional.ofNullable(templates.get(arg0)); }  // getTemplate
    public void putTemplate(class_2960 id, class_3499 template) { templates.put(id, template); }
}
