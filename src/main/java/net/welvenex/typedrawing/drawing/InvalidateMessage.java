package net.welvenex.typedrawing.drawing;

/**
 * The region, in view coordinates, that TextDrawingCanvas invalidates when it handles the message.
 */
public class InvalidateMessage {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
