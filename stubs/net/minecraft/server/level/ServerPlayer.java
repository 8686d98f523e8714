/*
 * drop() only records the stack and ignores thrownFromHand, where the game spawns an item entity.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

// Stand-in for the game's server-side player. What it drops is kept in dropped.
public class ServerPlayer extends LivingEntity {
	public int experienceLevel;
	public float experienceProgress;
	public int totalExperience;
	public final List<ItemStack> dropped = new ArrayList<>();
	private final UUID uuid;
	private final Inventory inventory = new Inventory();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final Random random = new Random();

	public ServerPlayer(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	// This player always holds main slot 0.
	public ItemStack getMainHandItem() {
		return inventory.getItem(0);
	}

	public ItemStack getOffhandItem() {
		return getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public Random getRandom() {
		return random;
	}

	public void drop(ItemStack stack, boolean thrownFromHand) {
		dropped.add(stack);
	}
}
