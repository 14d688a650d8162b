/*
 * Callbacks for line events: rows cleared, and rows to add.
 */
package com.melvito;

public interface MapObserver {
     void linesDeleted(int lines);
     void increaseLine(int lines);
}
