// Stand-in for the Hytale server's start: loads the plug-in and drives it with lines of text (README "Start").
package example;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.event.events.player.PlayerReadyEvent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatValue;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.plugin.PluginManifest;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.joml.Vector3d;

/**
 * Starts the plug-in named by {@code manifest.json} with a data folder, then runs lines (from standard input, or
 * {@link #run(String)} in tests) against the default world. Players' codec-registered components and position are kept
 * in {@code <data folder>/players/<uuid>.json}, the UUID made from the name.
 */
public final class Host {
    private final Path folder;
    private final JavaPlugin plugin;
    private final World world = Universe.get().getDefaultWorld();
    private PlayerRef acting;

    private Host(Path folder, JavaPlugin plugin) {
        this.folder = folder;
        this.plugin = plugin;
    }

    /** Starts: reads the manifest, makes the data folder, constructs the Main class, then setup() and start(). */
    public static Host start(Path folder) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("manifest.json")) {
            Files.createDirectories(folder.resolve("players"));
            PluginManifest manifest = new PluginManifest(BsonDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            Host host = new Host(folder, (JavaPlugin) Class.forName(manifest.getMain())
                    .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(folder, manifest)));
            host.call("setup");
            host.call("start");
            host.world.runTasks();
            return host;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one line, then the world's queued tasks; returns what was printed meanwhile. */
    public String run(String line) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            perform(line.trim());
            world.runTasks();
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.out.println("Error: " + (e.getMessage() == null ? e : e.getMessage()));
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Saves and removes the players, calls shutdown() and empties the world (PvP back on). */
    public void stop() {
        for (PlayerRef player : Universe.get().getPlayers()) {
            save(player);
            Universe.get().removePlayer(player);
        }
        call("shutdown");
        world.getWorldConfig().setPvpEnabled(true);
        Store<EntityStore> store = world.getEntityStore().getStore();
        for (Ref<EntityStore> ref : List.copyOf(store.getEntities())) {
            store.removeEntity(ref, RemoveReason.REMOVE);
        }
        Store<ChunkStore> chunks = world.getChunkStore().getStore();
        for (Ref<ChunkStore> ref : List.copyOf(chunks.getEntities())) {
            chunks.removeEntity(ref, RemoveReason.REMOVE);
        }
        world.runTasks();
    }

    /** Starts with the data folder {@code args[0]} (default {@code run}) and runs standard input until {@code quit}. */
    public static void main(String[] args) throws IOException {
        Host host = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.print(host.run(line));
        }
        host.stop();
    }

    private void perform(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            if (!plugin.getCommandRegistry().execute(actor(), line.substring(1))) {
                throw new IllegalArgumentException("unknown command " + line.split(" ")[0]);
            }
            return;
        }
        String[] w = CommandRegistry.words(line).toArray(String[]::new);
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "as" -> acting = online(w[1]);
            case "leave" -> leave(w.length > 1 ? online(w[1]) : actor());
            case "op" -> online(w[1]).setOperator(true);
            case "tick" -> {
                for (int i = Math.round(Float.parseFloat(w[1]) * 20); i > 0; i--) {
                    world.tick(0.05f);
                }
            }
            case "move" -> component(actor().getReference(), TransformComponent.getComponentType()).getPosition()
                    .set(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "give" -> give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "use" -> use(w[1], w.length > 3 && w[2].equals("on") ? target(w[3]) : null);
            case "hit" -> hit(w[1], Float.parseFloat(w[2]));
            case "spawn" -> spawn(w);
            case "ui" -> ui(w);
            case "time" -> world.setHour(Integer.parseInt(w[1]));
            case "weather" -> world.setWeather(w[1]);
            case "pvp" -> world.getWorldConfig().setPvpEnabled(w[1].equals("on"));
            default -> throw new IllegalArgumentException("unknown line; lines are: join NAME | as NAME | leave [NAME] | op NAME"
                    + " | /cultivation … | /sect … | tick SECONDS | move X Y Z | give ITEM [QTY] | use ITEM [on TARGET]"
                    + " | hit TARGET AMOUNT | spawn ROLE [X Y Z] | ui KEY=VALUE … | time HOUR | weather ID | pvp on|off | quit");
        }
    }

    private void join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        if (Universe.get().getPlayer(uuid) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        PlayerRef player = Universe.get().addPlayer(name, uuid);
        Ref<EntityStore> ref = player.getReference();
        Path file = playerFile(player);
        if (Files.exists(file)) {
            BsonDocument saved = BsonDocument.parse(read(file));
            for (ComponentType<EntityStore, ?> type : ComponentRegistry.ENTITY.getPersistentTypes()) {
                if (saved.containsKey(type.getId())) {
                    restore(ref, type, saved.get(type.getId()));
                }
            }
            if (saved.containsKey("Position")) {
                List<BsonValue> xyz = saved.getArray("Position").getValues();
                component(ref, TransformComponent.getComponentType()).getPosition()
                        .set(xyz.get(0).asDouble().getValue(), xyz.get(1).asDouble().getValue(), xyz.get(2).asDouble().getValue());
            }
        }
        acting = player;
        plugin.getEventRegistry().dispatch(new PlayerReadyEvent(ref, component(ref, Player.getComponentType())));
    }

    private void leave(PlayerRef player) {
        plugin.getEventRegistry().dispatch(new PlayerDisconnectEvent(player));
        world.runTasks();
        save(player);
        Universe.get().removePlayer(player);
        if (acting == player) {
            acting = Universe.get().getPlayers().stream().findFirst().orElse(null);
        }
    }

    private void give(String itemId, int quantity) {
        Ref<EntityStore> ref = actor().getReference();
        ItemStack stack = new ItemStack(itemId, quantity);
        if (component(ref, InventoryComponent.Hotbar.getComponentType()).getInventory().addItemStack(stack).getRemainder() != null) {
            component(ref, InventoryComponent.Storage.getComponentType()).getInventory().addItemStack(stack);
        }
    }

    /** Uses the item as the acting player: from the hotbar (that slot made active) if it holds one, else a fresh stack. */
    private void use(String itemId, @Nullable Ref<EntityStore> target) {
        Ref<EntityStore> ref = actor().getReference();
        Item item = Item.get(itemId);
        if (item == null || item.getInteraction() == null) {
            throw new IllegalArgumentException("no item asset with an Interaction for " + itemId);
        }
        InventoryComponent.Hotbar hotbar = component(ref, InventoryComponent.Hotbar.getComponentType());
        ItemContainer container = hotbar.getInventory();
        int slot = hotbar.getActiveSlot();
        for (short i = 0; !holds(container, slot, itemId) && i < container.getCapacity(); i++) {
            slot = i;
        }
        if (holds(container, slot, itemId)) {
            hotbar.setActiveSlot(slot);
        } else {
            container = new ItemContainer(1);
            container.setItemStackForSlot((short) 0, new ItemStack(itemId, 1));
            slot = 0;
        }
        CommandBuffer<EntityStore> buffer = new CommandBuffer<>(ref.getStore());
        Interaction.CODEC.decode(item.getInteraction()).run(new InteractionContext(ref, target, buffer, container, slot));
        buffer.apply();
    }

    private void hit(String targetWord, float amount) {
        Ref<EntityStore> target = target(targetWord);
        Store<EntityStore> store = target.getStore();
        DamageSystems.executeDamage(target, store, new Damage(new Damage.EntitySource(actor().getReference()), DamageCause.PHYSICAL, amount));
        EntityStatMap stats = target.isValid() ? store.getComponent(target, EntityStatMap.getComponentType()) : null;
        if (stats != null) {
            EntityStatValue health = stats.get(DefaultEntityStatTypes.getHealth());
            System.out.println(targetWord + " health " + health.get() + "/" + health.getMax());
        }
    }

    private void spawn(String[] w) {
        Vector3d position = w.length > 4 ? new Vector3d(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]))
                : acting == null ? new Vector3d(0, 64, 0)
                : new Vector3d(component(acting.getReference(), TransformComponent.getComponentType()).getPosition());
        Store<EntityStore> store = world.getEntityStore().getStore();
        System.out.println(NPCPlugin.get().spawnNPC(store, w[1], null, position, new Rotation3f()).first().getIndex());
    }

    /** Hands {@code KEY=VALUE …} to the acting player's open page as event data. */
    private void ui(String[] w) {
        Ref<EntityStore> ref = actor().getReference();
        InteractiveCustomUIPage<?> page = component(ref, Player.getComponentType()).getPageManager().getOpenPage();
        if (page == null) {
            throw new IllegalArgumentException(acting.getUsername() + " has no page open");
        }
        BsonDocument data = new BsonDocument();
        for (int i = 1; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            data.put(w[i].substring(0, eq), new BsonString(w[i].substring(eq + 1)));
        }
        page.handleEvent(ref, ref.getStore(), data);
    }

    private void save(PlayerRef player) {
        Ref<EntityStore> ref = player.getReference();
        BsonDocument saved = new BsonDocument();
        for (ComponentType<EntityStore, ?> type : ComponentRegistry.ENTITY.getPersistentTypes()) {
            BsonValue value = encode(ref, type);
            if (value != null) {
                saved.put(type.getId(), value);
            }
        }
        Vector3d position = component(ref, TransformComponent.getComponentType()).getPosition();
        saved.put("Position", new BsonArray(List.of(new BsonDouble(position.x), new BsonDouble(position.y), new BsonDouble(position.z))));
        try {
            Files.writeString(playerFile(player), saved.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T extends Component<EntityStore>> void restore(Ref<EntityStore> ref, ComponentType<EntityStore, T> type, BsonValue value) {
        ref.getStore().putComponent(ref, type, type.getCodec().decode(value, ExtraInfo.DEFAULT));
    }

    @Nullable
    private static <T extends Component<EntityStore>> BsonValue encode(Ref<EntityStore> ref, ComponentType<EntityStore, T> type) {
        T component = ref.getStore().getComponent(ref, type);
        return component == null ? null : type.getCodec().encode(component, ExtraInfo.DEFAULT);
    }

    private static <T extends Component<EntityStore>> T component(Ref<EntityStore> ref, ComponentType<EntityStore, T> type) {
        return ref.getStore().getComponent(ref, type);
    }

    private static boolean holds(ItemContainer container, int slot, String itemId) {
        ItemStack stack = container.getItemStack((short) slot);
        return stack != null && itemId.equals(stack.getItemId());
    }

    private Ref<EntityStore> target(String word) {
        if (!word.chars().allMatch(Character::isDigit)) {
            return online(word).getReference();
        }
        return world.getEntityStore().getStore().getEntities().stream().filter(ref -> ref.getIndex() == Integer.parseInt(word))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + word));
    }

    private PlayerRef actor() {
        if (acting == null || !acting.isValid()) {
            throw new IllegalArgumentException("no acting player: join NAME first");
        }
        return acting;
    }

    private static PlayerRef online(String name) {
        PlayerRef player = Universe.get().getPlayerByUsername(name, NameMatching.EXACT_IGNORE_CASE);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Path playerFile(PlayerRef player) {
        return folder.resolve("players").resolve(player.getUuid() + ".json");
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void call(String lifecycleMethod) {
        try {
            Method method = JavaPlugin.class.getDeclaredMethod(lifecycleMethod);
            method.setAccessible(true);
            method.invoke(plugin);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
