package net.minecraft.world.damagesource;

import java.util.List;

// Stand-in for the game's damage source, with the tags of its type.
public record DamageSource(String... tags) {
	public boolean is(String tag) {
		return List.of(tags).contains(tag);
	}
}
