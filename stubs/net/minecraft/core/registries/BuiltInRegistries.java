package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

// Stand-in for the game's registries: the host registers each item under its full id.
public final class BuiltInRegistries {
	public static final ItemRegistry ITEM = new ItemRegistry();

	public static final class ItemRegistry {
		private final Map<String, Item> items = new HashMap<>();
		private final Map<Item, String> keys = new HashMap<>();

		public void register(String id, Item item) {
			items.put(id, item);
			keys.put(item, id);
		}

		public Item get(String id) {
			return items.get(id);
		}

		public String getKey(Item item) {
			return keys.get(item);
		}
	}
}
