// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.GlobalProperties;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

/**
 * The loader's mixin part, as a Java agent ({@code -javaagent:<agent jar>}) that the host and the
 * tests both start with: it boots the Mixin library (and MixinExtras) with {@link
 * StandInMixinService}, adds the mixin configs named in fabric.mod.json, and passes every class
 * the JVM loads afterwards through the mixin transformer. Injection points the stand-in classes
 * lack are skipped (Mixin's ignoreRequired option), not faked.
 */
public final class MixinAgent {
    private static volatile IMixinTransformer transformer;

    private MixinAgent() {
    }

    /** True once the agent has started the Mixin library in this JVM. */
    public static boolean isActive() {
        return transformer != null;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        transformer = bootMixin();
        instrumentation.addTransformer(new Transformer());
    }

    private static IMixinTransformer bootMixin() {
        System.setProperty("mixin.bootstrapService", MixinBootstrapService.class.getName());
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        // Mixin finds its property service through ServiceLoader, where only launchers that
        // are absent here are listed; this launcher's own is set directly.
        try {
            GlobalPropertyService properties = new GlobalPropertyService();
            Method getInstance = MixinService.class.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object mixinService = getInstance.invoke(null);
            Field propertyService = MixinService.class.getDeclaredField("propertyService");
            propertyService.setAccessible(true);
            propertyService.set(mixinService, properties);
            Field service = GlobalProperties.class.getDeclaredField("service");
            service.setAccessible(true);
            service.set(null, properties);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot set the Mixin property service", e);
        }
        MixinBootstrap.init();
        // MixinExtras hooks into the transformer, so the transformer is made before it starts.
        IMixinTransformer created = StandInMixinService.transformerFactory().createTransformer();
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.IGNORE_REQUIRED, true);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : FabricLoaderImpl.INSTANCE.mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its default phase", e);
        }
        return created;
    }

    private static boolean skipped(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")
                || name.startsWith("com.sun.") || name.startsWith("org.spongepowered.") || name.startsWith("org.objectweb.")
                || name.startsWith("com.llamalad7.") || name.startsWith("agob.host.") || name.startsWith("com.google.")
                || name.startsWith("org.junit.") || name.startsWith("org.apache.maven.") || name.startsWith("org.slf4j.")
                || name.startsWith("it.unimi.") || name.startsWith("org.lwjgl.") || name.startsWith("org.joml.");
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            if (loader == null || className == null || classBeingRedefined != null) {
                return null;
            }
            String name = className.replace('/', '.');
            if (skipped(name)) {
                return null;
            }
            try {
                byte[] result = transformer.transformClassBytes(name, name, classfileBuffer);
                return result == classfileBuffer ? null : result;
            } catch (Throwable t) {
                // The JVM drops exceptions thrown here silently; report them, then load the
                // class unchanged.
                System.err.println("[mixin] cannot transform " + name + ": " + t);
                t.printStackTrace();
                return null;
            }
        }
    }
}
