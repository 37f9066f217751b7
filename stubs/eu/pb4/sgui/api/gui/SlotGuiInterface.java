// Stand-in for sgui's SlotGuiInterface: the GUI passed to element callbacks.
package eu.pb4.sgui.api.gui;

public interface SlotGuiInterface {
}
