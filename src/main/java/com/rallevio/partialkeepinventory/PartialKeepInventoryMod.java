/*
 * Fabric entry point: it loads the configuration once into the static CONFIG that both handlers
 * read, then registers the death hook that stores items and XP and the respawn hook that gives
 * them back.
 */
package com.rallevio.partialkeepinventory;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartialKeepInventoryMod implements ModInitializer {

	public static final String MOD_ID = "partial_keep_inventory";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Both handlers read this field again on each event.
	 */
	public static Config CONFIG;

	@Override
	public void onInitialize() {
		LOGGER.info("PartialKeepInventory loaded.");
		// Loading before registration means CONFIG is already set when either hook first runs.
		CONFIG = Config.load();
		ServerLivingEntityEvents.ALLOW_DEATH.register(DeathHandler::onAllowDeath);
		ServerPlayerEvents.AFTER_RESPAWN.register(RespawnHandler::onAfterRespawn);
	}
}
