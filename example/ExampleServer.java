/*
 * Runs the mod outside the game: it starts the first main entrypoint named in fabric.mod.json,
 * registers five items, fills one player from the arguments, fires a death and a respawn through
 * the event invokers, and prints what is left on the dead player and what the respawned one holds,
 * with its XP level.
 */
import java.io.InputStreamReader;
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

// Does the host's part: see the README.
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		JsonObject descriptor = JsonParser.parseReader(
			new InputStreamReader(ExampleServer.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject();
		String entrypoint = descriptor.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
		((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();

		BuiltInRegistries.ITEM.register("minecraft:shulker_box", new BlockItem(new ShulkerBoxBlock(), 1));
		BuiltInRegistries.ITEM.register("minecraft:ender_chest", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:dirt", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:diamond_sword", new Item(1, 1561));
		BuiltInRegistries.ITEM.register("minecraft:diamond_helmet", new Item(1, 363));

		ServerPlayer player = new ServerPlayer(UUID.randomUUID());
		for (String arg : args) {
			// Splits on both = and @, so HEAD=minecraft:diamond_helmet@100 gives HEAD,
			// minecraft:diamond_helmet and 100, and level=30 gives level and 30; the colon in the
			// id stays.
			String[] parts = arg.split("[=@]");
			if (parts[0].equals("level")) {
				player.experienceLevel = Integer.parseInt(parts[1]);
				continue;
			}
			// With no = the whole argument is taken as the id; an id that is not registered gives
			// an empty stack, which is reported below.
			ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(parts[Math.min(1, parts.length - 1)]));
			if (parts.length > 2) stack.setDamageValue(Integer.parseInt(parts[2]));
			// Any bad argument ends the run before either event fires.
			if (stack.isEmpty() || !putInSlot(player, parts[0], stack)) {
				System.out.println("Unknown item or slot: " + arg);
				return;
			}
		}

		ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, new DamageSource(), 20.0f);
		printSlots("Dropped", player);

		ServerPlayer respawned = new ServerPlayer(player.getUUID());
		// false marks a respawn after death; the test shows that with true nothing kept comes
		// back.
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
		printSlots("Slot", respawned);
		System.out.println("XP level: " + respawned.experienceLevel);
	}

	private static boolean putInSlot(ServerPlayer player, String slot, ItemStack stack) {
		// Slots 0 to 35 are main slots; any other text must equal an EquipmentSlot constant name
		// exactly, so 36 or head gives false.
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

	private static void printSlots(String label, ServerPlayer player) {
		for (int i = 0; i < 36; ++i) printSlot(label, i, player.getInventory().getItem(i));
		for (EquipmentSlot eqSlot : EquipmentSlot.values()) printSlot(label, eqSlot, player.getItemBySlot(eqSlot));
	}

	private static void printSlot(String label, Object slot, ItemStack stack) {
		if (stack.isEmpty()) return;
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// Damageable items add damage/max, for example 36/363 for a diamond helmet.
		String damage = stack.isDamageableItem() ? " " + stack.getDamageValue() + "/" + stack.getMaxDamage() : "";
		System.out.println(label + " " + slot + ": " + id + damage);
	}
}
