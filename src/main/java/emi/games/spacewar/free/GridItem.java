/*
 * Wraps a single int resource value, set once by the constructor.
 */
package emi.games.spacewar.free;

public class GridItem {

    int iResource;

    public GridItem(int iResource) {

        this.iResource = iResource;
    }
}
