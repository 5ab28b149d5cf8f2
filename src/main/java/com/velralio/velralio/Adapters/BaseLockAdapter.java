/*
 * Holds a boolean lock flag for RecyclerView adapters: Lock sets it, Unlock clears it, IsLock
 * reads it, and both setters always return true.
 */
package com.velralio.velralio.Adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseLockAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    private Boolean AddLock = false;

    public synchronized Boolean Lock()
    {
        this.AddLock = true;
        return true;
    }

    public Boolean Unlock()
    {
        this.AddLock = false;
        return true;
    }

    public Boolean IsLock() {
        return this.AddLock;
    }
}
