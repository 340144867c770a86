/*
 * One recipe material: an item id string paired with a count.
 */
package com.example.taczeditor.network;

public record RecipeMaterialEntry(String itemId, int count) {}
