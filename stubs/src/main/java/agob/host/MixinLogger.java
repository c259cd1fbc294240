// Stand-in for Fabric Loader's start (the host): loads the mod on the stand-ins; not part of the mod's jar.
package agob.host;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/** The Mixin library's log: warnings and errors go to standard error, the rest is dropped. */
final class MixinLogger extends LoggerAdapterAbstract {
    MixinLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "agob host (warnings and errors to stderr)";
    }

    @Override
    public void catching(Level level, Throwable throwable) {
        log(level, "Catching " + throwable, throwable);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        // Every level below WARN stops here, whereas Fabric Loader's Mixin logger passes each
        // level on to its own log.
        if (level.ordinal() > Level.WARN.ordinal()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int param = 0;
        int from = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0) {
            text.append(message, from, at).append(param < params.length ? params[param++] : "{}");
            from = at + 2;
        }
        text.append(message.substring(from));
        System.err.println("[mixin/" + level + "] " + text);
        if (params.length > param && params[params.length - 1] instanceof Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        if (level.ordinal() > Level.WARN.ordinal()) {
            return;
        }
        System.err.println("[mixin/" + level + "] " + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    @Override
    public <T extends Throwable> T throwing(T throwable) {
        log(Level.WARN, "Throwing " + throwable, throwable);
        return throwable;
    }
}
