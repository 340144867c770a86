/*
 * Defines a single server config value, the tacz folder path with default "tacz/", on a shared
 * builder. SPEC is built after that value, so the order of these fields must stay as it is.
 */
package com.example.taczeditor;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Серверная конфигурация мода.
 */
public class TaczEditorConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> TACZ_ROOT_PATH = BUILDER
            .comment(
                    "Путь к папке tacz (относительно корня сервера), где лежат датапаки с оружием TaCZ.")
            .define("taczRootPath", "tacz/");

    public static final ModConfigSpec SPEC = BUILDER.build();

}
