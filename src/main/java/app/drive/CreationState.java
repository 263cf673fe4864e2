/*
 * States of a shared cache entry; a lookup waits unless the entry is IsInDrive or
 * CouldNotBeCreatedOrLocated.
 */
package app.drive;

public enum CreationState {
    WillBeCreatedOrLocated,
    IsBeingCreatedOrLocated,
    CouldNotBeCreatedOrLocated,
    IsInDrive
}
