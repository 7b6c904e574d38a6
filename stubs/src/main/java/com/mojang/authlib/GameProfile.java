// Stand-in for Mojang's authlib (not the real library): a player's profile, written from the mod's callers.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
