/*
 * Enum naming three bitmap outputs: original, merged and thumbnail.
 */
package net.welvenex.typedrawing.utils;

public class BmpWriteState {
    public enum State {
        OriginalImage,
        MergedImage,
        Thumbnail
    }
}
