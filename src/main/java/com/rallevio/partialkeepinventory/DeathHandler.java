/*
 * When a player takes fatal damage, this code moves every item that matches the configured keep
 * rules out of the inventory and equipment into a static map keyed by the player's UUID. It also
 * records the experience level the player should have after respawning. Because the slots are
 * emptied before death completes, the usual death drop never sees those items. RespawnHandler
 * removes both map entries for the same UUID and restores them, so this hook must fire before the
 * matching respawn.
 */
package com.rallevio.partialkeepinventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public class DeathHandler {

	// Slot type constants
	static final int SLOT_MAIN      = 0;
	/**
	 * These tags tell RespawnHandler whether to read mainSlotIndex or equipmentSlot from a
	 * SavedItem.
	 */
	static final int SLOT_EQUIPMENT = 1;

	// Equipment slots managed by this mod (armour, body and offhand)
	static final EquipmentSlot[] MANAGED_EQUIPMENT_SLOTS = {
		EquipmentSlot.FEET,
		EquipmentSlot.LEGS,
		EquipmentSlot.CHEST,
		EquipmentSlot.HEAD,
		EquipmentSlot.BODY,
		EquipmentSlot.OFFHAND
	};

	/**
	 * Main-inventory entries carry a null equipmentSlot, and equipment entries carry mainSlotIndex
	 * -1; item is a copy made before the slot was emptied.
	 */
	record SavedItem(int slotType, int mainSlotIndex, EquipmentSlot equipmentSlot, ItemStack item) {}

	// Populated at death time, consumed at respawn time
	static final Map<UUID, List<SavedItem>> SAVED_ITEMS = new HashMap<>();
	/**
	 * Stores the target level itself, not a number of experience points.
	 */
	static final Map<UUID, Integer>         SAVED_XP    = new HashMap<>();

	/**
	 * Returns true on every path, so it never cancels a death; all its work is the side effects on
	 * the inventory and the two maps. Entities other than players pass through untouched.
	 */
	public static boolean onAllowDeath(LivingEntity entity, DamageSource source, float damage) {
		if (entity instanceof ServerPlayer player) {
			Config config = PartialKeepInventoryMod.CONFIG;
			Inventory inv = player.getInventory();

			// Totems are checked after this hook, so a held one is left to save the player.
			if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				&& (isTotem(player.getMainHandItem()) || isTotem(player.getOffhandItem()))) {
				// Returning here leaves the inventory and XP untouched, so a death that the totem
				// prevents costs nothing.
				return true;
			}

			List<SavedItem> toSave = new ArrayList<>();

			// --- Save and clear main inventory slots (indices 0-35) ---
			for (int i = 0; i < 36; ++i) {
				ItemStack stack = inv.getItem(i);
				if (!stack.isEmpty() && shouldKeep(stack, config)) {
					// The copy keeps the saved stack separate from the slot that is emptied on the
					// next line.
					toSave.add(new SavedItem(SLOT_MAIN, i, null, stack.copy()));
					inv.setItem(i, ItemStack.EMPTY);
				}
			}

			// --- Save and clear equipment slots ---
			for (EquipmentSlot eqSlot : MANAGED_EQUIPMENT_SLOTS) {
				// Offhand and BODY are checked as well as the four armour slots, each with the
				// same keep rules.
				ItemStack stack = player.getItemBySlot(eqSlot);
				if (!stack.isEmpty() && shouldKeep(stack, config)) {
					toSave.add(new SavedItem(SLOT_EQUIPMENT, -1, eqSlot, stack.copy()));
					player.setItemSlot(eqSlot, ItemStack.EMPTY);
				}
			}

			if (!toSave.isEmpty()) {
				// An empty result stores nothing, so respawn finds no entry; put replaces any
				// entry still held for this UUID.
				SAVED_ITEMS.put(player.getUUID(), toSave);
			}

			// --- Calculate XP loss ---
			if (config.xp_loss.enabled) {
				int currentLevel = player.experienceLevel;
				int minLoss = config.xp_loss.min_levels;
				int maxLoss = config.xp_loss.max_levels;

				int loss;
				// With min 3 and max 2, the loss is 3; a negative min with max not larger clamps
				// to 0.
				if (maxLoss <= minLoss) {
					loss = Math.max(0, minLoss);
				} else {
					// With min 1 and max 5, nextInt(5) gives 0 to 4, so the loss is 1 to 5.
					loss = minLoss + player.getRandom().nextInt(maxLoss - minLoss + 1);
				}

				// For example, level 3 with a loss of 5 gives a target of 0, never a negative
				// level.
				int targetXp = Math.max(0, currentLevel - loss);
				SAVED_XP.put(player.getUUID(), targetXp);
			}

			return true;
		}
		return true;
	}

	/**
	 * The three rules are ORed, so an item is kept as soon as any enabled rule matches it.
	 */
	private static boolean shouldKeep(ItemStack stack, Config config) {
		if (config.keep.shulkers && isShulkerBox(stack)) return true;
		// A maximum stack size of 1 covers items such as armour and tools.
		if (config.keep.non_stackable_items && stack.getMaxStackSize() == 1) return true;
		if (config.keep.containers && isWhitelisted(stack, config)) return true;
		return false;
	}

	private static boolean isShulkerBox(ItemStack stack) {
		// Tests the block that the item places, so every colour of shulker box matches.
		return stack.getItem() instanceof BlockItem blockItem
			&& blockItem.getBlock() instanceof ShulkerBoxBlock;
	}

	private static boolean isTotem(ItemStack stack) {
		// Compares the registry id as a string.
		return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("minecraft:totem_of_undying");
	}

	private static boolean isWhitelisted(ItemStack stack, Config config) {
		// The id has the form "minecraft:bundle" and must match a whitelist entry exactly.
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		return config.containers.material_whitelist.contains(id);
	}
}
