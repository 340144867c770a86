/*
 * Registers the mod's network payloads and a permission-gated /tacz_editor command, and routes
 * client requests to TaczJsonManager reads and writes. Each client-to-server handler moves its
 * work onto the server thread with enqueueWork, checks that the sender is a ServerPlayer with
 * permission level 2, and validates ids and values. It then either sends a reply payload or starts
 * an asynchronous write whose result is posted back with server.execute and reported in chat.
 * queueReload debounces a "tacz reload" command on a single timer thread through shared static
 * state: the pending task, the cached server, a merge counter and a shutdown flag. The server
 * start and stop events reset and tear down that state.
 */
package com.example.taczeditor.network;

import com.example.taczeditor.TaczEditorConfig;
import com.example.taczeditor.client.ClientNetworkHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "tacz_editor", bus = EventBusSubscriber.Bus.GAME)
public class NetworkHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("TaczEditor");
    /**
     * A single daemon thread runs all reload timers in order and never keeps the JVM alive on
     * exit. It stops with each server and starts again with the next one.
     */
    private static volatile ScheduledExecutorService SCHEDULER = newScheduler();

    /**
     * Used both when the class loads and by onServerStarting after a previous executor was shut
     * down; the thread factory names the thread and marks it daemon.
     */
    private static ScheduledExecutorService newScheduler() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread t = new Thread(runnable, "TaCZ-Editor-Timer");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * The most recently scheduled reload; it is read and replaced under the class lock in
     * queueReload so that a new call can cancel one that has not fired yet.
     */
    private static ScheduledFuture<?> pendingReloadTask = null;
    /**
     * The timer task reads this when it fires rather than capturing queueReload's argument, so
     * onServerStopping setting it to null stops a reload that is already queued.
     */
    private static MinecraftServer cachedServer = null;
    /**
     * Volatile because it is written on the server thread and read on the timer thread as well as
     * inside tasks posted back to the server.
     */
    private static volatile boolean shuttingDown = false;
    /**
     * True only while the reload command is running on the server thread; the finally block in
     * queueReload's task clears it.
     */
    private static volatile boolean reloadInProgress = false;
    /**
     * Counts the requests that replaced a still-pending reload: three calls within the delay leave
     * it at 2, and the log then reports 3 merged saves.
     */
    private static final AtomicInteger mergedSinceLastReload = new AtomicInteger(0);

    // ─────────────────────── Регистрация пакетов ───────────────────────

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below, in both directions, is registered through this one registrar for
        // the tacz_editor namespace.
        PayloadRegistrar registrar = event.registrar("tacz_editor");

        // Клиент → Сервер (регистрируются на обеих сторонах — это обязательно)
        registrar.playToServer(SaveStatsPayload.TYPE, SaveStatsPayload.STREAM_CODEC,
                NetworkHandler::handleStatsSave);

        registrar.playToServer(SaveGunRecipePayload.TYPE, SaveGunRecipePayload.STREAM_CODEC,
                NetworkHandler::handleSaveGunRecipe);

        registrar.playToServer(SaveAmmoRecipePayload.TYPE, SaveAmmoRecipePayload.STREAM_CODEC,
                NetworkHandler::handleSaveAmmoRecipe);

        registrar.playToServer(RequestGunListPayload.TYPE, RequestGunListPayload.STREAM_CODEC,
                NetworkHandler::handleRequestGunList);

        registrar.playToServer(RequestAmmoListPayload.TYPE, RequestAmmoListPayload.STREAM_CODEC,
                NetworkHandler::handleRequestAmmoList);

        registrar.playToServer(OpenGunEditorPayload.TYPE, OpenGunEditorPayload.STREAM_CODEC,
                NetworkHandler::handleOpenGunEditor);

        registrar.playToServer(OpenAmmoEditorPayload.TYPE, OpenAmmoEditorPayload.STREAM_CODEC,
                NetworkHandler::handleOpenAmmoEditor);

        registrar.playToServer(SaveBatchStatsPayload.TYPE, SaveBatchStatsPayload.STREAM_CODEC,
                NetworkHandler::handleBatchStatsSave);

        registrar.playToServer(RequestSettingsPayload.TYPE, RequestSettingsPayload.STREAM_CODEC,
                NetworkHandler::handleRequestSettings);

        registrar.playToServer(SetTaczPathPayload.TYPE, SetTaczPathPayload.STREAM_CODEC,
                NetworkHandler::handleSetTaczPath);

        // Сервер → Клиент
        if (FMLEnvironment.dist.isClient()) {
            // ClientNetworkHandler is referenced only inside this branch, so a dedicated server
            // never links those method references.
            registrar.playToClient(GunListPayload.TYPE, GunListPayload.STREAM_CODEC,
                    ClientNetworkHandler::handleGunList);

            registrar.playToClient(AmmoListPayload.TYPE, AmmoListPayload.STREAM_CODEC,
                    ClientNetworkHandler::handleAmmoList);

            registrar.playToClient(GunEditorDataPayload.TYPE, GunEditorDataPayload.STREAM_CODEC,
                    ClientNetworkHandler::handleGunEditorData);

            registrar.playToClient(AmmoEditorDataPayload.TYPE, AmmoEditorDataPayload.STREAM_CODEC,
                    ClientNetworkHandler::handleAmmoEditorData);

            registrar.playToClient(SettingsDataPayload.TYPE, SettingsDataPayload.STREAM_CODEC,
                    ClientNetworkHandler::handleSettingsData);
        } else {
            // На выделенном (dedicated) сервере регистрируем пустышки,
            // чтобы избежать crash при тихой отправке не туда
            registrar.playToClient(GunListPayload.TYPE, GunListPayload.STREAM_CODEC,
                    NetworkHandler::noopClientBoundHandler);

            registrar.playToClient(AmmoListPayload.TYPE, AmmoListPayload.STREAM_CODEC,
                    NetworkHandler::noopClientBoundHandler);

            registrar.playToClient(GunEditorDataPayload.TYPE, GunEditorDataPayload.STREAM_CODEC,
                    NetworkHandler::noopClientBoundHandler);

            registrar.playToClient(AmmoEditorDataPayload.TYPE, AmmoEditorDataPayload.STREAM_CODEC,
                    NetworkHandler::noopClientBoundHandler);

            registrar.playToClient(SettingsDataPayload.TYPE, SettingsDataPayload.STREAM_CODEC,
                    NetworkHandler::noopClientBoundHandler);
        }

        LOGGER.info("[TaczEditor] Пакеты сети зарегистрированы");
    }

    /**
     * Пустой обработчик для dedicated-сервера: на сервере пакеты S→C
     * не должны приходить, но если сломалась логика — не крашим сервер,
     * а логируем предупреждение.
     */
    private static void noopClientBoundHandler(CustomPacketPayload payload, IPayloadContext context) {
        // Only the payload's type id is logged, and the payload is otherwise ignored.
        LOGGER.warn("[TaczEditor] Неожиданный вызов серверной заглушки для клиентского канала: {}",
                payload.type().id());
    }

    // ─────────────────────── Команда /tacz_editor ───────────────────────

    public static void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare form sends the gun list, and the form with one string argument opens the editor
        // for that gun; both require permission level 2 through requires.
        dispatcher.register(
                Commands.literal("tacz_editor")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // getPlayerOrException throws when the source is not a player, such as
                            // the console, so the command fails instead of sending anything.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendGunList(player);
                            return 1;
                        })
                        .then(Commands.argument("gun", StringArgumentType.string())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String gunId = StringArgumentType.getString(context, "gun");
                                    // An id rejected by isSafeId makes the command return 0
                                    // without any message to the player.
                                    if (!TaczJsonManager.isSafeId(gunId)) return 0;
                                    openGunEditorFor(player, gunId);
                                    return 1;
                                })
                        )
        );
    }

    /**
     * Builds the list fresh on every call from listAvailableGuns; nothing is cached here.
     */
    private static void sendGunList(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new GunListPayload(TaczJsonManager.listAvailableGuns()));
    }

    private static void sendAmmoList(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new AmmoListPayload(TaczJsonManager.listAvailableAmmo()));
    }

    /**
     * Reads the stats and the recipe materials on the calling thread and sends both together in a
     * single payload.
     */
    private static void openGunEditorFor(ServerPlayer player, String gunId) {
        LOGGER.info("[TaczEditor] Игрок {} открыл редактор для '{}'",
                player.getGameProfile().getName(), gunId);
        TaczJsonManager.GunStats stats = TaczJsonManager.readGunData(gunId);
        List<RecipeMaterialEntry> materials = TaczJsonManager.loadGunRecipeMaterials(gunId);
        PacketDistributor.sendToPlayer(player,
                new GunEditorDataPayload(gunId, stats.damage, stats.recoil, stats.rpm, materials));
    }

    private static void openAmmoEditorFor(ServerPlayer player, String ammoId) {
        LOGGER.info("[TaczEditor] Игрок {} открыл редактор патрона '{}'",
                player.getGameProfile().getName(), ammoId);
        List<RecipeMaterialEntry> materials = TaczJsonManager.loadAmmoRecipeMaterials(ammoId);
        PacketDistributor.sendToPlayer(player,
                new AmmoEditorDataPayload(ammoId, materials));
    }

    // ─────────────────────── Обработчики C → S ───────────────────────

    private static void handleRequestGunList(RequestGunListPayload payload, IPayloadContext context) {
        // enqueueWork runs the lambda on the main thread, so the permission check and the reply
        // happen there; requests from non-players or from players below level 2 are dropped with
        // no reply.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                sendGunList(player);
            }
        });
    }

    private static void handleRequestAmmoList(RequestAmmoListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                sendAmmoList(player);
            }
        });
    }

    /**
     * Replies with the current value of the configured TaCZ root path.
     */
    private static void handleRequestSettings(RequestSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                PacketDistributor.sendToPlayer(player,
                        new SettingsDataPayload(TaczEditorConfig.TACZ_ROOT_PATH.get()));
            }
        });
    }

    private static void handleSetTaczPath(SetTaczPathPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!player.hasPermissions(2)) return;
                // Trimmed before validation, so a value of only spaces becomes empty and is
                // rejected below.
                String path = payload.path().trim();

                // Защита от path traversal: нет ".." и путь внутри папки сервера (не абсолютный)
                String serverFolder = new File("").getAbsolutePath() + File.separator;
                // Example with the working directory /srv/mc: serverFolder is "/srv/mc/", so
                // "config/tacz" resolves to "/srv/mc/config/tacz" and passes, while "/etc" fails
                // the prefix test; the contains check also rejects any value with two dots in a
                // row, such as "a..b", and values over 256 characters are refused.
                if (path.isEmpty() || path.length() > 256 || path.contains("..")
                        || !new File(path).getAbsolutePath().startsWith(serverFolder)) {
                    player.sendSystemMessage(Component.literal("§cНедопустимый путь"));
                    return;
                }

                // The value is set first and then SPEC.save writes the config, so the new path is
                // persisted and not only held in memory.
                TaczEditorConfig.TACZ_ROOT_PATH.set(path);
                TaczEditorConfig.SPEC.save();
                LOGGER.info("[TaczEditor] Игрок {} изменил путь к TaCZ на '{}'",
                        player.getGameProfile().getName(), path);
                player.sendSystemMessage(Component.literal("§aПуть сохранён: " + path));
            }
        });
    }

    /**
     * The id is checked before any file read; an unsafe id ends the request silently.
     */
    private static void handleOpenGunEditor(OpenGunEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                if (!TaczJsonManager.isSafeId(payload.gunId())) return;
                openGunEditorFor(player, payload.gunId());
            }
        });
    }

    private static void handleOpenAmmoEditor(OpenAmmoEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                if (!TaczJsonManager.isSafeId(payload.ammoId())) return;
                openAmmoEditorFor(player, payload.ammoId());
            }
        });
    }

    /**
     * The checks run in a fixed order: permission and id failures return silently, while bad
     * numbers get a chat message. For example, damage NaN or 0, or rpm 0 or below, are refused.
     */
    private static void handleStatsSave(SaveStatsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!player.hasPermissions(2)) return;
                if (!TaczJsonManager.isSafeId(payload.gunId())) return;
                if (!isFiniteAndPositive(payload.damage())
                        || !isFiniteAndPositive(payload.recoil())
                        || payload.rpm() <= 0) {
                    player.sendSystemMessage(Component.literal("§cНедопустимые значения характеристик"));
                    return;
                }
                // Захватываем server до async-вызова
                MinecraftServer server = player.getServer();
                // updateGunData returns a future whose callback may run off the server thread, so
                // the chat report is posted back through server.execute.
                TaczJsonManager.updateGunData(
                        payload.gunId(), payload.damage(), payload.recoil(), payload.rpm(), server)
                        .thenAccept(result -> {
                            // With no server the result is dropped and the player gets no message.
                            if (server == null) return;
                            server.execute(() -> reportGunChange(player, result));
                        });
            }
        });
    }

    /**
     * Rejects NaN, both infinities, zero, -0.0 and negatives; for example, 0.5 passes and -0.0
     * fails because it is not greater than 0.
     */
    private static boolean isFiniteAndPositive(float value) {
        return Float.isFinite(value) && value > 0;
    }

    /**
     * The size is checked before the loop, so an oversized list is never iterated; the method
     * stops at the first bad entry after messaging the player, and an empty list passes.
     */
    private static boolean validateMaterials(ServerPlayer player, List<RecipeMaterialEntry> materials) {
        if (materials.size() > TaczJsonManager.MAX_MATERIALS) {
            player.sendSystemMessage(Component.literal("§cСлишком много материалов в рецепте"));
            return false;
        }
        for (RecipeMaterialEntry e : materials) {
            if (e.count() <= 0 || e.count() > TaczJsonManager.MAX_MATERIAL_COUNT) {
                player.sendSystemMessage(Component.literal("§cНедопустимое количество материала"));
                return false;
            }
            if (!TaczJsonManager.isValidItemId(e.itemId())) {
                player.sendSystemMessage(Component.literal("§cНеизвестный предмет: " + e.itemId()));
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same pattern as handleStatsSave: permission, id and materials are checked on the
     * server thread, then the asynchronous write reports back through server.execute.
     */
    private static void handleSaveGunRecipe(SaveGunRecipePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!player.hasPermissions(2)) return;
                if (!TaczJsonManager.isSafeId(payload.gunId())) return;
                if (!validateMaterials(player, payload.materials())) return;
                MinecraftServer server = player.getServer();
                TaczJsonManager.updateGunRecipeFromMaterials(payload.gunId(), payload.materials(), server)
                        .thenAccept(result -> {
                            if (server == null) return;
                            server.execute(() -> reportRecipeChange(player, result));
                        });
            }
        });
    }

    /**
     * Identical in shape to handleSaveGunRecipe, but it keys on the ammo id and calls the ammo
     * recipe update.
     */
    private static void handleSaveAmmoRecipe(SaveAmmoRecipePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!player.hasPermissions(2)) return;
                if (!TaczJsonManager.isSafeId(payload.ammoId())) return;
                if (!validateMaterials(player, payload.materials())) return;
                MinecraftServer server = player.getServer();
                TaczJsonManager.updateAmmoRecipeFromMaterials(payload.ammoId(), payload.materials(), server)
                        .thenAccept(result -> {
                            if (server == null) return;
                            server.execute(() -> reportRecipeChange(player, result));
                        });
            }
        });
    }

    /**
     * The count limit is checked before the per-id loop, and a single unsafe id drops the whole
     * batch silently. An empty id list passes every check and is still handed to
     * updateGunDataRelative.
     */
    private static void handleBatchStatsSave(SaveBatchStatsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!player.hasPermissions(2)) return;
                if (payload.gunIds().size() > TaczJsonManager.MAX_BATCH_IDS) {
                    player.sendSystemMessage(Component.literal("§cСлишком много стволов за раз"));
                    return;
                }
                for (String id : payload.gunIds()) {
                    if (!TaczJsonManager.isSafeId(id)) return;
                }
                // Each multiplier must be finite and above zero: 1.5 is accepted, while 0 or NaN
                // is refused with a message.
                if (!isFiniteAndPositive(payload.damageMultiplier())
                        || !isFiniteAndPositive(payload.recoilMultiplier())
                        || !isFiniteAndPositive(payload.rpmMultiplier())) {
                    player.sendSystemMessage(Component.literal("§cНедопустимые множители"));
                    return;
                }
                // Захватываем server до async-вызова
                MinecraftServer server = player.getServer();
                TaczJsonManager.updateGunDataRelative(
                        payload.gunIds(),
                        payload.damageMultiplier(),
                        payload.recoilMultiplier(),
                        payload.rpmMultiplier(),
                        server
                ).thenAccept(results -> {
                    if (server == null) return;
                    server.execute(() -> reportBatchChange(player, results));
                });
            }
        });
    }

    // ─────────────────────── Репорты ───────────────────────

    private static void reportGunChange(ServerPlayer player, GunChangeResult result) {
        // When the player has no connection by the time the result arrives, no message is sent.
        if (player.connection == null) return;
        if (!result.success()) {
            player.sendSystemMessage(Component.translatable(
                    "chat.tacz_editor.save_error", result.gunId(), result.errorMessage()));
            return;
        }
        // Damage is formatted with one decimal place, for example 12.0 shows as "12.0", and 7.25
        // shows as "7.3" under the default HALF_UP rounding; rpm values are passed through
        // unformatted.
        player.sendSystemMessage(Component.translatable(
                "chat.tacz_editor.stats_saved", result.gunId(),
                String.format("%.1f", result.oldDamage()), String.format("%.1f", result.newDamage()),
                result.oldRpm(), result.newRpm()));
    }

    private static void reportRecipeChange(ServerPlayer player, RecipeChangeResult result) {
        if (player.connection == null) return;
        if (!result.success()) {
            player.sendSystemMessage(Component.translatable(
                    "chat.tacz_editor.recipe_save_error", result.id(), result.errorMessage()));
            return;
        }
        player.sendSystemMessage(Component.translatable(
                "chat.tacz_editor.recipe_saved", result.id(),
                result.oldMaterialCount(), result.newMaterialCount()));
    }

    private static void reportBatchChange(ServerPlayer player,
                                          List<GunChangeResult> results) {
        if (player.connection == null) return;
        // The summary line comes first, then one row per result in list order; for example, five
        // results with three successes report 3 and 2.
        long successCount = results.stream().filter(GunChangeResult::success).count();
        long failCount = results.size() - successCount;
        player.sendSystemMessage(Component.translatable(
                "chat.tacz_editor.batch_done", successCount, failCount));
        for (GunChangeResult r : results) {
            if (r.success()) {
                player.sendSystemMessage(Component.translatable(
                        "chat.tacz_editor.batch_row_success", r.gunId(),
                        String.format("%.1f", r.oldDamage()), String.format("%.1f", r.newDamage()),
                        r.oldRpm(), r.newRpm()));
            } else {
                player.sendSystemMessage(Component.translatable(
                        "chat.tacz_editor.batch_row_error", r.gunId(), r.errorMessage()));
            }
        }
    }

    // ─────────────────────── Reload-debouncer ───────────────────────

    /**
     * Откладывает "tacz reload" на 3 секунды; повторные вызовы за это время
     * объединяются в один reload.
     */
    public static synchronized void queueReload(MinecraftServer server) {
        // Requests made during shutdown, with a null server, or with a server that is not running
        // are ignored, so nothing is scheduled on an executor that is stopping.
        if (shuttingDown || server == null || !server.isRunning()) return;
        cachedServer = server;
        // cancel(false) does not interrupt a task that is already running; the counter only rises
        // when a still-pending task is being replaced.
        if (pendingReloadTask != null && !pendingReloadTask.isDone()) {
            pendingReloadTask.cancel(false);
            mergedSinceLastReload.incrementAndGet();
        }
        // Calls at 0, 1 and 2 seconds leave only the last task, which fires at 5 seconds with
        // merged equal to 2.
        pendingReloadTask = SCHEDULER.schedule(() -> {
            if (shuttingDown) return;
            MinecraftServer currentServer = cachedServer;
            if (currentServer == null || !currentServer.isRunning()) return;
            // getAndSet resets the counter atomically, so requests that arrive after this point
            // count toward the next reload.
            final int merged = mergedSinceLastReload.getAndSet(0);
            try {
                // The reload command itself runs on the server thread; the catch covers the case
                // where server.execute refuses the task because the server is shutting down.
                currentServer.execute(() -> {
                    // Checked again because the server may have begun stopping between the timer
                    // firing and this task running.
                    if (shuttingDown || !currentServer.isRunning()) return;
                    reloadInProgress = true;
                    try {
                        LOGGER.info("[TaczEditor] Выполняю reload (объединено сохранений: {})", merged + 1);
                        // The command runs from the server's own command source, not from the
                        // player who saved.
                        currentServer.getCommands().performPrefixedCommand(
                                currentServer.createCommandSourceStack(), "tacz reload");
                    } catch (Exception ex) {
                        LOGGER.error("[TaczEditor] Ошибка при выполнении reload-команд", ex);
                    } finally {
                        // Cleared in finally, so the flag resets even when the command throws.
                        reloadInProgress = false;
                    }
                });
            } catch (RejectedExecutionException ignored) {
                LOGGER.warn("[TaczEditor] Не удалось выполнить reload — сервер завершил работу");
            }
        }, 3, TimeUnit.SECONDS);
    }

    // ─────────────────────── Lifecycle ───────────────────────

    @SubscribeEvent
    public static synchronized void onServerStarting(ServerStartingEvent event) {
        // A world opened after another in the same game: the timer stopped with the last server
        // starts again, and reloads are queued again.
        if (SCHEDULER.isShutdown()) SCHEDULER = newScheduler();
        // Discards any merge count left over from the previous world, so the first reload log of
        // the new world starts from 1.
        mergedSinceLastReload.set(0);
        shuttingDown = false;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The flag is set first, so a timer task or posted task that runs from now on returns
        // early; the pending task is cancelled, the cached server is dropped, and shutdownNow
        // discards queued timers so that onServerStarting builds a fresh executor.
        shuttingDown = true;
        if (pendingReloadTask != null) pendingReloadTask.cancel(false);
        cachedServer = null;
        SCHEDULER.shutdownNow();
    }
}
