// Stand-in for Minecraft's client (NGL stand-in game): one client whose tick runs queued work, the screen, the mods' tick events and a frame.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
	private static Minecraft instance;
	public LocalPlayer player;
	public ClientLevel level;
	public final Gui gui;
	public final Font font = new Font();
	public final Options options = new Options();
	public final GameRenderer gameRenderer;
	public final File gameDirectory;
	public final KeyboardHandler keyboardHandler;
	private final Window window = new Window();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final TextureManager textureManager = new TextureManager();
	private final ResourceManager resourceManager;
	private final EntityRenderDispatcher entityRenderDispatcher;
	public IntegratedServer singleplayerServer;
	public ServerData currentServer;
	public ClientPacketListener connection;

	public Minecraft(File gameDirectory, ResourceManager resourceManager, EntityRenderDispatcher entityRenderDispatcher) {
		instance = this;
		this.gameDirectory = gameDirectory;
		this.resourceManager = resourceManager;
		this.entityRenderDispatcher = entityRenderDispatcher;
		gui = new Gui(this);
		gameRenderer = new GameRenderer(this);
		keyboardHandler = new KeyboardHandler(this);
	}

	public static Minecraft getInstance() { return instance; }
	public Window getWindow() { return window; }
	public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
	public ServerData getCurrentServer() { return currentServer; }
	public ClientPacketListener getConnection() { return connection; }
	public TextureManager getTextureManager() { return textureManager; }
	public ResourceManager getResourceManager() { return resourceManager; }
	public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

	/** Queues work for the client thread; it runs at the start of the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) task.run();
	}

	/** One client tick (50 ms of game time) followed by a frame. */
	public void tick() {
		runTasks();
		gui.tick();
		if (gui.screen() != null) gui.screen().tick();
		// Only the end-of-tick event fires in this stub; Fabric also fires START_CLIENT_TICK at
		// the start of every client tick.
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		gameRenderer.render();
	}
}
