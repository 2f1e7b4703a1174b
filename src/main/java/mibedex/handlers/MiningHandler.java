/*
 * Turns a player's single block break on the server into a multi-block break: a left-click or the
 * break itself plans which extra blocks a pattern selects, and the confirmed break of that start
 * block queues them. Plans wait in PENDING_OPERATIONS for up to 40 game ticks, confirmed starts
 * wait in PENDING_STARTS for the end-of-tick pass, and there the extra blocks are broken either
 * all at once or one per delay window through DELAYED_JOBS. Each extra block goes through the same
 * before and after break events as a normal break, with a thread-local depth counter so these
 * handlers ignore the breaks they cause. Drops go straight into the inventory, block experience is
 * captured instead of spawned and paid out when the operation finishes, and tool wear is
 * accumulated and charged once at the end. All state lives in static maps keyed by player UUID and
 * is cleared on disconnect.
 */
package mibedex.handlers;

import mibedex.config.MibedexConfig;
import mibedex.network.ProtocolServerEndpoint;
import mibedex.patterns.MiningPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;

/**
 * Handles the actual mining logic when a player activates Ultimine.
 * Manages the additional block breaking using mining patterns.
 */
public final class MiningHandler {
    /**
     * One plan per player, made by planOperation and consumed by the AFTER handler, or dropped by
     * expirePendingOperations once it is stale.
     */
    private static final Map<UUID, PendingMiningOperation> PENDING_OPERATIONS = new HashMap<>();
    /**
     * Starts whose break has been confirmed; the end-of-tick pass handles and empties them.
     */
    private static final Map<UUID, PendingStart> PENDING_STARTS = new HashMap<>();
    /**
     * At most one delayed job per player; each server tick advances it until tick returns false.
     */
    private static final Map<UUID, DelayedVeinJob> DELAYED_JOBS = new HashMap<>();
    /**
     * Counts how deep this thread is inside events fired by tryBreakFast; above zero the handlers
     * here skip planning and queuing, so the extra breaks never start operations of their own.
     */
    private static final ThreadLocal<Integer> BREAK_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * Set only while captureBlockExperience runs, so captureExperienceAward knows which level and
     * block to absorb experience for.
     */
    private static final ThreadLocal<ExperienceCapture> EXPERIENCE_CAPTURE = new ThreadLocal<>();

    private MiningHandler() {
    }

    /**
     * Register all event handlers
     */
    public static void register() {
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (!isNestedBreak()) {
                planOperation(player, level, pos, direction);
            }
            // PASS lets the attack go on normally; planning never cancels it.
            return class_1269.field_5811;
        });

        // Planning runs on both the initial left-click and the break itself.

        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (!isNestedBreak()) {
                // BEFORE supplies no face, so the clicked face of the plan for this block is kept;
                // without one, planOperation takes the face against the look vector.
                PendingMiningOperation planned = PENDING_OPERATIONS.get(player.method_5667());
                class_2350 face = planned != null && planned.startPos.equals(pos) ? planned.face : null;
                planOperation(player, level, pos, face);
            }
            // Always true, so this handler never cancels the break.
            return true;
        });

        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            // Breaks fired by tryBreakFast are skipped, so the vein never chains from its own
            // blocks.
            if (isNestedBreak() || !(player instanceof class_3222 serverPlayer) || !(level instanceof class_3218 world)) {
                return;
            }
            UUID playerId = player.method_5667();
            // The plan is removed before it is validated, so it is used at most once even when the
            // checks below reject it.
            PendingMiningOperation pending = PENDING_OPERATIONS.remove(playerId);
            // The plan must be for this exact block and world and still inside its window; planned
            // at game time 1000, it is rejected after 1040.
            if (pending == null || !pending.startPos.equals(pos) || pending.level != world || world.method_8510() > pending.expiresAtGameTime) {
                return;
            }
            // Settings can change between planning and breaking, so both are checked again here.
            if (!MibedexConfig.enabled || !isUltimineActive(player)) {
                return;
            }

            // Defer the rest of the vein to the next server tick.
            PENDING_STARTS.put(playerId, new PendingStart(world, playerId, pending, state));
        });

        // Order matters: stale plans go first, then confirmed starts run, so a start that becomes
        // a delayed job is already in DELAYED_JOBS and breaks its first block in this same pass.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            expirePendingOperations();
            processPendingStarts();
            Iterator<Map.Entry<UUID, DelayedVeinJob>> iterator = DELAYED_JOBS.entrySet().iterator();
            while (iterator.hasNext()) {
                // By the time tick returns false it has settled the operation, unless the player
                // is offline.
                if (!iterator.next().getValue().tick()) {
                    iterator.remove();
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerId = handler.field_14140.method_5667();
            // Settles any running delayed job before clearPlayerState drops it, so wear and
            // experience gathered so far reach the leaving player.
            finishDelayedJob(handler.field_14140);
            UltimineServerData.removePlayer(playerId);
            ProtocolServerEndpoint.removePlayer(playerId);
            clearPlayerState(playerId);
        });
    }

    /**
     * Drops all three kinds of state without settling a running job; finishDelayedJob must run
     * first if its experience and tool damage should apply.
     */
    public static void clearPlayerState(UUID playerId) {
        PENDING_OPERATIONS.remove(playerId);
        PENDING_STARTS.remove(playerId);
        DELAYED_JOBS.remove(playerId);
    }

    /**
     * Clears only the pending left-click operation, leaving delayed work intact.
     */
    public static void clearPendingState(UUID playerId) {
        PENDING_OPERATIONS.remove(playerId);
    }

    /**
     * Works out the extra blocks for a break at startPos and stores them as the player's plan.
     * Runs only on the server for a server player with Ultimine active, and the exits for a
     * missing pattern, an air start block or an empty selection remove any older plan so a stale
     * one cannot be used.
     */
    private static void planOperation(class_1657 player, class_1937 level, class_2338 startPos, class_2350 face) {
        if (!MibedexConfig.enabled || level.method_8608() || !(player instanceof class_3222 serverPlayer) || !isUltimineActive(player)) {
            return;
        }
        UUID playerId = player.method_5667();
        if (PENDING_STARTS.containsKey(playerId)) {
            // The previous left-click is already awaiting validation; never overwrite it with an overlapping start.
            return;
        }
        // A new plan settles the current delayed job first, charging its wear and experience;
        // blocks still left in that job's queue are not broken.
        finishDelayedJob(serverPlayer);

        // The pattern comes from the player's stored pattern id; no pattern means no plan.
        MiningPattern pattern = UltimineServerData.getMiningPattern(player);
        if (pattern == null) {
            PENDING_OPERATIONS.remove(playerId);
            return;
        }
        class_2680 startState = level.method_8320(startPos);
        if (startState.method_26215()) {
            PENDING_OPERATIONS.remove(playerId);
            return;
        }

        // AttackBlockCallback and BEFORE may pass no face; fall back to the face against the look vector.
        if (face == null) {
            class_243 look = player.method_5720();
            // Negating the look vector picks the face turned toward the player; looking straight
            // down, (0,-1,0) becomes (0,1,0), the top face.
            face = class_2350.method_10142(-look.field_1352, -look.field_1351, -look.field_1350);
        }
        // The hit is placed at the block centre on the chosen face, giving the pattern a full hit
        // result to work from.
        class_3965 hit = new class_3965(class_243.method_24953(startPos), face, startPos, false);
        Set<class_2338> blocks = pattern.getBlocksToMine(level, player, hit, MibedexConfig.maxBlocksPerOperation);
        // The start block is broken by the normal break, so only the other blocks are kept.
        blocks.remove(startPos);
        if (blocks.isEmpty()) {
            PENDING_OPERATIONS.remove(playerId);
            return;
        }

        class_3218 serverLevel = serverPlayer.method_51469();
        // The held tool is copied so drops and suitability checks use its state at planning time,
        // while the original reference lets finishOperation charge wear only if that same stack is
        // still in hand. The start block's hardness caps which blocks may follow, and nearby item
        // and orb entities are snapshotted so collection later skips them.
        class_1799 liveTool = player.method_6047();
        PENDING_OPERATIONS.put(playerId, new PendingMiningOperation(
                new HashSet<>(blocks), startPos.method_10062(), face, serverLevel, serverLevel.method_8510() + 40L,
                liveTool.method_7972(), liveTool, player.method_31549().field_7477, startState.method_26214(level, startPos),
                RewardVacuum.snapshot(serverLevel, startPos)));
    }

    /**
     * Drops plans that have expired, whose player is offline or in another world, or whose player
     * has turned Ultimine off.
     */
    private static void expirePendingOperations() {
        Iterator<Map.Entry<UUID, PendingMiningOperation>> iterator = PENDING_OPERATIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingMiningOperation> entry = iterator.next();
            PendingMiningOperation operation = entry.getValue();
            // The player is looked up by UUID on every pass, so a disconnected player yields null
            // and the plan is dropped.
            class_3222 player = operation.level.method_8503().method_3760().method_14602(entry.getKey());
            if (operation.level.method_8510() > operation.expiresAtGameTime || player == null
                    || player.method_51469() != operation.level || !isUltimineActive(player)) {
                iterator.remove();
            }
        }
    }

    private static void processPendingStarts() {
        if (PENDING_STARTS.isEmpty()) {
            return;
        }
        // The map is copied and emptied before the loop, so each start is processed once and the
        // loop never iterates the map it reads from.
        List<PendingStart> starts = new ArrayList<>(PENDING_STARTS.values());
        PENDING_STARTS.clear();
        for (PendingStart start : starts) {
            class_3222 player = start.level.method_8503().method_3760().method_14602(start.playerId);
            // If the start block still holds the state captured at its break, the break did not
            // take effect and the vein is not started.
            if (!canContinue(start.level, player, start.operation)
                    || start.level.method_8320(start.operation.startPos).equals(start.startState)) {
                continue;
            }
            // Rewards from the start block are pulled in before the extra blocks, skipping
            // entities that were nearby when the plan was made.
            RewardVacuum.collect(start.level, player, start.operation.startPos, start.operation.startRewardEntities);
            // A positive delay spreads the blocks over ticks through a job with its own copy of
            // the list; zero breaks them all right now.
            if (MibedexConfig.breakDelayTicks > 0) {
                DELAYED_JOBS.put(start.playerId, new DelayedVeinJob(start.level, start.playerId,
                        new ArrayList<>(start.operation.blocksToMine), start.operation));
            } else {
                breakAdditionalBlocksSync(start.level, player, start.operation);
            }
        }
    }

    /**
     * Breaks the planned blocks in one pass, stopping if the player dies, leaves or changes world,
     * then settles experience and wear even after an early stop.
     */
    private static void breakAdditionalBlocksSync(class_3218 level, class_3222 player, PendingMiningOperation operation) {
        for (class_2338 pos : operation.blocksToMine) {
            if (!canContinue(level, player, operation)) {
                break;
            }
            class_2680 state = level.method_8320(pos);
            // Each block is checked against the tool and hardness recorded at planning, not
            // against the item held now.
            if (canBreakBlock(level, player, pos, state, operation.startTool, operation.startHardness)) {
                tryBreakFast(level, player, pos, state, operation);
            }
        }
        finishOperation(level, player, operation);
    }

    /**
     * Breaks one block as the player would and returns false if a listener vetoes it, the block
     * changed, or removal fails; a false result gives no drops, experience or wear.
     */
    private static boolean tryBreakFast(class_3218 level, class_3222 player, class_2338 pos,
            class_2680 state, PendingMiningOperation operation) {
        class_2586 blockEntity = level.method_8321(pos);
        // Raising the depth around the event makes this class's own handlers see a nested break
        // and do nothing.
        BREAK_DEPTH.set(BREAK_DEPTH.get() + 1);
        boolean authorized;
        try {
            authorized = PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity);
        } finally {
            int depth = BREAK_DEPTH.get() - 1;
            // At zero the thread-local is removed rather than set, so no value is left behind on
            // the thread.
            if (depth == 0) {
                BREAK_DEPTH.remove();
            } else {
                BREAK_DEPTH.set(depth);
            }
        }
        // A listener may have vetoed or changed the block, and breaking a different state would
        // give the wrong drops.
        if (!authorized || !level.method_8320(pos).equals(state)) {
            return false;
        }

        // Drops are worked out before removal because they depend on the block state and block
        // entity; creative breaks give none.
        List<class_1799> drops = operation.creative ? Collections.emptyList()
                : class_2248.method_9609(state, level, pos, blockEntity, player, operation.startTool);
        // If the world does not remove the block, nothing is given and AFTER is not fired.
        if (!level.method_8650(pos, false)) {
            return false;
        }
        if (!operation.creative) {
            giveDropsToInventory(level, player, pos, drops);
            // Experience is captured per block but paid in one lump by finishOperation.
            operation.addExperience(captureBlockExperience(level, pos, state, operation.startTool));
            // Each extra block adds one durability cost, only for a non-empty, damageable tool.
            if (!operation.startTool.method_7960() && operation.startTool.method_7963()) {
                operation.addDurabilityCost();
            }
        }

        // AFTER is fired under the same guard, so listeners see the extra break but this class's
        // AFTER handler ignores it.
        BREAK_DEPTH.set(BREAK_DEPTH.get() + 1);
        try {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        } finally {
            int depth = BREAK_DEPTH.get() - 1;
            if (depth == 0) {
                BREAK_DEPTH.remove();
            } else {
                BREAK_DEPTH.set(depth);
            }
        }
        return true;
    }

    /**
     * Pays out the gathered experience, then for a survival operation charges the accumulated wear
     * to the held tool.
     */
    private static void finishOperation(class_3218 level, class_3222 player, PendingMiningOperation operation) {
        giveExperienceToPlayer(player, level, operation.takeExperience());
        if (operation.creative) {
            return;
        }
        class_1799 currentTool = player.method_6047();
        // Reference equality: wear is charged only to the exact stack held at planning, and a
        // swapped or empty hand gets none.
        if (currentTool.method_7960() || currentTool != operation.liveTool) {
            return;
        }
        // Resetting to the damage recorded at planning undoes wear applied since then, including
        // the start block's own break, so totalDamage becomes the whole charge through the normal
        // damage call, which can also break the tool.
        currentTool.method_7974(operation.startToolDamage);
        if (operation.totalDamage > 0) {
            currentTool.method_7970(operation.totalDamage, player, class_1304.field_6173);
        }
    }

    /**
     * Settles and removes the player's delayed job, if any; its unbroken blocks are abandoned.
     */
    private static void finishDelayedJob(class_3222 player) {
        DelayedVeinJob job = DELAYED_JOBS.remove(player.method_5667());
        if (job != null) {
            finishOperation(job.level, player, job.operation);
        }
    }

    private static void giveDropsToInventory(class_3218 level, class_1657 player, class_2338 pos, List<class_1799> drops) {
        // With the block-drop game rule off the block is already gone and its computed drops are
        // discarded.
        if (!level.method_8450().method_8355(class_1928.field_19392)) {
            return;
        }
        for (class_1799 drop : drops) {
            if (drop.method_7960()) {
                continue;
            }
            if (!player.method_31548().method_7394(drop)) {
                // Whatever does not fit is dropped at the broken block.
                class_2248.method_9577(level, pos, drop);
            }
        }
    }

    /**
     * Installs a capture for this block while the block's after-drop hook runs with experience
     * enabled; whatever captureExperienceAward receives for this level and block during the hook
     * is summed and returned. Any outer capture is put back afterwards, so nested calls don't lose
     * it.
     */
    private static int captureBlockExperience(class_3218 level, class_2338 pos, class_2680 state, class_1799 tool) {
        ExperienceCapture previous = EXPERIENCE_CAPTURE.get();
        ExperienceCapture capture = new ExperienceCapture(level, pos);
        EXPERIENCE_CAPTURE.set(capture);
        try {
            state.method_26180(level, pos, tool, true);
            return capture.amount;
        } finally {
            if (previous == null) {
                EXPERIENCE_CAPTURE.remove();
            } else {
                EXPERIENCE_CAPTURE.set(previous);
            }
        }
    }

    /**
     * Returns true when the award matches the capture active on this thread, by level identity and
     * by the block containing the position; amounts of zero or less are accepted but add nothing.
     * Otherwise it returns false and absorbs nothing.
     */
    public static boolean captureExperienceAward(class_3218 level, class_243 position, int amount) {
        ExperienceCapture capture = EXPERIENCE_CAPTURE.get();
        if (capture == null || capture.level != level || !capture.pos.equals(class_2338.method_49638(position))) {
            return false;
        }
        if (amount > 0) {
            // Summed as a long and clamped, so 2147483640 plus 10 stays at Integer.MAX_VALUE
            // instead of wrapping negative.
            capture.amount = (int) Math.min(Integer.MAX_VALUE, (long) capture.amount + amount);
        }
        return true;
    }

    private static void giveExperienceToPlayer(class_3222 player, class_3218 level, int amount) {
        // A creative player or the block-drop game rule being off suppresses the payout.
        if (amount <= 0 || player.method_31549().field_7477 || !level.method_8450().method_8355(class_1928.field_19392)) {
            return;
        }
        player.method_7255(amount);
        // Two random floats in [0,1) give a pitch between 0.55 and 1.25, centred on 0.9.
        float pitch = (level.field_9229.method_43057() - level.field_9229.method_43057()) * 0.35F + 0.9F;
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627,
                class_3419.field_15248, 0.1F, pitch);
    }

    private static boolean canContinue(class_3218 level, class_3222 player, PendingMiningOperation operation) {
        // Going on needs the player online, alive and still in the given level.
        return player != null && player.method_5805() && player.method_51469() == level;
    }

    /**
     * Survival players must pass the tool checks against the planning-time tool. Hardness must be
     * non-negative and at most 0.1 above the start block, so a start of hardness 1.5 admits blocks
     * up to 1.6, while blocks with negative hardness are refused.
     */
    private static boolean canBreakBlock(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_1799 tool, float startHardness) {
        if (state.method_26215()) {
            return false;
        }
        if (!player.method_31549().field_7477) {
            // requireTool applies only to blocks that need a tool; respectHarvestLevel rejects any
            // block the tool is not suitable for.
            if (MibedexConfig.requireTool && state.method_29291() && !tool.method_7951(state)) {
                return false;
            }
            if (MibedexConfig.respectHarvestLevel && !tool.method_7951(state)) {
                return false;
            }
        }
        float blockHardness = state.method_26214(level, pos);
        return blockHardness >= 0.0F && blockHardness <= startHardness + 0.1F;
    }

    private static boolean isUltimineActive(class_1657 player) {
        return UltimineServerData.isActive(player.method_5667());
    }

    private static boolean isNestedBreak() {
        return BREAK_DEPTH.get() > 0;
    }

    /**
     * One planned operation: the final fields are fixed at planning, and the counters grow as
     * blocks break.
     */
    private static final class PendingMiningOperation {
        private final Set<class_2338> blocksToMine;
        private final class_2338 startPos;
        private final class_2350 face;
        private final class_3218 level;
        private final long expiresAtGameTime;
        private final class_1799 startTool;
        private final class_1799 liveTool;
        private final int startToolDamage;
        private final boolean creative;
        private final float startHardness;
        private final Set<UUID> startRewardEntities;
        /**
         * Fractional wear carried from block to block, so multipliers below 1 still add up.
         */
        private double durabilityAccumulator;
        private int totalDamage;
        private int pendingExperience;

        private PendingMiningOperation(Set<class_2338> blocksToMine, class_2338 startPos, class_2350 face, class_3218 level,
                long expiresAtGameTime, class_1799 startTool, class_1799 liveTool, boolean creative, float startHardness,
                Set<UUID> startRewardEntities) {
            this.blocksToMine = blocksToMine;
            this.startPos = startPos;
            this.face = face;
            this.level = level;
            this.expiresAtGameTime = expiresAtGameTime;
            this.startTool = startTool;
            this.liveTool = liveTool;
            // An empty hand records zero damage.
            this.startToolDamage = startTool.method_7960() ? 0 : startTool.method_7919();
            this.creative = creative;
            this.startHardness = startHardness;
            this.startRewardEntities = startRewardEntities;
            // The start block is charged once here, so N extra broken blocks add up to N+1
            // multiples of the multiplier.
            if (!creative && !startTool.method_7960() && startTool.method_7963()) {
                addDurabilityCost();
            }
        }

        /**
         * Adds the configured multiplier and moves each whole unit into totalDamage; at 0.5 per
         * call, five calls give 2 damage with 0.5 left over.
         */
        private void addDurabilityCost() {
            if (creative) {
                return;
            }
            durabilityAccumulator += MibedexConfig.durabilityMultiplier;
            while (durabilityAccumulator >= 1.0D) {
                totalDamage++;
                durabilityAccumulator -= 1.0D;
            }
        }

        private void addExperience(int amount) {
            if (!creative && amount > 0) {
                pendingExperience += amount;
            }
        }

        /**
         * Returns the total and zeroes it, so experience is paid once even if finishOperation runs
         * again.
         */
        private int takeExperience() {
            int amount = pendingExperience;
            pendingExperience = 0;
            return amount;
        }
    }

    /**
     * Breaks the queued blocks one at a time with a cooldown after each successful break; blocks
     * that fail their checks are skipped without using up a tick.
     */
    private static final class DelayedVeinJob {
        private final class_3218 level;
        private final UUID playerId;
        private final List<class_2338> queue;
        private final PendingMiningOperation operation;
        /**
         * Ticks left to wait before the next break.
         */
        private int cooldown;

        private DelayedVeinJob(class_3218 level, UUID playerId, List<class_2338> queue, PendingMiningOperation operation) {
            this.level = level;
            this.playerId = playerId;
            this.queue = queue;
            this.operation = operation;
        }

        private boolean tick() {
            class_3222 player = level.method_8503().method_3760().method_14602(playerId);
            if (!canContinue(level, player, operation)) {
                // A player who left the level still has the operation settled, in the world they
                // are in now; an offline player gets nothing.
                if (player != null) {
                    finishOperation(player.method_51469(), player, operation);
                }
                return false;
            }
            // With breakDelayTicks 2, a break on tick t is followed by waits on t+1 and t+2 and
            // the next break on t+3.
            if (cooldown > 0) {
                cooldown--;
                return true;
            }
            while (!queue.isEmpty()) {
                // Taken from the front, so blocks go in the iteration order of the set the list
                // was built from.
                class_2338 pos = queue.remove(0);
                class_2680 state = level.method_8320(pos);
                if (!canBreakBlock(level, player, pos, state, operation.startTool, operation.startHardness)
                        || !tryBreakFast(level, player, pos, state, operation)) {
                    continue;
                }
                cooldown = MibedexConfig.breakDelayTicks;
                // Returning true only while blocks remain lets the job finish in the same tick as
                // its last break instead of waiting out the cooldown.
                if (!queue.isEmpty()) {
                    return true;
                }
                break;
            }
            finishOperation(level, player, operation);
            return false;
        }
    }

    /**
     * A confirmed start waiting for the end-of-tick pass, holding the block state seen at the
     * break so a break that did not happen can be detected.
     */
    private static final class PendingStart {
        private final class_3218 level;
        private final UUID playerId;
        private final PendingMiningOperation operation;
        private final class_2680 startState;

        private PendingStart(class_3218 level, UUID playerId, PendingMiningOperation operation, class_2680 startState) {
            this.level = level;
            this.playerId = playerId;
            this.operation = operation;
            this.startState = startState;
        }
    }

    /**
     * The block being captured and the experience summed for it.
     */
    private static final class ExperienceCapture {
        private final class_3218 level;
        private final class_2338 pos;
        private int amount;

        private ExperienceCapture(class_3218 level, class_2338 pos) {
            this.level = level;
            // Stored as an immutable copy so a mutable position passed in cannot move the capture
            // later.
            this.pos = pos.method_10062();
        }
    }
}
