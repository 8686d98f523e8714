package net.minecraft.tags;

// Stand-in for the game's damage type tags.
public class DamageTypeTags {
	public static final String BYPASSES_INVULNERABILITY = "bypasses_invulnerability";
}
