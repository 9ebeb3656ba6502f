/*
 * Fabric client entry point that works out which world and dimension the player is in, loads that
 * world's profile on a single background disk thread, and then drives the mod from the end of each
 * client tick. A change of world key runs enter, which first calls leave to save the old world and
 * reset per-world state. Until the load finishes, loading is non-null, so ready() is false, the
 * HUD is hidden, and tick returns early. Flushes capture game state on the game thread, write
 * tiles and the profile on the disk thread, and hand results back through mc.execute. Those
 * results are dropped if the world key has changed in the meantime.
 */
package ngl.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import ngl.core.DeathJournal;
import ngl.core.DeathViewIndex;
import ngl.core.ExplorationMath;
import ngl.core.LocalWorldIdentity;
import ngl.core.WorldKey;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NglClient implements ClientModInitializer {
	/**
	 * Set in onInitializeClient; null before the mod initialises.
	 */
	public static NglClient INSTANCE;
	public static final Logger LOG = LoggerFactory.getLogger("NGL");
	final Minecraft mc = Minecraft.getInstance();
	/**
	 * Config subfolder under which profiles, map tiles and the death history are all resolved.
	 */
	final Path root = FabricLoader.getInstance().getConfigDir().resolve("ngl");
	/**
	 * One thread, so writes and reads run in the order they are submitted. It is a daemon thread,
	 * and the stopping hook shuts it down and waits up to 10 seconds for queued saves.
	 */
	final ExecutorService disk = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "NGL-persistence");
		thread.setDaemon(true);
		return thread;
	});
	public final SharedClient sharing = new SharedClient(this);

	/**
	 * Waypoints are served by the sharing client rather than read directly from the profile.
	 */
	public List<Profile.Waypoint> waypoints() {
		return sharing.all();
	}

	public Profile profile = new Profile();
	public Atlas atlas = new Atlas();
	/**
	 * Null while no level is loaded; non-null once enter has run for the current world and
	 * dimension.
	 */
	WorldKey world;
	Path profileFile;
	Path mapRoot;
	DeathJournal journal;
	private boolean profileWritable = true;
	/**
	 * Pending profile load. While it is set, ready() is false, flushAll skips, and tick does
	 * nothing past the load check.
	 */
	private CompletableFuture<Loaded> loading;
	/**
	 * writable is false only when a corrupt profile could not be backed up, so it must never be
	 * overwritten.
	 */
	private record Loaded(Profile profile, boolean writable) {}
	/**
	 * Future of the last flush; flush returns early until it completes, so only one flush is in
	 * flight at a time.
	 */
	private CompletableFuture<Void> io = CompletableFuture.completedFuture(null);
	/**
	 * Map-view death clusters and HUD death clusters; both lists are replaced whole by a flush,
	 * never edited in place.
	 */
	public List<DeathViewIndex.Cluster> deaths = List.of();
	public List<DeathViewIndex.Cluster> deathHud = List.of();
	public long deathCount;
	public OptionalLong overworldTime = OptionalLong.empty();
	public String error = "", biome = "", dim = "";
	/**
	 * currentLayer equal to Integer.MAX_VALUE means surface; the vote counters give cave detection
	 * its hysteresis; arrivalTicks counts ticks spent near the navigation target.
	 */
	private int sample, ticks, currentLayer = Integer.MAX_VALUE, caveVotes, surfaceVotes, arrivalTicks;
	/**
	 * dead together with deathPlayer keeps death records to one per LocalPlayer object.
	 */
	private boolean dead, settingsDirty;
	/**
	 * Cache so LocalWorldIdentity.load runs once per integrated server instance rather than every
	 * tick.
	 */
	private IntegratedServer localServer;
	private String localIdentity;
	private LocalPlayer deathPlayer;
	/**
	 * Insertion-ordered and free of duplicates; request caps it at 256 entries and each flush
	 * takes up to 16 of them.
	 */
	final Set<Atlas.Key> requested = new LinkedHashSet<>();
	private final List<MobIcon> icons = new ArrayList<>();
	public Profile.Region regionPreview;
	public boolean hasCompass;
	private int photoCountdown;
	private int photoRestore;
	private boolean photoWasHidden;
	public record MobIcon(double x, double y, double z, int color, String icon, String label, MobFaces.Portrait face) {}
	private final CaveSurvey caveSurvey = new CaveSurvey();
	final CartographyBuffer cartography = new CartographyBuffer();
	private final ChunkSurvey chunkSurvey = new ChunkSurvey();
	KeyMapping photoKey, mapKey, settingsKey, waypointKey, hudKey, toggleKey, isoKey, cameraKey;
	public final CameraController camera = new CameraController();

	@Override
	public void onInitializeClient() {
		INSTANCE = this;
		sharing.initialize();
		KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("ngl", "controls"));
		mapKey = key("map", GLFW.GLFW_KEY_M, category);
		settingsKey = key("settings", GLFW.GLFW_KEY_O, category);
		waypointKey = key("waypoint", GLFW.GLFW_KEY_B, category);
		hudKey = key("hud", GLFW.GLFW_KEY_H, category);
		toggleKey = key("toggle", GLFW.GLFW_KEY_N, category);
		isoKey = key("iso", GLFW.GLFW_KEY_I, category);
		cameraKey = key("camera", GLFW.GLFW_KEY_F5, category);
		photoKey = key("photo", InputConstants.UNKNOWN.getValue(), category);
		ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
		// leave queues a final save before shutdown, so the disk thread still drains that save
		// before it terminates.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			leave();
			disk.shutdown();
			try {
				if (!disk.awaitTermination(10, TimeUnit.SECONDS)) LOG.error("NGL pending saves at shutdown");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Hidden while any of this mod's own screens is open
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("ngl", "widgets"), (g, dt) -> {
			// Also requires a player, an entered world whose profile has loaded, and a visible
			// vanilla HUD.
			if (mc.player != null && world != null && loading == null && !mc.gui.hud.isHidden() && !(mc.gui.screen() != null && mc.gui.screen().getClass().getPackageName().equals("ngl.client"))) NglRender.hud(this, g);
		});
		LOG.info("NGL {} client loaded for Minecraft 26.2", FabricLoader.getInstance().getModContainer("ngl").orElseThrow().getMetadata().getVersion().getFriendlyString());
	}

	private KeyMapping key(String name, int code, KeyMapping.Category category) {
		// The mapping's translation key is "key.ngl." followed by the given name.
		return KeyMappingHelper.registerKeyMapping(
				new KeyMapping("key.ngl." + name, InputConstants.Type.KEYSYM, code, category));
	}

	private static String normalizeServer(String address) {
		// Lowercases the host and appends the parsed port, so host names that differ only in case
		// map to one key.
		ServerAddress server = ServerAddress.parseString(address);
		return server.getHost().toLowerCase(Locale.ROOT) + ":" + server.getPort();
	}

	/**
	 * Builds the key from kind, identity and dimension. Local worlds use a stored identity, cached
	 * per server. If loading it fails, the save path plus a random session UUID is used instead,
	 * so that session's data lands under a key no later session matches. Remote worlds use the
	 * normalised server address, or the connection's identity hash when no server entry exists.
	 */
	private WorldKey identify() {
		String kind, id;
		if (mc.getSingleplayerServer() != null) {
			kind = "local";
			IntegratedServer server = mc.getSingleplayerServer();
			if (server != localServer) {
				localServer = server;
				Path save = server.getWorldPath(LevelResource.ROOT);
				try {
					localIdentity = LocalWorldIdentity.load(save);
				} catch (IOException e) {
					failure(e);
					localIdentity = save.toAbsolutePath().normalize() + "#session-" + UUID.randomUUID();
				}
			}
			id = localIdentity;
		} else {
			kind = "server";
			id = mc.getCurrentServer() != null ? normalizeServer(mc.getCurrentServer().ip) : "session-" + System.identityHashCode(mc.getConnection());
		}
		return new WorldKey(kind, id, mc.level.dimension().identifier().toString());
	}

	/**
	 * Saves and clears the old world through leave, then resets every per-world field before
	 * starting an asynchronous profile load on the disk thread.
	 */
	private void enter(WorldKey key) {
		leave();
		world = key;
		dim = key.dimension();
		atlas = new Atlas();
		chunkSurvey.reset();
		arrivalTicks = surfaceVotes = caveVotes = 0;
		currentLayer = Integer.MAX_VALUE;
		sample = 0;
		dead = false;
		overworldTime = OptionalLong.empty();
		deaths = List.of();
		deathHud = List.of();
		deathCount = 0;
		// The profile key uses a fixed dimension, so all dimensions of one world share a single
		// profile, while map tiles below stay per dimension.
		WorldKey profileKey = new WorldKey(key.kind(), key.identity(), "ngl:profile");
		profileFile = root.resolve(profileKey.storageId()).resolve("profile-v2.json");
		mapRoot = root.resolve(key.storageId()).resolve("tiles-v4");
		journal = new DeathJournal(root.resolve("history"), key);
		Path captured = profileFile;
		loading = CompletableFuture.supplyAsync(() -> {
			try {
				// Reads profile-v2.json, falling back to profile-v1.json when no v2 file exists
				// yet.
				return new Loaded(Profile.load(Files.exists(captured) ? captured : captured.resolveSibling("profile-v1.json")), true);
			} catch (Exception e) {
				// On a failed read, the existing file is copied to a timestamped .corrupt- sibling
				// before an empty profile is used.
				try {
					if (Files.exists(captured)) {
						Path backup = captured.resolveSibling(captured.getFileName() + ".corrupt-" + System.currentTimeMillis());
						Files.copy(captured, backup);
						LOG.error("Profile backup saved to {}", backup);
					}
				} catch (Exception backupError) {
					// Without a backup the unreadable profile must not be overwritten
					failure(backupError);
					return new Loaded(new Profile(), false);
				}
				failure(e);
				return new Loaded(new Profile(), true);
			}
		}, disk);
		LOG.info("Entering profile {} dimension {}", profileKey.storageId().substring(0, 12), dim);
	}

	/**
	 * May run on the disk thread, so the visible error string is only set on the game thread.
	 */
	void failure(Throwable e) {
		LOG.error("NGL persistence failure; original files preserved", e);
		mc.execute(() -> error = "NGL: error de guardado; revisa el log");
	}

	/**
	 * flushAll runs only if a world was entered, and it returns early while the profile is still
	 * loading. A default profile therefore never overwrites one that has not been read yet.
	 */
	private void leave() {
		caveSurvey.reset();
		cartography.reset();
		if (world != null) {
			flushAll();
			camera.disable(mc);
		}
		restorePhotoHud();
		regionPreview = null;
		hasCompass = false;
		world = null;
		loading = null;
		dead = false;
		deathPlayer = null;
		requested.clear();
		icons.clear();
		NglRender.reset();
		MobFaces.reset();
	}

	/**
	 * Returns true when the event is consumed. Only a press toggles the camera, but matching
	 * repeats and releases are consumed too. With cameraRequireAlt set, a press without Alt is
	 * passed on.
	 */
	public boolean cameraKey(KeyEvent event, int action) {
		if (!ready() || mc.gui.screen() != null || !cameraKey.matches(event)) return false;
		if (profile.cameraRequireAlt && !event.hasAltDown()) return false;
		if (action == GLFW.GLFW_PRESS) camera.toggle(mc);
		return true;
	}

	public boolean ready() {
		return world != null && loading == null;
	}

	public void changed() {
		settingsDirty = true;
	}

	public void saveNow() {
		// If a flush is still running, flush returns at once; settingsDirty stays true and the
		// next flush writes the profile.
		changed();
		flush(false);
	}

	/**
	 * Final save when leaving a world: it drains every dirty tile and serialises the profile now,
	 * then writes on the disk thread. It does not wait for io; the single disk thread orders it
	 * after any queued flush.
	 */
	private void flushAll() {
		if (loading != null) {
			return;
		}
		Map<Atlas.Key, Atlas.Tile> frozen = atlas.drainDirty(Integer.MAX_VALUE);
		Path folder = mapRoot;
		Path file = profileFile;
		String json = Profile.JSON.toJson(profile);
		boolean writable = profileWritable;
		disk.execute(() -> {
			try {
				for (Map.Entry<Atlas.Key, Atlas.Tile> e : frozen.entrySet()) Atlas.write(folder, e.getKey(), e.getValue());
				if (writable) Profile.atomicWrite(file, json);
			} catch (Exception e) {
				failure(e);
			}
		});
	}

	/**
	 * Periodic save and load step. All inputs are captured on the game thread so the disk task
	 * never touches live game objects. Each run writes up to 256 dirty tiles, reads up to 16
	 * requested tiles, and, when refreshDeaths is set, rebuilds the death clusters.
	 */
	private void flush(boolean refreshDeaths) {
		if (!ready() || !io.isDone()) return;
		Map<Atlas.Key, Atlas.Tile> dirtyTiles = atlas.drainDirty(256);
		ArrayList<Atlas.Key> reads = new ArrayList<>();
		Iterator<Atlas.Key> it = requested.iterator();
		while (it.hasNext() && reads.size() < 16) {
			reads.add(it.next());
			it.remove();
		}
		Path folder = mapRoot;
		Path file = profileFile;
		Atlas capturedAtlas = atlas;
		WorldKey capturedWorld = world;
		// The profile is serialised only when dirty and writable. The flag is cleared immediately
		// and is set again in the failure handler.
		String json = settingsDirty && profileWritable ? Profile.JSON.toJson(profile) : null;
		settingsDirty = false;
		// Copies taken so the disk thread filters deaths without reading the live profile sets.
		Set<String> hidden = Set.copyOf(profile.hiddenDeaths), deleted = Set.copyOf(profile.deletedDeaths);
		DeathJournal capturedJournal = journal;
		double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();
		Camera camera = mc.gameRenderer.mainCamera();
		Matrix4f projection = camera.getViewRotationProjectionMatrix(new Matrix4f());
		double cameraX = camera.position().x, cameraY = camera.position().y, cameraZ = camera.position().z;
		double forwardX = camera.forwardVector().x(), forwardY = camera.forwardVector().y(), forwardZ = camera.forwardVector().z();
		double hudWidth = mc.getWindow().getGuiScaledWidth(), hudHeight = mc.getWindow().getGuiScaledHeight(), groupRadius = profile.groupRadius;
		// With the map screen open, clustering uses its centre, zoom and size minus margins of 16
		// and 60. Otherwise it uses a 96 by 96 view centred on the player at zoom 2.
		MapScreen mapScreen = mc.gui.screen() instanceof MapScreen screen ? screen : null;
		double mapX = mapScreen == null ? px : mapScreen.centerX(), mapZ = mapScreen == null ? pz : mapScreen.centerZ();
		double mapZoom = mapScreen == null ? 2 : mapScreen.zoom();
		double mapWidth = mapScreen == null ? 96 : mapScreen.width - 16, mapHeight = mapScreen == null ? 96 : mapScreen.height - 60;
		io = CompletableFuture.runAsync(() -> {
			try {
				if (json != null) Profile.atomicWrite(file, json);
				for (Map.Entry<Atlas.Key, Atlas.Tile> e : dirtyTiles.entrySet()) Atlas.write(folder, e.getKey(), e.getValue());
				for (Atlas.Key k : reads) {
					Atlas.Tile tile = Atlas.readCompatible(folder, k);
					// A tile reaches the atlas only if the same world is still active, so a late
					// read never fills a newer world's atlas.
					mc.execute(() -> {
						if (world != null && world.equals(capturedWorld)) capturedAtlas.loaded(k, tile);
					});
				}
				if (refreshDeaths) {
					// Projects deaths to screen space; those behind the camera are skipped
					DeathViewIndex hudIndex = new DeathViewIndex(hudWidth, hudHeight, groupRadius, px, py, pz,
							d -> {
								// A non-positive dot product of the camera offset and the forward
								// vector means the point is level with or behind the camera. The
								// +1 lifts the marker one block above the death position.
								if ((d.x() - cameraX) * forwardX + (d.y() + 1 - cameraY) * forwardY + (d.z() - cameraZ) * forwardZ <= 0) return null;
								Vector4f v = new Vector4f((float) (d.x() - cameraX), (float) (d.y() + 1 - cameraY), (float) (d.z() - cameraZ), 1).mul(projection);
								if (v.w <= 0) return null;
								// Maps normalised device coordinates from -1..1 to GUI pixels and
								// flips Y. For example, ndc (0, 1) on a 400 by 240 HUD gives pixel
								// (200, 0).
								return new DeathViewIndex.Pixel((v.x / v.w + 1) * hudWidth / 2, (1 - v.y / v.w) * hudHeight / 2);
							});
					DeathViewIndex mapIndex = new DeathViewIndex(mapWidth, mapHeight, groupRadius, px, py, pz,
							d -> new DeathViewIndex.Pixel((d.x() - mapX) * mapZoom + mapWidth / 2, (d.z() - mapZ) * mapZoom + mapHeight / 2));
					long count = capturedJournal.scan(d -> {
						if (!hidden.contains(d.id().toString()) && !deleted.contains(d.id().toString())) {
							hudIndex.accept(d);
							mapIndex.accept(d);
						}
					});
					List<DeathViewIndex.Cluster> result = mapIndex.clusters(), hudResult = hudIndex.clusters();
					mc.execute(() -> {
						if (capturedWorld.equals(world)) {
							deaths = result;
							deathHud = hudResult;
							deathCount = count;
						}
					});
				}
			} catch (Exception e) {
				failure(e);
				// Put unsaved work back so the next flush retries it
				mc.execute(() -> {
					if (capturedWorld.equals(world)) {
						// Tiles are marked dirty again and put back into the captured atlas, so a
						// later drain writes them again.
						settingsDirty |= json != null;
						for (Map.Entry<Atlas.Key, Atlas.Tile> entry : dirtyTiles.entrySet()) {
							Atlas.Tile t = entry.getValue();
							t.dirty = true;
							capturedAtlas.loaded(entry.getKey(), t);
						}
					}
				});
			}
		}, disk);
	}

	/**
	 * Returns the squared distance; no square root is taken, so compare it against squared radii.
	 */
	static double distance(DeathJournal.Death d, double x, double y, double z) {
		return (d.x() - x) * (d.x() - x) + (d.y() - y) * (d.y() - y) + (d.z() - z) * (d.z() - z);
	}

	public void request(int x, int z, int layer) {
		// floorDiv maps world coordinates to 16-block tiles, including negatives: x = -1 gives
		// tile -1, not 0.
		Atlas.Key k = new Atlas.Key(Math.floorDiv(x, 16), Math.floorDiv(z, 16), layer);
		if (!atlas.has(k) && requested.size() < 256) requested.add(k);
	}

	public int layer() {
		int base = sampleLayer();
		// The surface sentinel passes through unchanged; only cave layers get the user's
		// caveOffset.
		return base == Integer.MAX_VALUE ? base : base + profile.caveOffset;
	}

	private int sampleLayer() {
		// Mode 1 forces surface. Mode 2 forces cave mapping, using the player's Y band when
		// detection still says surface. Other modes follow detection.
		return profile.mapMode == 1 ? Integer.MAX_VALUE :
				profile.mapMode == 2 && currentLayer == Integer.MAX_VALUE ?
						ExplorationMath.caveBand(mc.player.blockPosition().getY()) : currentLayer;
	}

	public Profile.Waypoint destination() {
		// Returns null when no waypoint id matches navigationTarget.
		for (Profile.Waypoint w : waypoints()) if (w.id.equals(profile.navigationTarget)) return w;
		return null;
	}

	public String regionName() {
		// Picks the smallest-area visible region in this dimension that contains the player; on
		// equal areas the earlier region wins.
		Profile.Region selected = null;
		for (Profile.Region r : profile.regions)
			if (r.visible && r.dimension.equals(dim) && r.bounds().contains(mc.player.getX(), mc.player.getZ()) &&
					(selected == null || r.bounds().area() < selected.bounds().area())) selected = r;
		return selected == null ? "" : selected.name;
	}

	public String layerLabel() {
		return layer() == Integer.MAX_VALUE ? "Superficie" : "Interior · Y ≈ " + ExplorationMath.caveHeight(layer());
	}

	/**
	 * Needs an active camera and no photo in progress. It hides the HUD, closes any screen and
	 * counts down 3 ticks, so the grabbed frame is drawn without the HUD.
	 */
	public void takePhoto() {
		if (!camera.active || photoCountdown > 0 || photoRestore > 0) return;
		photoWasHidden = mc.gui.hud.isHidden();
		if (!photoWasHidden) mc.gui.hud.toggle();
		mc.gui.setScreen(null);
		photoCountdown = 3;
	}

	private void restorePhotoHud() {
		// Toggles the HUD back only if a photo was pending and the HUD state now differs from
		// before it.
		if ((photoCountdown > 0 || photoRestore > 0) && mc.gui.hud.isHidden() != photoWasHidden) mc.gui.hud.toggle();
		photoRestore = 0;
		photoCountdown = 0;
	}

	private void photoTick() {
		// A pending photo is cancelled once the camera is turned off
		if ((photoCountdown > 0 || photoRestore > 0) && !camera.active) {
			restorePhotoHud();
			return;
		}
		// After the grab, the HUD stays hidden for two more ticks and then returns to its earlier
		// state.
		if (photoRestore > 0 && --photoRestore == 0 && mc.gui.hud.isHidden() != photoWasHidden)
			mc.gui.hud.toggle();
		if (photoCountdown > 0 && --photoCountdown == 0) {
			Screenshot.grab(mc.gameDirectory, null, mc.gameRenderer.mainRenderTarget(), 1, message -> {
				LOG.info("NGL photo: {}", message.getString());
				mc.execute(() -> mc.gui.hud.setOverlayMessage(message, false));
			});
			photoRestore = 2;
		}
	}

	/**
	 * Checks the player's column and four columns 2 blocks away, skipping columns in unloaded
	 * chunks. A column counts as covered if any block with collision, other than leaves and logs,
	 * lies between the surface and two blocks above the player's feet. Tree canopy therefore does
	 * not count as a roof.
	 */
	private void updateLayer() {
		BlockPos pos = mc.player.blockPosition();
		int covered = 0, open = 0;
		for (int[] offset : new int[][]{{0, 0}, {-2, 0}, {2, 0}, {0, -2}, {0, 2}}) {
			int x = pos.getX() + offset[0], z = pos.getZ() + offset[1];
			if (!mc.level.getChunkSource().hasChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) continue;
			int top = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
			boolean roof = false;
			for (int y = top - 1; y > pos.getY() + 1; y--) {
				BlockPos p = new BlockPos(x, y, z);
				BlockState state = mc.level.getBlockState(p);
				if (!state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS) && !state.getCollisionShape(mc.level, p).isEmpty()) {
					roof = true;
					break;
				}
			}
			if (roof) covered++;
			else open++;
		}
		// Consecutive votes give hysteresis between surface and cave mode
		boolean inside = currentLayer != Integer.MAX_VALUE;
		// Needs at least 3 covered columns to vote cave, or at least 4 open columns to vote
		// surface; any other mix resets both counts. Cave mode starts after 6 consecutive cave
		// votes and ends after 20 consecutive surface votes.
		if (covered >= 3) {
			caveVotes++;
			surfaceVotes = 0;
		} else if (open >= 4) {
			surfaceVotes++;
			caveVotes = 0;
		} else surfaceVotes = caveVotes = 0;
		if (!inside && caveVotes >= 6) inside = true;
		if (inside && surfaceVotes >= 20) inside = false;
		if (!inside) {
			currentLayer = Integer.MAX_VALUE;
			return;
		}
		Vec3 eye = mc.player.getEyePosition();
		// Casts straight down from the eyes to the world's minimum Y, stopping at block colliders
		// or any fluid.
		BlockHitResult floor = mc.level.clip(new ClipContext(eye, new Vec3(eye.x, mc.level.getMinY(), eye.z), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, mc.player));
		int floorY = floor.getType() != HitResult.Type.MISS ? floor.getBlockPos().getY() + 1 : pos.getY();
		// The band is chosen again only when the floor drifts more than 3 blocks from the band's
		// height, so small steps do not flip it.
		if (currentLayer == Integer.MAX_VALUE || Math.abs(floorY - ExplorationMath.caveHeight(currentLayer)) > 3)
			currentLayer = ExplorationMath.caveBand(floorY);
	}

	/**
	 * Being within 3 blocks (squared distance 9) of the target in its dimension for 20 consecutive
	 * ticks clears the target and saves.
	 */
	private void updateNavigation() {
		Profile.Waypoint target = destination();
		if (target == null || !target.dimension.equals(dim) ||
				mc.player.position().distanceToSqr(new Vec3(target.x, target.y, target.z)) > 9) {
			arrivalTicks = 0;
			return;
		}
		if (++arrivalTicks < 20) return;
		profile.navigationTarget = "";
		arrivalTicks = 0;
		saveNow();
	}

	private void tick() {
		MobFaces.tick(mc);
		ticks++;
		if (mc.level == null || mc.player == null) {
			if (world != null) leave();
			// The cached local identity is kept while an integrated server still exists.
			if (mc.getSingleplayerServer() == null) {
				localServer = null;
				localIdentity = null;
			}
			return;
		}
		WorldKey current = identify();
		if (!current.equals(world)) enter(current);
		if (loading != null) {
			if (!loading.isDone()) return;
			Loaded loaded = loading.join();
			profile = loaded.profile();
			profileWritable = loaded.writable();
			loading = null;
			// Drops any dirty flag raised before the load, since the loaded profile replaced
			// whatever that change referred to.
			settingsDirty = false;
		}
		sharing.tick();
		// Key presses are handled only when no screen is open.
		if (mc.gui.screen() == null) {
			while (mapKey.consumeClick()) mc.gui.setScreen(new MapScreen(this));
			while (settingsKey.consumeClick()) mc.gui.setScreen(new SettingsScreen(this, null));
			while (waypointKey.consumeClick()) mc.gui.setScreen(new WaypointScreen(this, null, null, mc.player.getX(),
					mc.player.getY(), mc.player.getZ(), dim));
			while (photoKey.consumeClick()) mc.gui.setScreen(new PhotoScreen(this, null));
			while (hudKey.consumeClick()) mc.gui.setScreen(new HudEditor(this));
			while (toggleKey.consumeClick()) {
				profile.map.visible = !profile.map.visible;
				changed();
			}
			while (isoKey.consumeClick()) {
				profile.iso = !profile.iso;
				changed();
			}
			// Handled in cameraKey; only drained here
			while (cameraKey.consumeClick()) {
			}
		}
		// A new LocalPlayer object after respawn re-arms death recording.
		if (dead && mc.player != deathPlayer) {
			dead = false;
			deathPlayer = null;
		}
		photoTick();
		updateLayer();
		updateNavigation();
		sampleTerrain();
		if (ticks % 10 == 0) updateInfo();
		if (ticks % 20 == 0 && mc.getSingleplayerServer() != null) {
			IntegratedServer server = mc.getSingleplayerServer();
			WorldKey key = world;
			// Clock time is read on the server thread and applied on the client thread only if the
			// world is unchanged.
			server.execute(() -> {
				long time = server.overworld().getOverworldClockTime();
				mc.execute(() -> {
					if (key.equals(world)) overworldTime = OptionalLong.of(time);
				});
			});
		}
		// Saves every 10 ticks and rebuilds death clusters every 20 ticks.
		if (ticks % 10 == 0) flush(ticks % 20 == 0);
		camera.tick(mc, profile);
	}

	private void sampleTerrain() {
		// While an overlay is shown, the terrain palette is reset and nothing is sampled.
		if (mc.gui.overlay() != null) {
			TerrainPalette.reset();
			return;
		}
		if (!atlas.canSample()) return;
		cartography.tick(this);
		chunkSurvey.tick(this);
		if (sampleLayer() != Integer.MAX_VALUE) caveSurvey.tick(this, sampleLayer());
	}

	/**
	 * Runs every 10 ticks. It refreshes compass presence, the biome name, occlusion, and up to 256
	 * mob icons within 80 blocks.
	 */
	private void updateInfo() {
		hasCompass = false;
		for (int slot = 0; slot < mc.player.getInventory().getContainerSize(); slot++) {
			ItemStack item = mc.player.getInventory().getItem(slot);
			if (item.is(Items.COMPASS) || item.is(Items.RECOVERY_COMPASS)) {
				hasCompass = true;
				break;
			}
		}
		Optional<ResourceKey<Biome>> biomeKey = mc.level.getBiome(mc.player.blockPosition()).unwrapKey();
		biome = biomeKey.map(k -> {
			// Builds the biome translation key with '/' replaced by '.'; the raw identifier is
			// used when no translation exists.
			String translation = "biome." + k.identifier().getNamespace() + "." + k.identifier().getPath().replace('/', '.');
			return Language.getInstance().has(translation) ?
					I18n.get(translation) : k.identifier().toString();
		}).orElse("Biome desconocido");
		NglRender.updateOcclusion(this);
		icons.clear();
		if (!profile.mobs) return;
		for (Entity entity : mc.level.entitiesForRendering()) {
			if (entity == mc.player || !(entity instanceof LivingEntity live) || entity.distanceToSqr(mc.player) >= 80 * 80)
				continue;
			boolean hostile = entity instanceof Enemy;
			boolean isPlayer = entity instanceof Player;
			if (hostile && !profile.hostileMobs || isPlayer && !profile.playerMobs ||
					!hostile && !isPlayer && !profile.passiveMobs || live.isBaby() && !profile.babyMobs) continue;
			int color = hostile ? 0xfff08070 : isPlayer ? 0xffa0c8ff : 0xffa8d58b;
			String type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
			String variant = "";
			if (entity instanceof Sheep sheep) {
				variant = sheep.getColor().getName();
				color = 0xff000000 | sheep.getColor().getTextureDiffuseColor();
			} else if (entity instanceof Cat cat) {
				variant = cat.getVariant().unwrapKey().map(k -> k.identifier().toString()).orElse("");
			} else if (entity instanceof Wolf wolf) {
				variant = wolf.getTexture() + " collar:" + wolf.getCollarColor().getName();
			} else if (entity instanceof Horse horse) {
				variant = horse.getVariant().toString();
			}
			// Light colour derived from the variant so variants are told apart
			if (!variant.isEmpty() && !(entity instanceof Sheep)) {
				int hash = variant.hashCode();
				// Each channel is 128 plus 7 hash bits, giving 128..255, so colours stay light; a
				// hash whose low 7 bits are 0 gives red 128.
				color = 0xff000000 | 128 + (hash & 0x7f) << 16 | 128 + (hash >> 8 & 0x7f) << 8 | 128 + (hash >> 16 & 0x7f);
			}
			String path = type.substring(type.indexOf(':') + 1);
			String glyph = switch (path) {
				case "cow" -> "Co";
				case "cod" -> "Cd";
				case "cat" -> "Ct";
				case "creeper" -> "Cr";
				case "pig" -> "Pg";
				case "piglin" -> "Pn";
				case "player" -> "@";
				case "pillager" -> "Pl";
				case "sheep" -> "Sh";
				case "salmon" -> "Sa";
				case "spider" -> "Sp";
				case "skeleton" -> "Sk";
				case "bat" -> "Bt";
				case "bee" -> "B";
				case "zombie_villager" -> "Zv";
				// Unlisted types take their first two letters in upper case, so "zombie" becomes
				// "ZO".
				default -> path.substring(0, Math.min(2, path.length())).toUpperCase(Locale.ROOT);
			};
			// Babies get the glyph in lower case with a trailing dot, so "Co" becomes "co·".
			if (live.isBaby()) glyph = glyph.toLowerCase(Locale.ROOT) + "·";
			String label = entity.getType().getDescription().getString()
					+ (!variant.isEmpty() ? " · " + variant : "") + (live.isBaby() ? " · bebé" : "");
			icons.add(new MobIcon(entity.getX(), entity.getY(), entity.getZ(), color, glyph, label, profile.mobFaces ? MobFaces.request(live) : null));
			if (icons.size() >= 256) return;
		}
	}

	/**
	 * The id goes into deletedDeaths and is saved first, so views filter it out; removal from the
	 * journal is then queued on the disk thread.
	 */
	public void deleteDeath(UUID id) {
		profile.deletedDeaths.add(id.toString());
		saveNow();
		DeathJournal captured = journal;
		disk.execute(() -> {
			try {
				captured.remove(id);
			} catch (Exception e) {
				failure(e);
			}
		});
	}

	/**
	 * Can run before tick has seen the new world, so it identifies and enters the world itself. It
	 * records at most one death per LocalPlayer object.
	 */
	public void recordDeath(String cause) {
		if (mc.player == null || mc.level == null) return;
		WorldKey current = identify();
		if (!current.equals(world)) enter(current);
		if (dead && deathPlayer == mc.player) return;
		dead = true;
		deathPlayer = mc.player;
		DeathJournal.Death record = new DeathJournal.Death(UUID.randomUUID(), mc.player.getX(), mc.player.getY(),
				mc.player.getZ(), Instant.now(), DeathJournal.causeForStorage(cause));
		DeathJournal captured = journal;
		disk.execute(() -> {
			try {
				captured.append(record);
			} catch (Exception e) {
				failure(e);
			}
		});
	}

	public List<MobIcon> icons() {
		return icons;
	}

	public List<Profile.Waypoint> markers() {
		return markers(false);
	}

	/**
	 * Lists visible waypoints in the current dimension plus one marker per death cluster, using
	 * the HUD or map clusters. Hidden and deleted deaths are checked again because the cluster
	 * lists refresh only every 20 ticks.
	 */
	public List<Profile.Waypoint> markers(boolean hud) {
		ArrayList<Profile.Waypoint> points = new ArrayList<>();
		for (Profile.Waypoint w : waypoints()) if (w.visible && dim.equals(w.dimension)) points.add(w);
		for (DeathViewIndex.Cluster cluster : hud ? deathHud : deaths) {
			DeathJournal.Death d = cluster.representative();
			if (profile.hiddenDeaths.contains(d.id().toString()) || profile.deletedDeaths.contains(d.id().toString()))
				continue;
			Profile.Waypoint w = new Profile.Waypoint("☠ " + d.time(), d.x(), d.y(), d.z(), dim);
			w.id = d.id().toString();
			// The marker carries the cluster size, placed at the cluster's representative death.
			w.count = cluster.count();
			w.color = 0xffed8c8c;
			w.icon = "×";
			points.add(w);
		}
		return points;
	}
}
