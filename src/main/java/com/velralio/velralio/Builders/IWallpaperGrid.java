/*
 * Operations that WallpaperGrid and WallpaperGridIds share: reload from the start, scroll to an
 * item and append items.
 */
package com.velralio.velralio.Builders;

import com.velralio.velralio.Utils.Quads;

import java.util.ArrayList;

public interface IWallpaperGrid {
    void Refresh();
    void SetSelection(Integer index);
    void AddItems(ArrayList<Quads<Integer, String, String, String>> items);
}
