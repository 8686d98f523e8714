/*
 * Holds the mod's settings as nested objects that Gson maps to and from a pretty-printed JSON file
 * named after the mod id under config/. load() is the only way in: it writes the defaults when the
 * file is absent, otherwise parses the file and fills any top-level section that came back null,
 * and returns in-memory defaults when reading or parsing fails. Field names keep their underscores
 * because Gson uses them as the JSON keys unchanged.
 */
package com.rallevio.partialkeepinventory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

	private static final Logger LOGGER = LoggerFactory.getLogger(PartialKeepInventoryMod.MOD_ID);
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * The path is relative, so it resolves against the process's working directory.
	 */
	private static final Path CONFIG_PATH = Paths.get("config/" + PartialKeepInventoryMod.MOD_ID + ".json");

	public static class Keep {
		public boolean shulkers              = true;
		public boolean non_stackable_items   = true;
		public boolean containers            = true;
	}

	public static class Containers {
		/**
		 * Entries must be full registry ids such as "minecraft:bundle", because DeathHandler
		 * compares them by exact string match.
		 */
		public List<String> material_whitelist = Arrays.asList(
			"minecraft:ender_chest",
			"minecraft:bundle"
		);
	}

	public static class XpLoss {
		public boolean enabled    = true;
		/**
		 * DeathHandler draws a whole-level loss between min_levels and max_levels inclusive, and
		 * uses min_levels alone when max_levels is not larger.
		 */
		public int     min_levels = 1;
		public int     max_levels = 5;
	}

	public static class ArmorDamage {
		public boolean enabled = true;
		/**
		 * Share of an item's maximum durability taken at respawn: for example, 3.0 on durability
		 * 363 gives floor(10.89) = 10.
		 */
		public double  percent = 3.0;
	}

	// --- Root fields ---
	public Keep        keep          = new Keep();
	public Containers  containers    = new Containers();
	public XpLoss      xp_loss       = new XpLoss();
	public ArmorDamage armor_damage  = new ArmorDamage();

	/**
	 * A missing file is created with the defaults. A null parse result, read errors and malformed
	 * JSON fall back to defaults without writing anything.
	 */
	public static Config load() {
		try {
			if (!Files.exists(CONFIG_PATH)) {
				Config defaults = new Config();
				defaults.save();
				return defaults;
			}
			String json = Files.readString(CONFIG_PATH);
			Config loaded = GSON.fromJson(json, Config.class);
			// Gson returns null for empty input, so an empty file lands here rather than in the
			// catch.
			if (loaded == null) {
				LOGGER.warn("Config file was empty or invalid; using defaults.");
				return new Config();
			}
			// Ensure any missing sub-objects are initialised
			if (loaded.keep == null)       loaded.keep       = new Keep();
			if (loaded.containers == null) loaded.containers = new Containers();
			if (loaded.xp_loss == null)    loaded.xp_loss    = new XpLoss();
			if (loaded.armor_damage == null) loaded.armor_damage = new ArmorDamage();
			// Only the four top-level sections are patched; values inside a section are used as
			// parsed.
			return loaded;
		} catch (IOException | JsonParseException e) {
			LOGGER.error("Failed to load config; using defaults.", e);
			return new Config();
		}
	}

	/**
	 * Called only from load when the file is absent, so it only ever writes defaults.
	 */
	private void save() {
		try {
			// Creating the config directory first lets the write succeed on a fresh setup.
			Files.createDirectories(CONFIG_PATH.getParent());
			Files.writeString(CONFIG_PATH, GSON.toJson(this));
		} catch (IOException e) {
			// A failed write is only logged; load still returns the defaults it built.
			LOGGER.error("Failed to write default config.", e);
		}
	}
}
