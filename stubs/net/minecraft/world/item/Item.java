package net.minecraft.world.item;

// Stand-in for the game's item type: its stack size and its durability, 0 for none.
public class Item {
	final int maxStackSize;
	final int maxDamage;

	public Item(int maxStackSize, int maxDamage) {
		this.maxStackSize = maxStackSize;
		this.maxDamage = maxDamage;
	}
}
