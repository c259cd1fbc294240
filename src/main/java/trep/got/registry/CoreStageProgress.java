/*
 * A stage status held as two flags, where done and error each set one flag and inProgress sets
 * neither.
 */
package trep.got.registry;

record CoreStageProgress(boolean completed, boolean failed) {
    static CoreStageProgress inProgress() {
        return new CoreStageProgress(false, false);
    }

    static CoreStageProgress done() {
        return new CoreStageProgress(true, false);
    }

    static CoreStageProgress error() {
        return new CoreStageProgress(false, true);
    }

    boolean isCompleted() {
        return completed;
    }

    boolean hasFailed() {
        return failed;
    }
}
