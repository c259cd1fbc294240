// Stand-in for Mojang's authlib (com.mojang.authlib) as Minecraft 1.21.1 uses it: a plain profile
// holding the id and name it was made with, written from the mod's calls.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }
}
