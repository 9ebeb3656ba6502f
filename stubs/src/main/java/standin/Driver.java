// The stand-in game's driver (NGL stand-in game): starts the client with the mod and plays it from a script, one command a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import ngl.shared.SharePayload;

import org.lwjgl.glfw.GLFW;

public final class Driver {
	private static final String NAME = "Player";
	private final Path gameDir;
	private final ReloadableResourceManager resources;
	private final Minecraft mc;
	private final List<ModMenuApi> modMenus;
	/** Every world's levels by dimension id, kept while the game runs so a world can be entered again. */
	private final Map<String, Map<String, ClientLevel>> worlds = new HashMap<>();
	private Map<String, ClientLevel> levels;
	private MinecraftServer server;
	private boolean stopped;

	Driver(Path gameDir) throws IOException {
		this.gameDir = gameDir;
		Files.createDirectories(gameDir.resolve("resourcepacks"));
		resources = new ReloadableResourceManager(gameDir.resolve("resourcepacks"));
		mc = new Minecraft(gameDir.toFile(), resources, new EntityRenderDispatcher());
		FabricLoader loader = FabricLoader.start(gameDir);
		for (ModInitializer main : loader.getEntrypoints("main", ModInitializer.class)) main.onInitialize();
		for (ClientModInitializer client : loader.getEntrypoints("client", ClientModInitializer.class)) client.onInitializeClient();
		modMenus = loader.getEntrypoints("modmenu", ModMenuApi.class);
		mc.tick();
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Path.of("run");
		Reader input = new InputStreamReader(System.in, StandardCharsets.UTF_8);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
			else input = Files.newBufferedReader(Path.of(args[i]));
		}
		Driver driver = new Driver(gameDir.toAbsolutePath());
		try (BufferedReader lines = new BufferedReader(input)) {
			// Game time moves only when a script line says tick; between lines nothing runs,
			// unlike the real client, which ticks 20 times a second on its own.
			for (String line; !driver.stopped && (line = lines.readLine()) != null; ) {
				int comment = line.indexOf('#');
				String command = (comment >= 0 ? line.substring(0, comment) : line).strip();
				if (command.isEmpty()) continue;
				System.out.println("> " + command);
				try {
					driver.run(command.split("\\s+"), command);
				} catch (RuntimeException e) {
					System.out.println("error: " + e);
				}
			}
		}
		if (!driver.stopped) driver.exit();
		System.exit(0);
	}

	private static int i(String s) { return Integer.parseInt(s); }
	private static double d(String s) { return Double.parseDouble(s); }

	private void run(String[] a, String line) throws Exception {
		switch (a[0]) {
			case "world" -> enter(a[1], a[2], a.length > 3 && a[3].equals("nomod"));
			case "leave" -> leave();
			// No volume limit is checked here, while vanilla /fill refuses an area larger than its
			// block limit, 32768 blocks by default.
			case "fill" -> {
				BlockState state = block(a[7]);
				int n = 0;
				for (int x = Math.min(i(a[1]), i(a[4])); x <= Math.max(i(a[1]), i(a[4])); x++)
					for (int y = Math.min(i(a[2]), i(a[5])); y <= Math.max(i(a[2]), i(a[5])); y++)
						for (int z = Math.min(i(a[3]), i(a[6])); z <= Math.max(i(a[3]), i(a[6])); z++)
							if (mc.level.setBlock(new BlockPos(x, y, z), state)) n++;
				System.out.println("filled " + n + " blocks");
			}
			case "setblock" -> mc.level.setBlock(new BlockPos(i(a[1]), i(a[2]), i(a[3])), block(a[4]));
			case "tp" -> {
				mc.player.setPos(d(a[1]), d(a[2]), d(a[3]));
				if (a.length > 4) mc.player.setYRot(Float.parseFloat(a[4]));
				if (a.length > 5) mc.player.setXRot(Float.parseFloat(a[5]));
			}
			case "dimension" -> dimension(a[1]);
			case "time" -> mc.level.setClockTime(Long.parseLong(a[1]));
			case "biome" -> mc.level.setBiome(require(Biome.byId(Identifier.parse(a[1])), a[1]));
			case "give" -> mc.player.getInventory().add(new ItemStack(require(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a[1])));
			case "clear" -> mc.player.getInventory().clearContent();
			case "spawn" -> spawn(a);
			case "kill" -> {
				for (Entity e : mc.level.entitiesForRendering())
					if (e != mc.player && e.getType().toString().equals(Identifier.parse(a[1]).toString())) mc.level.removeEntity(e);
			}
			case "die" -> {
				ServerPlayer victim = mc.getConnection().player;
				int id = mc.player.getId();
				Component message = Component.literal(line.substring(4).strip());
				server.execute(() -> victim.die(id, message));
				tick(1);
			}
			// The new player appears at 0.5, 64, 0.5 in the current level and keeps the old
			// player's items, because spawnPlayer copies them. Vanilla respawns a player at a bed
			// or the world spawn, and without keepInventory a player who died comes back with an
			// empty inventory.
			case "respawn" -> {
				LocalPlayer old = mc.player;
				mc.level.removeEntity(old);
				spawnPlayer(mc.level, 0.5, 64, 0.5, 0, 0);
			}
			case "join" -> {
				ServerPlayer joined = server.join(a[1], !(a.length > 2 && a[2].equals("nomod")));
				// The other player shows in the client level 3 blocks east of the local player.
				var other = new Player(mc.level, joined.getUUID(), a[1]);
				other.setPos(mc.player.getX() + 3, mc.player.getY(), mc.player.getZ());
				mc.level.addEntity(other);
			}
			case "quit" -> {
				server.quit(a[1]);
				for (Entity e : mc.level.entitiesForRendering())
					if (e instanceof Player p && e != mc.player && p.getScoreboardName().equals(a[1])) mc.level.removeEntity(e);
			}
			case "peer" -> {
				ServerPlayer peer = require(server.getPlayerList().getPlayerByName(a[1]), a[1]);
				if (a.length > 2) peer.sendToServer(new SharePayload(line.substring(line.indexOf(a[1]) + a[1].length()).strip()));
				else for (Object reply : peer.received()) System.out.println(reply);
			}
			case "tick" -> tick(a.length > 1 ? i(a[1]) : 1);
			// Only a press is sent, with scancode 0 and no release afterwards, while real keyboard
			// input reports a release for every press.
			case "key" -> {
				int mods = 0;
				for (String m : Arrays.copyOfRange(a, 2, a.length))
					mods |= switch (m) {
						case "alt" -> GLFW.GLFW_MOD_ALT;
						case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
						case "shift" -> GLFW.GLFW_MOD_SHIFT;
						default -> throw new IllegalArgumentException("unknown modifier " + m);
					};
				mc.keyboardHandler.keyPress(0, GLFW.GLFW_PRESS, new KeyEvent(InputConstants.byName(a[1]).getValue(), 0, mods));
			}
			case "controls" -> {
				String category = null;
				for (KeyMapping k : KeyMapping.ALL) {
					if (!k.getCategory().translationKey().equals(category))
						System.out.println(I18n.get(category = k.getCategory().translationKey()) + ":");
					System.out.println("  " + I18n.get(k.getName()) + " = " + k.getKey().getName());
				}
			}
			case "bind" -> {
				for (KeyMapping k : KeyMapping.ALL)
					if (k.getName().equals(a[1]) || k.getName().endsWith("." + a[1])) {
						k.setKey(a[2].equalsIgnoreCase("none") ? InputConstants.UNKNOWN : InputConstants.byName(a[2]));
						System.out.println(k.getName() + " = " + k.getKey().getName());
					}
			}
			case "click" -> {
				MouseButtonEvent e = new MouseButtonEvent(d(a[1]), d(a[2]), a.length > 3 ? i(a[3]) : 0);
				mouse(a[1], a[2]);
				screen().mouseClicked(e, false);
				if (mc.gui.screen() != null) mc.gui.screen().mouseReleased(e);
			}
			case "drag" -> {
				int button = a.length > 5 ? i(a[5]) : 0;
				double x = d(a[1]), y = d(a[2]), x2 = d(a[3]), y2 = d(a[4]);
				mouse(a[1], a[2]);
				Screen screen = screen();
				screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
				for (int step = 1; step <= 4; step++) {
					double nx = x + (x2 - x) * step / 4, ny = y + (y2 - y) * step / 4;
					screen.mouseDragged(new MouseButtonEvent(nx, ny, button), (x2 - x) / 4, (y2 - y) / 4);
				}
				screen.mouseReleased(new MouseButtonEvent(x2, y2, button));
				mouse(a[3], a[4]);
			}
			case "scroll" -> {
				mouse(a[1], a[2]);
				screen().mouseScrolled(d(a[1]), d(a[2]), 0, d(a[3]));
			}
			case "mouse" -> mouse(a[1], a[2]);
			// Text reaches the screen only as character events, while real typing also sends key
			// presses. Keys such as Backspace or Enter, which vanilla widgets handle as key
			// presses, therefore need the key command.
			case "type" -> {
				String text = line.substring(line.indexOf(' ') + 1);
				text.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
			}
			case "widgets" -> {
				Screen screen = mc.gui.screen();
				if (screen == null) {
					System.out.println("no screen");
					return;
				}
				System.out.println(screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\"");
				for (AbstractWidget w : screen.children())
					System.out.println("  " + kind(w) + " \"" + w.getMessage().getString() + "\" " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " inactive") + (w.visible ? "" : " hidden")
							+ (w instanceof EditBox e ? " value \"" + e.getValue() + "\"" : "") + (w.getTooltip() == null ? "" : " tooltip \"" + w.getTooltip().message().getString() + "\""));
			}
			case "frame" -> {
				mc.gameRenderer.render();
				File file = new File(a[1]);
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				ImageIO.write(mc.gameRenderer.mainRenderTarget().frame, "png", file);
				System.out.println("frame saved to " + file);
			}
			case "size" -> {
				mc.getWindow().setSize(i(a[1]), i(a[2]), i(a[3]));
				if (mc.gui.screen() != null) mc.gui.screen().init(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
			}
			case "reload" -> {
				mc.gui.startReload();
				resources.reload();
				mc.getTextureManager().reload();
			}
			case "modmenu" -> {
				for (ModMenuApi api : modMenus) mc.gui.setScreen(api.getModConfigScreenFactory().create(mc.gui.screen()));
			}
			case "debug" -> debug();
			case "exit" -> exit();
			default -> throw new IllegalArgumentException("unknown command " + a[0]);
		}
	}

	private static String kind(AbstractWidget w) {
		return switch (w) {
			case Button b -> "button";
			case AbstractSliderButton s -> "slider";
			case EditBox e -> "editbox";
			case Checkbox c -> "checkbox";
			default -> w.getClass().getSimpleName();
		};
	}

	private static <T> T require(T value, String name) {
		if (value == null) throw new IllegalArgumentException("unknown " + name);
		return value;
	}

	private Screen screen() {
		return require(mc.gui.screen(), "screen: none is open");
	}

	private void mouse(String x, String y) {
		mc.gameRenderer.mouseX = (int) d(x);
		mc.gameRenderer.mouseY = (int) d(y);
	}

	private static BlockState block(String id) {
		var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
		return require(block, "block " + id).defaultBlockState();
	}

	private ClientLevel level(String dimension) {
		return levels.computeIfAbsent(Identifier.parse(dimension).toString(), id -> new ClientLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id))));
	}

	private void spawnPlayer(ClientLevel level, double x, double y, double z, float yRot, float xRot) {
		LocalPlayer player = new LocalPlayer(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8)), NAME);
		player.setPos(x, y, z);
		player.setYRot(yRot);
		player.setXRot(xRot);
		if (mc.player != null) for (int slot = 0; slot < mc.player.getInventory().getContainerSize(); slot++)
			if (!mc.player.getInventory().getItem(slot).isEmpty()) player.getInventory().add(mc.player.getInventory().getItem(slot));
		level.addEntity(player);
		mc.level = level;
		mc.player = player;
	}

	/**
	 * The player always starts at 0.5, 64, 0.5 in the overworld, facing yaw 0, rather than at the
	 * world's spawn point as in vanilla.
	 */
	private void enter(String kind, String name, boolean noMod) {
		leave();
		levels = worlds.computeIfAbsent(kind + ":" + name, k -> new HashMap<>());
		ClientLevel overworld = level("minecraft:overworld");
		if (kind.equals("local")) {
			IntegratedServer local = new IntegratedServer(gameDir, name, overworld::getDefaultClockTime);
			mc.singleplayerServer = local;
			server = local;
		} else if (kind.equals("server")) {
			server = MinecraftServer.dedicated(gameDir, name, !noMod, overworld::getDefaultClockTime);
			mc.currentServer = new ServerData("Server", name);
		} else throw new IllegalArgumentException("world local NAME or world server HOST[:PORT] [nomod]");
		server.start();
		spawnPlayer(overworld, 0.5, 64, 0.5, 0, 0);
		ClientPacketListener connection = new ClientPacketListener(server, mc.player.getUUID(), NAME);
		mc.connection = connection;
		connection.join();
		System.out.println("entered " + kind + " world " + name);
	}

	private void leave() {
		if (server == null) return;
		mc.gui.setScreen(null);
		if (mc.connection != null && mc.connection.isConnected()) mc.connection.disconnect();
		mc.connection = null;
		server.stop();
		server = null;
		mc.singleplayerServer = null;
		mc.currentServer = null;
		mc.level = null;
		mc.player = null;
		mc.tick();
		System.out.println("left the world");
	}

	/**
	 * The player keeps the same coordinates and rotation, with no portal or loading step, unlike
	 * vanilla Nether travel, which divides x and z by 8.
	 */
	private void dimension(String id) {
		LocalPlayer old = mc.player;
		mc.level.removeEntity(old);
		spawnPlayer(level(id), old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
		System.out.println("now in " + mc.level.dimension().identifier());
	}

	private void spawn(String[] a) {
		var type = require(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1])), a[1]);
		Entity entity = require(type.create(mc.level), a[1]);
		entity.setPos(d(a[2]), d(a[3]), d(a[4]));
		for (String extra : Arrays.copyOfRange(a, 5, a.length))
			if (extra.equals("baby") && entity instanceof LivingEntity living) living.setBaby(true);
			else if (!entity.applyVariant(extra)) throw new IllegalArgumentException("unknown variant " + extra);
		mc.level.addEntity(entity);
		System.out.println("spawned " + type + " #" + entity.getId());
	}

	private void tick(int count) throws InterruptedException {
		for (int t = 0; t < count; t++) {
			long start = System.nanoTime();
			if (server != null) server.tickServer();
			if (levels != null) for (ClientLevel level : levels.values())
				if (level.dimensionType().defaultClock().isPresent()) level.setClockTime(level.getDefaultClockTime() + 1);
			mc.tick();
			long left = 50_000_000 - (System.nanoTime() - start);
			if (left > 0) Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
		}
	}

	private void debug() {
		var camera = mc.gameRenderer.mainCamera();
		if (mc.player != null)
			System.out.printf("player %.2f %.2f %.2f rot %.1f %.1f%n", mc.player.getX(), mc.player.getY(), mc.player.getZ(), mc.player.getYRot(), mc.player.getXRot());
		System.out.printf("camera %.2f %.2f %.2f rot %.1f %.1f projection %s%n", camera.position().x, camera.position().y, camera.position().z, camera.yRot(), camera.xRot(),
				mc.gameRenderer.cameraState.orthographic() ? "orthographic" : "perspective");
		System.out.println("cameraType " + mc.options.getCameraType() + " hudHidden " + mc.gui.hud.isHidden());
		System.out.println("screen " + (mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getName()));
		System.out.println("tooltip " + mc.gameRenderer.tooltip);
		System.out.println("levelExtracted " + mc.gameRenderer.levelExtractor.extracted + " frustumOffset " + (mc.gameRenderer.frustum != null && mc.gameRenderer.frustum.offset));
	}

	private void exit() {
		stopped = true;
		ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
		if (server != null) server.stop();
		System.out.println("stopped");
	}
}
