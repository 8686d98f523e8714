import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Does the host's part: loads the mod as the loader does, then kills and respawns a player built from
 * the arguments (see the README), as the game server does.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		JsonObject descriptor = JsonParser.parseReader(
			new InputStreamReader(ExampleServer.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject();
		String entrypoint = descriptor.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
		((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();

		BuiltInRegistries.ITEM.register("minecraft:shulker_box", new BlockItem(new ShulkerBoxBlock(), 1));
		BuiltInRegistries.ITEM.register("minecraft:ender_chest", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:bundle", new Item(1, 0));
		BuiltInRegistries.ITEM.register("minecraft:dirt", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:ender_pearl", new Item(16, 0));
		BuiltInRegistries.ITEM.register("minecraft:diamond_sword", new Item(1, 1561));
		BuiltInRegistries.ITEM.register("minecraft:diamond_helmet", new Item(1, 363));
		BuiltInRegistries.ITEM.register("minecraft:diamond_chestplate", new Item(1, 528));

		ServerPlayer player = new ServerPlayer(UUID.randomUUID());
		for (String arg : args) {
			String[] slotAndItem = arg.split("=", 2);
			if (slotAndItem[0].equals("level")) {
				player.experienceLevel = Integer.parseInt(slotAndItem[1]);
				continue;
			}
			String[] itemAndDamage = slotAndItem[slotAndItem.length - 1].split("@", 2);
			Item item = BuiltInRegistries.ITEM.get(itemAndDamage[0]);
			ItemStack stack = new ItemStack(item);
			if (itemAndDamage.length > 1) stack.setDamageValue(Integer.parseInt(itemAndDamage[1]));
			if (item == null || !putInSlot(player, slotAndItem[0], stack)) {
				System.out.println("Unknown item or slot: " + arg);
				return;
			}
		}

		if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, new DamageSource(), 20.0f)) {
			System.out.println("The death was cancelled.");
			return;
		}
		for (ItemStack stack : filledSlots(player).values()) player.drop(stack, true);
		for (ItemStack stack : player.dropped) System.out.println("Dropped: " + describe(stack));

		ServerPlayer respawned = new ServerPlayer(player.getUUID());
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
		for (Map.Entry<String, ItemStack> slot : filledSlots(respawned).entrySet()) {
			System.out.println("Slot " + slot.getKey() + ": " + describe(slot.getValue()));
		}
		System.out.println("XP level: " + respawned.experienceLevel);
	}

	private static boolean putInSlot(ServerPlayer player, String slot, ItemStack stack) {
		if (slot.matches("\\d{1,2}") && Integer.parseInt(slot) < 36) {
			player.getInventory().setItem(Integer.parseInt(slot), stack);
			return true;
		}
		for (EquipmentSlot eqSlot : EquipmentSlot.values()) {
			if (eqSlot.name().equals(slot)) {
				player.setItemSlot(eqSlot, stack);
				return true;
			}
		}
		return false;
	}

	private static Map<String, ItemStack> filledSlots(ServerPlayer player) {
		Map<String, ItemStack> slots = new LinkedHashMap<>();
		for (int i = 0; i < 36; ++i) {
			if (!player.getInventory().getItem(i).isEmpty()) slots.put(String.valueOf(i), player.getInventory().getItem(i));
		}
		for (EquipmentSlot eqSlot : EquipmentSlot.values()) {
			if (!player.getItemBySlot(eqSlot).isEmpty()) slots.put(eqSlot.name(), player.getItemBySlot(eqSlot));
		}
		return slots;
	}

	private static String describe(ItemStack stack) {
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return stack.isDamageableItem() ? id + " " + stack.getDamageValue() + "/" + stack.getMaxDamage() : id;
	}
}
