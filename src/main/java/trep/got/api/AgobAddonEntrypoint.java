/*
 * Implemented by addon mods; bootstrap hands each one the shared registration context.
 */
package trep.got.api;

public interface AgobAddonEntrypoint {
    void register(AgobAddonContext context);
}
