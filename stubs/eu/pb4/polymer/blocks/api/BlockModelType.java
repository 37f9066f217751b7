// Stand-in for polymer-blocks' BlockModelType: the kinds of client block state pools.
package eu.pb4.polymer.blocks.api;

public enum BlockModelType {
    FULL_BLOCK, TRIPWIRE_BLOCK, TRIPWIRE_BLOCK_FLAT, CACTUS_BLOCK, VINES_BLOCK, PLANT_BLOCK, BIOME_PLANT_BLOCK
}
