/*
 * Holds a mutable item id and count; the recipe screen writes count in place.
 */
package com.example.taczeditor.client;

/**
 * Редактируемый материал рецепта (itemId + количество).
 */
public class EditableMaterial {
    public String itemId;
    public int count;

    public EditableMaterial(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

}
