package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// Stand-in for the game's item that places a block.
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block, int maxStackSize) {
		super(maxStackSize, 0);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
