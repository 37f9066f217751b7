// Stand-in for Brigadier's Message: text that can be shown as a plain string.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
