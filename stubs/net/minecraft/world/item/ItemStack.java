/*
 * Only a null item is empty here; the game also counts air or zero.
 */
package net.minecraft.world.item;

// Stand-in for the game's item stack, here always of one item.
public class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null);
	private final Item item;
	private int damage;

	public ItemStack(Item item) {
		this.item = item;
	}

	public boolean isEmpty() {
		return item == null;
	}

	public ItemStack copy() {
		ItemStack copy = new ItemStack(item);
		copy.damage = damage;
		return copy;
	}

	public Item getItem() {
		return item;
	}

	public int getMaxStackSize() {
		return item.maxStackSize;
	}

	public boolean isDamageableItem() {
		return item.maxDamage > 0;
	}

	public int getMaxDamage() {
		return item.maxDamage;
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		this.damage = damage;
	}
}
