// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.concurrent.Executor;

// yarn: util/thread/ThreadExecutor: the stand-in runs everything on one thread, so tasks run at once.
public abstract class class_1255 implements Executor {
    public boolean method_18854() { return true; }  // isOnThread

    @Override
    public void execute(Runnable task) { task.run(); }
}
