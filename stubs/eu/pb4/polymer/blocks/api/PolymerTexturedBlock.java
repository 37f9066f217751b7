// Stand-in for polymer-blocks' PolymerTexturedBlock: marks a Polymer block shown through a requested textured state.
package eu.pb4.polymer.blocks.api;

import eu.pb4.polymer.core.api.block.PolymerBlock;

public interface PolymerTexturedBlock extends PolymerBlock {
}
