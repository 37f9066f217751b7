// Stand-in for Polymer's HolderAttachment: ties an ElementHolder to a place in a world.
package eu.pb4.polymer.virtualentity.api.attachment;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

public interface HolderAttachment {
    ElementHolder holder();

    void destroy();
}
