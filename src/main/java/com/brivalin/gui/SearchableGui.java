package com.brivalin.gui;

/**
 * Interface for GUIs that support search/filter functionality.
 */
public interface SearchableGui {
    void setSearchQuery(String query);
    void refreshDisplay();
    void reopen();
}
