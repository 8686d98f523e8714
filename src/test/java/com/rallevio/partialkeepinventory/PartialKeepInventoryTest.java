/*
 * Drives the mod as the host does: @BeforeAll registers the items, deletes the config file and
 * runs onInitialize() once, and each test fires the death and respawn invokers through died().
 * Players are built from and read back as SLOT=ITEM[@DAMAGE] strings, so each check compares what
 * stayed on the dead player with what the respawned one holds.
 */
package com.rallevio.partialkeepinventory;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.GsonBuilder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

// Goes through the mod as the host joins it: onInitialize() once, then the events' invokers.
class PartialKeepInventoryTest {

	static final Path FILE = Path.of("config/partial_keep_inventory.json");
	static String written;
	// JUnit builds the class anew for each test, so each starts from the defaults.
	Config config = PartialKeepInventoryMod.CONFIG = new Config();
	DamageSource source = new DamageSource();
	boolean alive;
	ServerPlayer dead, back;

	@BeforeAll
	static void loadMod() throws Exception {
		BuiltInRegistries.ITEM.register("minecraft:shulker_box", new BlockItem(new ShulkerBoxBlock(), 1));
		BuiltInRegistries.ITEM.register("minecraft:ender_chest", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:dirt", new BlockItem(new Block(), 64));
		BuiltInRegistries.ITEM.register("minecraft:sword", new Item(1, 1561));
		BuiltInRegistries.ITEM.register("minecraft:helmet", new Item(1, 363));
		BuiltInRegistries.ITEM.register("minecraft:totem_of_undying", new Item(1, 0));
		Files.deleteIfExists(FILE);
		new PartialKeepInventoryMod().onInitialize();
		written = Files.readString(FILE);
	}

	// A player at level 10 holding "SLOT=ITEM[@DAMAGE]" entries, SLOT a main or an equipment slot.
	static ServerPlayer player(UUID uuid, String items) {
		ServerPlayer player = new ServerPlayer(uuid);
		player.experienceLevel = 10;
		player.experienceProgress = 0.5f;
		player.totalExperience = 50;
		for (String entry : items.split(" ")) {
			if (entry.isEmpty()) continue;
			String[] parts = entry.split("[=@]");
			ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get("minecraft:" + parts[1]));
			if (parts.length > 2) stack.setDamageValue(Integer.parseInt(parts[2]));
			// Digits mean a main slot; other text must be an EquipmentSlot name, or valueOf
			// throws.
			if (parts[0].matches("\\d+")) player.getInventory().setItem(Integer.parseInt(parts[0]), stack);
			else player.setItemSlot(EquipmentSlot.valueOf(parts[0]), stack);
		}
		return player;
	}

	// The filled slots and the drops, in the same form.
	static String slots(ServerPlayer player) {
		String out = "";
		for (int i = 0; i < 36; ++i) out += entry(i, player.getInventory().getItem(i));
		// Equipment is read in enum order, FEET, LEGS, CHEST, HEAD, BODY, OFFHAND, so expected
		// strings list FEET before HEAD, and drops come last.
		for (EquipmentSlot slot : EquipmentSlot.values()) out += entry(slot, player.getItemBySlot(slot));
		for (ItemStack stack : player.dropped) out += entry("drop", stack);
		return out.trim();
	}

	static String entry(Object slot, ItemStack stack) {
		if (stack.isEmpty()) return "";
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).replace("minecraft:", "");
		// A damage of 0 is left out, so helmet means undamaged and helmet@36 means 36 damage.
		return " " + slot + "=" + id + (stack.getDamageValue() != 0 ? "@" + stack.getDamageValue() : "");
	}

	// Fires the death and the respawn into a player holding freshItems; answers what each holds.
	String died(String items, String freshItems) {
		dead = player(UUID.randomUUID(), items);
		back = player(dead.getUUID(), freshItems);
		assertTrue(ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(dead, source, 20.0f));
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(dead, back, alive);
		return slots(dead) + " | " + slots(back);
	}

	static String json(Config config) {
		return new GsonBuilder().setPrettyPrinting().create().toJson(config);
	}

	@Test
	void loadingWritesDefaults() {
		assertEquals(json(new Config()), written);
	}

	@Test
	void settingsAreReadAndGapsGetDefaults() throws Exception {
		Files.writeString(FILE, "{'keep': {'shulkers': false, 'non_stackable_items': false}, 'containers':"
			+ " {'material_whitelist': ['minecraft:helmet']}, 'xp_loss': {'min_levels': 2, 'max_levels': 2},"
			+ " 'armor_damage': {'percent': 10}}");
		PartialKeepInventoryMod.CONFIG = Config.load();
		// 10 percent of the helmet's 363 durability is 36.3, giving 36; the box is not kept under
		// these settings, and the level falls from 10 by exactly 2 to 8.
		assertEquals("0=shulker_box | HEAD=helmet@36", died("0=shulker_box HEAD=helmet", ""));
		assertEquals(8, back.experienceLevel);

		// A null section and a half-filled one both fall back to the defaults for what they leave
		// out.
		Files.writeString(FILE, "{'keep': null, 'xp_loss': {'max_levels': 7}}");
		config.xp_loss.max_levels = 7;
		assertEquals(json(config), json(Config.load()));
		// An empty file gives the defaults and is not rewritten.
		Files.writeString(FILE, "");
		assertEquals(json(new Config()), json(Config.load()));
		assertEquals("", Files.readString(FILE));
		Files.writeString(FILE, "{'keep': {");
		assertEquals(json(new Config()), json(Config.load()));
	}

	@Test
	void keptItemsLeaveTheDropAndComeBack() {
		// Slot 1 is taken on respawn, so the box goes to the first free slot.
		assertEquals("4=dirt FEET=dirt | 0=shulker_box 1=dirt 3=ender_chest 35=sword OFFHAND=ender_chest",
			died("1=shulker_box 35=sword 3=ender_chest 4=dirt OFFHAND=ender_chest FEET=dirt", "1=dirt"));
		// A held totem is left to save the player, unless the damage bypasses it.
		assertEquals("0=totem_of_undying | ", died("0=totem_of_undying", ""));
		assertEquals("OFFHAND=totem_of_undying | ", died("OFFHAND=totem_of_undying", ""));
		source = new DamageSource(DamageTypeTags.BYPASSES_INVULNERABILITY);
		assertEquals(" | OFFHAND=totem_of_undying", died("OFFHAND=totem_of_undying", ""));
		// The respawned player has every slot but main slot 0 filled, so only the box finds room,
		// and the sword and ender chest are dropped from the new player after its own items.
		String full = "OFFHAND=dirt";
		for (int i = 1; i < 36; ++i) full += " " + i + "=dirt";
		assertTrue(died("0=shulker_box 1=sword OFFHAND=ender_chest", full)
			.endsWith("OFFHAND=dirt drop=sword drop=ender_chest"));

		config.keep.non_stackable_items = false;
		// With non-stackables off the sword stays behind while the box and ender chest still come
		// back.
		assertEquals("1=sword | 0=shulker_box 2=ender_chest", died("0=shulker_box 1=sword 2=ender_chest", ""));
		config.keep.shulkers = false;
		config.keep.containers = false;
		assertEquals("0=shulker_box 1=ender_chest | ", died("0=shulker_box 1=ender_chest", ""));
	}

	@Test
	void xpLossTakesLevelsBetweenMinAndMax() {
		Set<Integer> levels = new HashSet<>();
		// With the defaults the loss runs from 1 to 5 levels, 10 giving 9 down to 5; 200 deaths
		// make missing a value very unlikely.
		for (int i = 0; i < 200; ++i) {
			died("", "");
			levels.add(back.experienceLevel);
		}
		assertEquals(Set.of(5, 6, 7, 8, 9), levels);
		assertEquals(List.of(0.0f, 0), List.of(back.experienceProgress, back.totalExperience));

		config.xp_loss.min_levels = 3;
		config.xp_loss.max_levels = 1;
		died("", "");
		// A min above the max still takes exactly the min, 3 levels from 10.
		assertEquals(7, back.experienceLevel);
		config.xp_loss.min_levels = 12;
		died("", "");
		assertEquals(0, back.experienceLevel);

		config.xp_loss.enabled = false;
		died("", "");
		assertEquals(10, back.experienceLevel);
	}

	@Test
	void keptWornArmourLosesDurability() {
		// Only worn armour loses durability: the helmet in main slot 0, the ender chest and the
		// offhand sword are untouched, and FEET stops at 362, one below its 363 durability.
		assertEquals(" | 0=helmet FEET=helmet@362 CHEST=ender_chest HEAD=helmet@10 OFFHAND=sword",
			died("0=helmet HEAD=helmet FEET=helmet@360 CHEST=ender_chest OFFHAND=sword", ""));
		config.armor_damage.percent = 0.1;
		// 0.1 percent of 363 is 0.363, yet one point is still taken.
		assertTrue(died("HEAD=helmet", "").endsWith("HEAD=helmet@1"));
		config.armor_damage.enabled = false;
		assertTrue(died("HEAD=helmet@5", "").endsWith("HEAD=helmet@5"));
	}

	@Test
	void respawnBackFromTheEndLeavesSavedDataForTheDeathRespawn() {
		alive = true;
		// Back from the End nothing is restored and the level stays 10, though the dead player has
		// already lost the sword.
		assertEquals(" | L10", died("0=sword", "") + "L" + back.experienceLevel);
		// A later death respawn for the same pair still brings the saved sword back and cuts the
		// level.
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(dead, back, false);
		assertEquals("0=sword", slots(back));
		assertTrue(back.experienceLevel < 10);
	}
}
