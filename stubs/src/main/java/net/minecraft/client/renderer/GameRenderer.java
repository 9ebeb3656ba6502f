// Stand-in for Minecraft's GameRenderer (NGL stand-in game): each frame aligns the camera, extracts it and the level, builds the frustum and paints the GUI into an image.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;

public class GameRenderer {
	private final Minecraft minecraft;
	private final Camera camera = new Camera();
	private final RenderTarget target = new RenderTarget();
	public final LevelExtractor levelExtractor = new LevelExtractor();
	public CameraRenderState cameraState = new CameraRenderState();
	public Frustum frustum;
	public int mouseX, mouseY;
	/** Host: the text of the tooltip painted in the last frame, or null. */
	public String tooltip;

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Camera mainCamera() { return camera; }
	public RenderTarget mainRenderTarget() { return target; }

	public void render() {
		levelExtractor.extracted = false;
		frustum = null;
		if (minecraft.player != null && minecraft.level != null) {
			camera.alignWithEntity(1);
			cameraState = new CameraRenderState();
			camera.extractRenderState(cameraState, 1);
			frustum = new Frustum(camera.getViewRotationMatrix(new Matrix4f()), camera.createProjectionMatrixForCulling()).offsetToFullyIncludeCameraCube(8);
			levelExtractor.extract(camera, frustum, 1);
		}
		int width = minecraft.getWindow().getGuiScaledWidth(), height = minecraft.getWindow().getGuiScaledHeight();
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(frame, mouseX, mouseY);
		// The world itself is not drawn: a plain sky above a plain ground stands for it.
		g.fill(0, 0, width, height / 2, minecraft.level == null ? 0xFF202020 : 0xFF78A7FF);
		g.fill(0, height / 2, width, height, minecraft.level == null ? 0xFF202020 : 0xFF5A7A3A);
		if (!minecraft.gui.hud.isHidden() && minecraft.level != null) for (var element : HudElementRegistry.ELEMENTS.values()) element.extractRenderState(g, DeltaTracker.ONE);
		Screen screen = minecraft.gui.screen();
		tooltip = null;
		if (screen != null) {
			screen.extractBackground(g, mouseX, mouseY, 1);
			screen.extractRenderState(g, mouseX, mouseY, 1);
			tooltip = g.extractDeferredTooltip();
		}
		target.frame = frame;
	}
}
