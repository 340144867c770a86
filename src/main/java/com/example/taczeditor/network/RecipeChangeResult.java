package com.example.taczeditor.network;

public record RecipeChangeResult(String gunId, boolean success, String errorMessage,
        int oldMaterialCount, int newMaterialCount) {

    /**
     * A failure always reports both material counts as 0.
     */
    public static RecipeChangeResult failure(String gunId, String error) {
        return new RecipeChangeResult(gunId, false, error, 0, 0);
    }

    /**
     * On success errorMessage is null, so read it only when success is false.
     */
    public static RecipeChangeResult success(String gunId, int oldCount, int newCount) {
        return new RecipeChangeResult(gunId, true, null, oldCount, newCount);
    }
}
