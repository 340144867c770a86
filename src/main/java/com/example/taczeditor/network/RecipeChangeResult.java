/*
 * Outcome of one recipe change for an id: failure() zeroes both material counts and holds the
 * error text, while success() keeps the old and new counts and leaves the error null.
 */
package com.example.taczeditor.network;

public record RecipeChangeResult(String id, boolean success, String errorMessage,
        int oldMaterialCount, int newMaterialCount) {

    public static RecipeChangeResult failure(String id, String error) {
        return new RecipeChangeResult(id, false, error, 0, 0);
    }

    public static RecipeChangeResult success(String id, int oldCount, int newCount) {
        return new RecipeChangeResult(id, true, null, oldCount, newCount);
    }
}
