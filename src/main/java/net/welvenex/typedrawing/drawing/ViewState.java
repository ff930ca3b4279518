/*
 * Bundles a view's enabled, visibility, clickable and animation settings into one value; Lombok's
 * @Data generates accessors, equals, hashCode and toString.
 */
package net.welvenex.typedrawing.drawing;

import android.view.animation.Animation;

import lombok.Data;

@Data
public class ViewState {
    boolean enable;
    int visibility;
    boolean clickable;
    Animation animation;
    boolean canChangeWhenInvisible;

    /**
     * canChangeWhenInvisible is not set here, so it stays false until its setter is called.
     */
    public ViewState(boolean enable, int visibility, boolean clickable, Animation animation) {
        this.enable = enable;
        this.visibility = visibility;
        this.clickable = clickable;
        this.animation = animation;
    }
}
