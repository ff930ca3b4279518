/*
 * Holds an id, an ordering value and text; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package net.welvenex.typedrawing.db;

import lombok.Data;

@Data
public class TextItem {
    private int id;
    private long order;
    private String text;

    public TextItem(int id, long order, String text) {
        this.id = id;
        this.order = order;
        this.text = text;
    }
}
