/*
 * Mutable cancel flag that EventBus.post checks before each handler.
 */
package ru.pelrivio.smartvillagers.platform;

public class Cancellable {
    private boolean canceled;
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean value) { this.canceled = value; }
}
