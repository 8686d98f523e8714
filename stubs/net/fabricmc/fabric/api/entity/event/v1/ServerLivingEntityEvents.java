package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

// Stand-in for Fabric API's living entity events: the death is allowed unless a listener refuses it.
public final class ServerLivingEntityEvents {
	public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(listeners -> (entity, source, damage) -> {
		for (AllowDeath listener : listeners) {
			if (!listener.allowDeath(entity, source, damage)) return false;
		}
		return true;
	});

	public interface AllowDeath {
		boolean allowDeath(LivingEntity entity, DamageSource source, float damage);
	}
}
