package plugin.siren.Utils.Formation;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.util.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

import plugin.siren.API.FormationEvents;
import plugin.siren.Cultivation;
import plugin.siren.ECS.Formation.FormationType;
import plugin.siren.Utils.Config.FormationConfig;
import plugin.siren.Utils.Dwelling.DwellingManager;
import plugin.siren.Utils.Sect.Sect;
import plugin.siren.Utils.Sect.SectManager;

/**
 * Registry of placed formations, mirrored in memory and persisted through
 * the {@link FormationsData} config file.
 */
public final class FormationManager {

    private static Config<FormationsData> dataFile;

    /** Outcome of {@link #toggle}. */
    public enum Result { DISABLED, PLACED, REMOVED, LIMIT_REACHED, WARDED, ALREADY_HERE_OTHER }
    private static final List<Formation> FORMATIONS = new CopyOnWriteArrayList<>();

    private FormationManager() {
    }

    public static void init(@Nonnull Config<FormationsData> file) {
        dataFile = file;
        FORMATIONS.clear();
        FORMATIONS.addAll(Arrays.asList(file.get().getFormations()));
        FORMATIONS.removeIf(f -> f.getType() == null); // drop entries with an unknown type
        Cultivation.LOGGER.atInfo().log("Loaded %d formation(s).", FORMATIONS.size());
    }

    public static boolean isEnabled() {
        return Cultivation.getFormationConfig().get().isFormationsEnabled();
    }

    // --- placement: toggle / cap ---------------------------------------

    /**
     * Toggles a formation of the given type at a chunk: if the controller
     * already has one there it is removed, if another controller has one
     * there the call is rejected, otherwise a new one is placed unless the
     * chunk is warded against the caster or the controller's cap is reached.
     */
    public static synchronized Result toggle(@Nonnull UUID ownerUuid, @Nonnull String sectName,
                                             @Nonnull String world, int chunkX, int chunkZ,
                                             @Nonnull FormationType type, int radiusChunks) {
        if (!isEnabled()) {
            return Result.DISABLED;
        }
        String controller = controllerKey(ownerUuid, sectName);
        Formation here = null;
        for (Formation f : FORMATIONS) {
            if (f.getType() == type && f.getWorld().equals(world)
                && f.getChunkX() == chunkX && f.getChunkZ() == chunkZ) {
                here = f;
                break;
            }
        }
        if (here != null) {
            // Toggle-off: only the controller's own array can be removed.
            if (!here.controllerKey().equals(controller)) {
                return Result.ALREADY_HERE_OTHER;
            }
            if (!FormationEvents.firePreFormationRemove(
                    new FormationEvents.PreFormationRemoveEvent(ownerUuid, sectName, here))) {
                return Result.ALREADY_HERE_OTHER; // vetoed — the array stays up
            }
            FORMATIONS.remove(here);
            persist();
            FormationEvents.fireFormationRemove(
                new FormationEvents.FormationRemoveEvent(ownerUuid, sectName, here));
            return Result.REMOVED;
        }
        if (isWardedAgainst(world, chunkX, chunkZ, ownerUuid)
            || DwellingManager.isWardedAgainst(world, chunkX, chunkZ, ownerUuid)) {
            return Result.WARDED;
        }
        int owned = 0;
        for (Formation f : FORMATIONS) {
            if (f.controllerKey().equals(controller)) {
                owned++;
            }
        }
        if (owned >= Cultivation.getFormationConfig().get().getMaxFormationsPerController()) {
            return Result.LIMIT_REACHED;
        }
        FormationEvents.PreFormationPlaceEvent preEvent =
            new FormationEvents.PreFormationPlaceEvent(
                ownerUuid, sectName, world, chunkX, chunkZ, type, radiusChunks);
        if (!FormationEvents.firePreFormationPlace(preEvent)) {
            return Result.WARDED; // vetoed by a listener
        }
        Formation formation = new Formation(type, world, chunkX, chunkZ,
            preEvent.radiusChunks(), ownerUuid.toString(), sectName);
        FORMATIONS.add(formation);
        persist();
        FormationEvents.fireFormationPlace(
            new FormationEvents.FormationPlaceEvent(ownerUuid, sectName, formation));
        return Result.PLACED;
    }

    // --- effect queries ------------------------------------------------

    /**
     * Meditation-regen multiplier for a player at a chunk: QI-gathering acts
     * on beneficiaries only (sect-mates, or the owner solo) unless the config
     * opens it to everyone; WARDING applies to everyone but beneficiaries.
     * Returns 1.0 when the subsystem is off or nothing applies.
     */
    public static float getMeditationRegenMultiplier(@Nonnull String world, int chunkX, int chunkZ,
                                                     @Nonnull UUID playerUuid) {
        FormationConfig cfg = Cultivation.getFormationConfig().get();
        if (!cfg.isFormationsEnabled()) {
            return 1.0F;
        }
        boolean gathering = false;
        boolean outsider = false;
        for (Formation f : FORMATIONS) {
            if (!f.encloses(world, chunkX, chunkZ)) {
                continue;
            }
            FormationType type = f.getType();
            if (type == FormationType.QI_GATHERING) {
                gathering |= cfg.isQiGatheringBenefitsEveryone() || isBeneficiary(f, playerUuid);
            } else if (type == FormationType.WARDING) {
                outsider |= !isBeneficiary(f, playerUuid);
            }
            // TRAPPING never touches regen
        }
        float mult = 1.0F;
        if (gathering) {
            mult *= cfg.getQiGatheringRegenMultiplier();
        }
        if (outsider) {
            mult *= cfg.getWardingOutsiderRegenMultiplier();
        }
        return mult;
    }

    /**
     * Every placed formation controlled by the given entity — by sect name
     * for sect-cast arrays, by uuid for solo casts — newest first.
     */
    public static List<Formation> getFormationsControlledBy(@Nonnull UUID ownerUuid,
                                                            @Nonnull String sectName) {
        String controller = controllerKey(ownerUuid, sectName);
        List<Formation> out = new ArrayList<>();
        for (Formation f : FORMATIONS) {
            if (f.controllerKey().equals(controller)) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingLong(Formation::getCreatedMillis).reversed());
        return out;
    }

    /**
     * Is this player an intruder in a TRAPPING formation right now? True while a
     * TRAPPING formation they do not benefit from encloses the chunk.
     */
    public static boolean isTrappedIntruder(@Nonnull String world, int chunkX, int chunkZ,
                                            @Nonnull UUID playerUuid) {
        FormationConfig fc = Cultivation.getFormationConfig().get();
        if (!fc.isFormationsEnabled()) {
            return false;
        }
        for (Formation f : FORMATIONS) {
            if (f.getType() == FormationType.TRAPPING
                && f.encloses(world, chunkX, chunkZ)
                && !isBeneficiary(f, playerUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ward coverage: true when a WARDING formation the player does not
     * benefit from encloses the chunk.
     */
    public static boolean isWardedAgainst(@Nonnull String world, int chunkX, int chunkZ,
                                          @Nonnull UUID playerUuid) {
        if (!isEnabled()) {
            return false;
        }
        for (Formation f : FORMATIONS) {
            if (f.getType() == FormationType.WARDING && f.encloses(world, chunkX, chunkZ)
                && !isBeneficiary(f, playerUuid)) {
                return true;
            }
        }
        return false;
    }

    // --- sect events ---------------------------------------------------

    /** Propagate a sect rename across all formations that name it. */
    public static synchronized int renameSectController(@Nonnull String oldName,
                                                        @Nonnull String newName) {
        int moved = 0;
        for (Formation f : FORMATIONS) {
            if (f.getSectName().equalsIgnoreCase(oldName)) {
                f.setSectName(newName);
                moved++;
            }
        }
        if (moved > 0) {
            persist();
        }
        return moved;
    }

    /** Dissolve a sect: removes every formation it controls. */
    public static synchronized int releaseSectFormations(@Nonnull String sectName) {
        int n = 0;
        for (Formation f : List.copyOf(FORMATIONS)) {
            if (f.getSectName().equalsIgnoreCase(sectName)) {
                FORMATIONS.remove(f);
                n++;
            }
        }
        if (n > 0) {
            persist();
        }
        return n;
    }

    // --- internals -----------------------------------------------------

    /** Beneficiaries = the controlling sect's members; a solo cast's caster only. */
    private static boolean isBeneficiary(@Nonnull Formation formation, @Nonnull UUID playerUuid) {
        if (!formation.getSectName().isEmpty()) {
            Sect sect = SectManager.getSectOf(playerUuid);
            return sect != null && sect.getName().equalsIgnoreCase(formation.getSectName());
        }
        return formation.getOwnerUuid().equalsIgnoreCase(playerUuid.toString());
    }

    /** Ownership key of the controlling entity; matches {@link Formation#controllerKey()}. */
    private static String controllerKey(UUID ownerUuid, String sectName) {
        return sectName.isEmpty() ? "uuid:" + ownerUuid.toString().toLowerCase()
            : "sect:" + sectName.toLowerCase();
    }

    private static void persist() {
        if (dataFile == null) {
            return; // not initialised
        }
        dataFile.get().setFormations(FORMATIONS.toArray(Formation[]::new));
        dataFile.save();
    }
}
