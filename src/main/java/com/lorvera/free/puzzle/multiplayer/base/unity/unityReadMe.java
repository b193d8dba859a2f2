/*
 * Empty interface with no members, so it declares nothing to implement.
 */
package com.lorvera.free.puzzle.multiplayer.base.unity;

public interface unityReadMe {
}
