// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Skips the injectors of a mixin whose target method the plain stand-in class does not have:
 * their annotation is taken off the handler (which stays as a plain method), so the rest of the
 * mixin still applies. Injection points missing inside methods that do exist are left to Mixin,
 * which skips them because the launcher turns its "required" checks off.
 */
final class MissingTargetFilter {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    interface ClassLookup {
        ClassNode find(String name);
    }

    private MissingTargetFilter() {
    }

    static boolean isMixin(ClassNode node) {
        return find(node.invisibleAnnotations, MIXIN) != null || find(node.visibleAnnotations, MIXIN) != null;
    }

    static void filter(ClassNode mixin, ClassLookup lookup) {
        List<ClassNode> targets = new ArrayList<>();
        AnnotationNode annotation = find(mixin.invisibleAnnotations, MIXIN);
        if (annotation == null) {
            annotation = find(mixin.visibleAnnotations, MIXIN);
        }
        for (Object value : values(annotation, "value")) {
            if (value instanceof Type type) {
                add(targets, lookup.find(type.getClassName()));
            }
        }
        for (Object value : values(annotation, "targets")) {
            if (value instanceof String name) {
                add(targets, lookup.find(name.replace('/', '.')));
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        for (MethodNode handler : mixin.methods) {
            strip(mixin, handler, handler.visibleAnnotations, targets);
            strip(mixin, handler, handler.invisibleAnnotations, targets);
        }
    }

    private static void add(List<ClassNode> targets, ClassNode node) {
        if (node != null) {
            targets.add(node);
        }
    }

    private static void strip(ClassNode mixin, MethodNode handler, List<AnnotationNode> annotations, List<ClassNode> targets) {
        if (annotations == null) {
            return;
        }
        annotations.removeIf(annotation -> {
            if (!isInjector(annotation.desc)) {
                return false;
            }
            List<Object> selectors = values(annotation, "method");
            if (selectors.isEmpty()) {
                return false;
            }
            for (Object selector : selectors) {
                if (!(selector instanceof String text) || anyTargetHas(targets, text)) {
                    return false;
                }
            }
            System.err.println("[mixin] skipped " + mixin.name.replace('/', '.') + "." + handler.name + ": the stand-in "
                    + targets.getFirst().name.replace('/', '.') + " has no method " + selectors);
            return true;
        });
    }

    private static boolean isInjector(String desc) {
        return desc.startsWith("Lorg/spongepowered/asm/mixin/injection/") || desc.startsWith("Lcom/llamalad7/mixinextras/injector/");
    }

    /** Whether a target declares a method matching "name", "name(desc)" or "Lowner;name(desc)". */
    private static boolean anyTargetHas(List<ClassNode> targets, String selector) {
        String text = selector;
        if (text.startsWith("L") && text.contains(";")) {
            text = text.substring(text.indexOf(';') + 1);
        }
        if (text.contains("*") || text.contains("/") && !text.contains("(") || text.startsWith("@")) {
            return true;
        }
        int paren = text.indexOf('(');
        String name = paren >= 0 ? text.substring(0, paren) : text;
        String desc = paren >= 0 ? text.substring(paren) : null;
        for (ClassNode target : targets) {
            for (MethodNode method : target.methods) {
                if (method.name.equals(name) && (desc == null || method.desc.equals(desc))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static List<Object> values(AnnotationNode annotation, String key) {
        List<Object> result = new ArrayList<>();
        if (annotation == null || annotation.values == null) {
            return result;
        }
        for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
            if (key.equals(annotation.values.get(i))) {
                Object value = annotation.values.get(i + 1);
                if (value instanceof List<?> list) {
                    result.addAll(list);
                } else {
                    result.add(value);
                }
            }
        }
        return result;
    }
}
