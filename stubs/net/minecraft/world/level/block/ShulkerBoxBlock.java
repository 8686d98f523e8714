package net.minecraft.world.level.block;

// Stand-in for the game's shulker box block.
public class ShulkerBoxBlock extends Block {
}
