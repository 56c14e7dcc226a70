package plugin.siren.Utils.Dwelling;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.Cultivation;
import plugin.siren.Utils.Config.DwellingConfig;
import plugin.siren.Utils.Formation.FormationManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Registry of dwellings — one personal abode per player plus one spring per sect hall —
 * mirrored in memory and persisted through the {@link DwellingsData} config file.
 */
public final class DwellingManager {

    /** Outcome of {@link #claim} and {@link #abandon}. */
    public enum Result { CLAIMED, MOVED, ABANDONED, DISABLED, NOT_CLAIMED, ALREADY_HERE_OTHER, WARDED }

    private static final long HOUR_MILLIS = 3_600_000L;
    private static final String SPIRIT_STONE_ITEM = "Cultivation_SpiritStone";

    private static Config<DwellingsData> dataFile;
    private static final List<Dwelling> DWELLINGS = new CopyOnWriteArrayList<>();

    private DwellingManager() {
    }

    /** Loads the dwellings and brings them up to date. */
    public static void init(@Nonnull Config<DwellingsData> file) {
        dataFile = file;
        DWELLINGS.clear();
        DWELLINGS.addAll(Arrays.asList(file.get().getDwellings()));
        sweep(System.currentTimeMillis());
        Cultivation.LOGGER.atInfo().log("Loaded %d dwelling(s).", DWELLINGS.size());
    }

    /** Master switch (Dwellings-Enabled); also gates seclusion. */
    public static boolean isEnabled() {
        return config().isDwellingsEnabled();
    }

    /**
     * Brings dwelling state up to date: sect springs follow their sect halls, springs
     * accrue Qi, and personal abodes lapsed past the grace period are released.
     */
    public static synchronized void sweep(long nowMillis) {
        DwellingConfig cfg = config();
        boolean changed = DWELLINGS.removeIf(d -> d.isSect() && !hasHallSpring(d.getSectName()));
        if (cfg.isSectSpringsEnabled()) {
            for (Sect sect : SectManager.all()) {
                if (!sect.hasHall()) {
                    continue;
                }
                Dwelling spring = getSectSpring(sect.getName());
                if (spring == null) {
                    spring = new Dwelling("", sect.getName(), nowMillis);
                    spring.setUpkeepUntilMillis(nowMillis);
                    DWELLINGS.add(spring);
                } else if (spring.getWorld().equals(sect.getHallWorld())
                        && spring.getChunkX() == sect.getHallChunkX() && spring.getChunkZ() == sect.getHallChunkZ()) {
                    continue; // the hall has not moved
                }
                spring.place(sect.getHallWorld(), sect.getHallChunkX(), sect.getHallChunkZ(),
                        cfg.getDwellingRadiusChunks(), sect.getHallVeinTier());
                changed = true;
            }
        }
        long graceMillis = (long) (cfg.getUpkeepGraceHours() * HOUR_MILLIS);
        for (Dwelling d : DWELLINGS) {
            accrue(d, nowMillis);
            if (cfg.isUpkeepEnabled() && !d.isSect() && nowMillis > d.getUpkeepUntilMillis() + graceMillis) {
                DWELLINGS.remove(d);
                changed = true;
            }
        }
        if (changed) {
            persist();
        }
    }

    /**
     * Binds the player's personal abode to a chunk: a new claim, or a move of the
     * existing one (its spring starts empty there). Fails when the ground overlaps
     * another dwelling or is warded against the player.
     */
    public static synchronized Result claim(@Nonnull UUID player, @Nonnull String world,
                                            int chunkX, int chunkZ, int veinTier, int realmOrdinal) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        long now = System.currentTimeMillis();
        sweep(now);
        int radius = config().getDwellingRadiusChunks();
        Dwelling own = getPersonal(player);
        for (Dwelling d : DWELLINGS) {
            if (d != own && d.getWorld().equals(world)
                    && Math.max(Math.abs(chunkX - d.getChunkX()), Math.abs(chunkZ - d.getChunkZ()))
                    <= radius + d.getRadiusChunks()) {
                return Result.ALREADY_HERE_OTHER;
            }
        }
        if (FormationManager.isWardedAgainst(world, chunkX, chunkZ, player)) {
            return Result.WARDED;
        }
        Result result = own == null ? Result.CLAIMED : Result.MOVED;
        if (own == null) {
            own = new Dwelling(player.toString(), "", now);
            own.setUpkeepUntilMillis(now);
            DWELLINGS.add(own);
        }
        own.place(world, chunkX, chunkZ, radius, veinTier);
        own.setRealmOrdinal(realmOrdinal);
        own.setLastAccrualMillis(now);
        persist();
        return result;
    }

    /** Releases the player's personal abode. */
    public static synchronized Result abandon(@Nonnull UUID player) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        Dwelling own = getPersonal(player);
        if (own == null) {
            return Result.NOT_CLAIMED;
        }
        DWELLINGS.remove(own);
        persist();
        return Result.ABANDONED;
    }

    /** The player's personal abode, or null. */
    @Nullable
    public static Dwelling getPersonal(@Nonnull UUID player) {
        for (Dwelling d : DWELLINGS) {
            if (!d.isSect() && d.getOwnerUuid().equalsIgnoreCase(player.toString())) {
                return d;
            }
        }
        return null;
    }

    /** The spring of the named sect's hall, or null. */
    @Nullable
    public static Dwelling getSectSpring(@Nonnull String sectName) {
        for (Dwelling d : DWELLINGS) {
            if (d.isSect() && d.getSectName().equalsIgnoreCase(sectName)) {
                return d;
            }
        }
        return null;
    }

    /**
     * The player's own dwelling enclosing the chunk: their personal abode, else their
     * sect's hall spring; null when neither encloses it.
     */
    @Nullable
    public static Dwelling getOwnDwellingAt(@Nonnull String world, int chunkX, int chunkZ, @Nonnull UUID player) {
        Dwelling own = getPersonal(player);
        if (own != null && own.encloses(world, chunkX, chunkZ)) {
            return own;
        }
        Sect sect = SectManager.getSectOf(player);
        Dwelling spring = sect == null ? null : getSectSpring(sect.getName());
        return spring != null && spring.encloses(world, chunkX, chunkZ) ? spring : null;
    }

    /** Records the owner's current realm, which sets the spring's pool cap. */
    public static synchronized void touchRealm(@Nonnull Dwelling dwelling, int realmOrdinal) {
        if (dwelling.getRealmOrdinal() != realmOrdinal) {
            dwelling.setRealmOrdinal(realmOrdinal);
            persist();
        }
    }

    /** Takes the whole Qi pooled in the spring (fractions stay) and returns it. */
    public static synchronized float collect(@Nonnull Dwelling dwelling) {
        float qi = (float) Math.floor(dwelling.getSpringQi());
        dwelling.setSpringQi(dwelling.getSpringQi() - qi);
        persist();
        return qi;
    }

    /**
     * Offers {@code quantity} of {@code itemId} as tribute, buying upkeep hours up to the banked limit.
     *
     * @return the hours bought; -1 when the item is not tribute, 0 when the upkeep is already full
     */
    public static synchronized float deposit(@Nonnull Dwelling dwelling, @Nonnull String itemId, int quantity) {
        DwellingConfig cfg = config();
        float perItem = cfg.getTributeHoursPerItem(itemId);
        if (perItem < 0F) {
            return -1F;
        }
        long now = System.currentTimeMillis();
        accrue(dwelling, now);
        float room = cfg.getUpkeepMaxBankedHours() - getRemainingUpkeepHours(dwelling, now);
        float hours = Math.min(perItem * quantity, (float) Math.floor(room)); // whole hours: a bank short by milliseconds is full
        if (hours <= 0F) {
            return 0F;
        }
        dwelling.setUpkeepUntilMillis(Math.max(now, dwelling.getUpkeepUntilMillis()) + (long) (hours * HOUR_MILLIS));
        persist();
        return hours;
    }

    /** Paid upkeep hours left. */
    public static float getRemainingUpkeepHours(@Nonnull Dwelling dwelling, long nowMillis) {
        return Math.max(0L, dwelling.getUpkeepUntilMillis() - nowMillis) / (float) HOUR_MILLIS;
    }

    /** Hours left before a lapsed personal abode is released. */
    public static float getRemainingGraceHours(@Nonnull Dwelling dwelling, long nowMillis) {
        long end = dwelling.getUpkeepUntilMillis() + (long) (config().getUpkeepGraceHours() * HOUR_MILLIS);
        return Math.max(0L, end - nowMillis) / (float) HOUR_MILLIS;
    }

    /** True while the upkeep is paid, or always when upkeep is disabled. */
    public static boolean isSustained(@Nonnull Dwelling dwelling, long nowMillis) {
        return !config().isUpkeepEnabled() || nowMillis < dwelling.getUpkeepUntilMillis();
    }

    /** Spring cap: base × multiplier^(owner realm). */
    public static float getPoolCap(@Nonnull Dwelling dwelling) {
        DwellingConfig cfg = config();
        return cfg.getSpringPoolCapBase()
                * (float) Math.pow(cfg.getSpringPoolCapRealmMultiplier(), dwelling.getRealmOrdinal());
    }

    /** Spring Qi per hour by the vein tier the dwelling stands on. */
    public static float getRatePerHour(@Nonnull Dwelling dwelling) {
        return config().getSpringQiPerHour(dwelling.getVeinTier());
    }

    /** Takes up to {@code qi} of the spring's whole Qi (fractions stay, as in {@link #collect}) and returns it. */
    public static synchronized float drawFromSpring(@Nonnull Dwelling dwelling, float qi) {
        float taken = Math.min(qi, (float) Math.floor(dwelling.getSpringQi()));
        dwelling.setSpringQi(dwelling.getSpringQi() - taken);
        persist();
        return taken;
    }

    /**
     * Meditation-regen multiplier at a chunk: the abode multiplier inside the player's own
     * sustained abode, the sect multiplier inside their sect's sustained spring. 1.0 otherwise.
     */
    public static float getMeditationRegenMultiplier(@Nonnull String world, int chunkX, int chunkZ,
                                                     @Nonnull UUID player) {
        if (!isEnabled()) {
            return 1.0F;
        }
        DwellingConfig cfg = config();
        long now = System.currentTimeMillis();
        float mult = 1.0F;
        Dwelling own = getPersonal(player);
        if (own != null && own.encloses(world, chunkX, chunkZ) && isSustained(own, now)) {
            mult *= cfg.getMeditationRegenMultiplier();
        }
        Sect sect = SectManager.getSectOf(player);
        Dwelling spring = sect == null ? null : getSectSpring(sect.getName());
        if (spring != null && spring.encloses(world, chunkX, chunkZ) && isSustained(spring, now)) {
            mult *= cfg.getSectMeditationRegenMultiplier();
        }
        return mult;
    }

    /** True when a dwelling the player does not belong to encloses the chunk. */
    public static boolean isWardedAgainst(@Nonnull String world, int chunkX, int chunkZ, @Nonnull UUID player) {
        if (!isEnabled()) {
            return false;
        }
        Sect sect = SectManager.getSectOf(player);
        for (Dwelling d : DWELLINGS) {
            if (d.encloses(world, chunkX, chunkZ) && !(d.isSect()
                    ? sect != null && sect.getName().equalsIgnoreCase(d.getSectName())
                    : d.getOwnerUuid().equalsIgnoreCase(player.toString()))) {
                return true;
            }
        }
        return false;
    }

    /** Propagates a sect rename to its hall spring. */
    public static synchronized void renameSectController(@Nonnull String oldName, @Nonnull String newName) {
        Dwelling spring = getSectSpring(oldName);
        if (spring != null) {
            spring.setSectName(newName);
            persist();
        }
    }

    /**
     * Rolls {@code chance} and on success gives the player one Spirit Stone (hotbar, then
     * storage) and sends {@code messageKey}.
     *
     * @return true if a stone was given
     */
    public static boolean rollSpiritStoneDrop(@Nonnull ComponentAccessor<EntityStore> accessor,
                                              @Nonnull Ref<EntityStore> ref, @Nullable PlayerRef playerRef,
                                              float chance, @Nonnull String messageKey) {
        if (!isEnabled() || chance <= 0F || ThreadLocalRandom.current().nextFloat() >= chance) {
            return false;
        }
        InventoryComponent.Hotbar hotbar = accessor.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        if (hotbar == null) {
            return false;
        }
        if (hotbar.getInventory().addItemStack(new ItemStack(SPIRIT_STONE_ITEM, 1)).getRemainder() != null) {
            InventoryComponent.Storage storage = accessor.getComponent(ref, InventoryComponent.Storage.getComponentType());
            if (storage == null
                    || storage.getInventory().addItemStack(new ItemStack(SPIRIT_STONE_ITEM, 1)).getRemainder() != null) {
                return false;
            }
        }
        if (playerRef != null && playerRef.isValid()) {
            playerRef.sendMessage(Message.translation(messageKey));
        }
        return true;
    }

    // --- internals -----------------------------------------------------

    private static DwellingConfig config() {
        return Cultivation.getDwellingConfig().get();
    }

    /** True while sect springs are on and the named sect still owns a hall. */
    private static boolean hasHallSpring(String sectName) {
        Sect sect = SectManager.getByName(sectName);
        return config().isSectSpringsEnabled() && sect != null && sect.hasHall();
    }

    /** Fills the spring for the sustained time since the last accrual, up to the pool cap. */
    private static void accrue(Dwelling d, long nowMillis) {
        long until = config().isUpkeepEnabled() ? Math.min(nowMillis, d.getUpkeepUntilMillis()) : nowMillis;
        if (until > d.getLastAccrualMillis()) {
            float gained = getRatePerHour(d) * (until - d.getLastAccrualMillis()) / HOUR_MILLIS;
            d.setSpringQi(Math.max(d.getSpringQi(), Math.min(getPoolCap(d), d.getSpringQi() + gained)));
        }
        d.setLastAccrualMillis(Math.max(d.getLastAccrualMillis(), nowMillis));
    }

    private static void persist() {
        if (dataFile == null) {
            return; // not initialised
        }
        dataFile.get().setDwellings(DWELLINGS.toArray(Dwelling[]::new));
        dataFile.save();
    }
}
