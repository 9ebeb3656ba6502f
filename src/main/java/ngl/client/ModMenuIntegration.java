/*
 * Hands Mod Menu a factory for the mod's configuration screen and picks between two screens on
 * each call: the real settings screen when the client reports ready, or a fallback. The fallback
 * dims the view, asks the player to enter a world, and both its button and its close action go
 * back to the screen that opened it.
 */
package ngl.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ModMenuIntegration implements ModMenuApi {
	/**
	 * The ready check runs inside the lambda, so it is made each time Mod Menu opens the screen
	 * and not once at startup; joining a world later yields the settings screen.
	 */
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		// Without a loaded world there is no profile to edit, so show a placeholder screen instead
		return parent -> NglClient.INSTANCE.ready() ? new SettingsScreen(NglClient.INSTANCE, parent) :
			new Screen(Component.literal("Nuky's Geolocation")) {
				@Override protected void init() {
					addRenderableWidget(Theme.button(Component.literal("Volver"), b -> minecraft.gui.setScreen(parent)).bounds(width/2-75,height/2+20,150,20).build());
				}
				@Override public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float a){g.fill(0,0,width,height,0xEE211F1A);g.centeredText(font,"Entra a un mundo para configurar su perfil NGL.",width/2,height/2-20,0xFFEDDFB8);super.extractRenderState(g,x,y,a);}
				@Override public void onClose(){minecraft.gui.setScreen(parent);}
			};
	}
}
