package net.minecraft.world.entity;

// Stand-in for the game's equipment slots.
public enum EquipmentSlot {
	FEET, LEGS, CHEST, HEAD, BODY, OFFHAND;

	public boolean isArmor() {
		return this != OFFHAND;
	}
}
