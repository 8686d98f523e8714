/*
 * After a player respawns from death, this code takes back the XP target and items that
 * DeathHandler stored under the player's UUID, removing each entry so it is applied once. It sets
 * the experience level directly. Kept pieces worn in armour slots lose durability, then each item
 * returns to its original slot, or to any free inventory space, or is dropped.
 */
package com.rallevio.partialkeepinventory;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class RespawnHandler {

	public static void onAfterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
		// alive is true when the player entity is copied without dying, such as when leaving the
		// End, and nothing was stored for that case.
		if (alive) return; // not a respawn after death — ignore

		UUID uuid = newPlayer.getUUID();
		Config config = PartialKeepInventoryMod.CONFIG;

		// --- Restore XP ---
		Integer targetXp = DeathHandler.SAVED_XP.remove(uuid);
		if (targetXp != null) {
			// Setting the level while zeroing progress and the total puts the player exactly at
			// the start of that level.
			newPlayer.experienceLevel = targetXp;
			newPlayer.experienceProgress = 0.0f;
			newPlayer.totalExperience = 0;
		}

		// --- Restore kept items with armor damage ---
		List<DeathHandler.SavedItem> saved = DeathHandler.SAVED_ITEMS.remove(uuid);
		// XP is restored before this check, so it applies even when no items were kept.
		if (saved == null || saved.isEmpty()) return;

		// Apply armor durability penalty to kept EQUIPMENT armour pieces
		if (config.armor_damage.enabled) {
			// Damage is applied before reinsertion, so a piece that falls back to the inventory or
			// the ground still carries the penalty; offhand entries fail isArmor and are not
			// damaged.
			for (DeathHandler.SavedItem entry : saved) {
				if (entry.slotType() == DeathHandler.SLOT_EQUIPMENT
					&& entry.equipmentSlot() != null
					&& entry.equipmentSlot().isArmor()) {
					applyArmorDamage(entry.item(), config.armor_damage.percent);
				}
			}
		}

		// Re-insert items into their original slots (or fallback)
		Inventory inv = newPlayer.getInventory();
		for (DeathHandler.SavedItem entry : saved) {
			ItemStack item = entry.item();

			if (entry.slotType() == DeathHandler.SLOT_MAIN) {
				int slot = entry.mainSlotIndex();
				// An occupied slot is never overwritten; the saved item goes to the fallback
				// instead.
				if (inv.getItem(slot).isEmpty()) {
					inv.setItem(slot, item);
				} else {
					// Original slot occupied — fallback
					giveOrDrop(newPlayer, inv, item);
				}
			} else {
				EquipmentSlot eqSlot = entry.equipmentSlot();
				if (newPlayer.getItemBySlot(eqSlot).isEmpty()) {
					newPlayer.setItemSlot(eqSlot, item);
				} else {
					giveOrDrop(newPlayer, inv, item);
				}
			}
		}
	}

	private static void giveOrDrop(ServerPlayer player, Inventory inv, ItemStack item) {
		// add can place part of the stack and shrink it to the remainder, and drop then receives
		// what is left.
		if (!inv.add(item)) {
			player.drop(item, false);
		}
	}

	private static void applyArmorDamage(ItemStack stack, double percent) {
		if (!stack.isDamageableItem()) return;
		int maxDamage = stack.getMaxDamage();
		// The minimum of 1 ensures some wear: durability 50 at 1% floors 0.5 to 0, which becomes
		// 1.
		int penalty = Math.max(1, (int) Math.floor(maxDamage * percent / 100.0));
		int currentDamage = stack.getDamageValue();
		// The cap at maxDamage - 1 keeps the penalty from breaking the item: damage 360 plus 10 on
		// durability 363 becomes 362.
		int newDamage = Math.min(currentDamage + penalty, maxDamage - 1);
		stack.setDamageValue(newDamage);
	}
}
