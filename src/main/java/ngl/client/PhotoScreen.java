/*
 * Framing panel for the photo camera, shown over the game world. It turns the camera on if it is
 * off, then edits the profile's photo fields through sliders, buttons, mouse drags and the scroll
 * wheel, calling changed() after each edit. Closing saves only if the client is ready and returns
 * to the parent. tick closes the screen once the client stops being ready or the camera is
 * switched off.
 */
package ngl.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class PhotoScreen extends Screen {
	private final NglClient n; private final Screen parent; private boolean dragging;
	public PhotoScreen(NglClient client, Screen parent){super(Component.literal("Encuadre"));n=client;this.parent=parent;}
	private void button(String text,int x,int y,int width,Runnable action){addRenderableWidget(Theme.button(Component.literal(text),b->action.run()).bounds(x,y,width,20).build());}
	@Override protected void init(){if(!n.camera.active)n.camera.toggle(minecraft);int x=width-138;Profile p=n.profile;
		// Slider position v maps to span 96-84v, so the left end gives span 96 and the right end
		// 12. The label shows 36/span, so v=0.5 gives span 54 and reads "Zoom 0.7×".
		addRenderableWidget(new AdjustmentSlider(x,28,130,(96-p.photoSpan)/84,v->{p.photoCustom=true;p.photoSpan=96-v*84;n.changed();},v->String.format(Locale.ROOT,"Zoom %.1f×",36/(96-v*84))));
		addRenderableWidget(new AdjustmentSlider(x,50,130,p.photoYaw/360.0,v->{p.photoCustom=true;p.photoYaw=v*360.0;n.changed();},v->String.format(Locale.ROOT,"Giro %.0f°",v*360.0)));
		// Pitch maps v from 0..1 onto 15..80 degrees, the same range Profile.validate clamps to.
		addRenderableWidget(new AdjustmentSlider(x,72,130,(p.photoPitch-15)/65,v->{p.photoCustom=true;p.photoPitch=15+v*65;n.changed();},v->String.format(Locale.ROOT,"Inclinación %.0f°",15+v*65)));
		// d copies the loop index so each lambda keeps its own direction. Left and right pass -2
		// and +2 as the first offset; up and down pass +2 and -2 as the second.
		String[] arrows={"←","→","↑","↓"};for(int i=0;i<4;i++){int d=i;button(arrows[i],x+i*33,98,31,()->{n.camera.pan(p,d==0?-2:d==1?2:0,d==2?2:d==3?-2:0);n.changed();});}
		button("Altura −",x,124,64,()->{p.photoCustom=true;p.photoPanY=Math.clamp(p.photoPanY-2,-32,32);n.changed();});
		button("Altura +",x+66,124,64,()->{p.photoCustom=true;p.photoPanY=Math.clamp(p.photoPanY+2,-32,32);n.changed();});
		// Widgets are rebuilt so the button label shows the new collision mode.
		button("Paredes: "+(p.photoCollision?"Evitar":"Libre"),x,150,130,()->{p.photoCustom=true;p.photoCollision=!p.photoCollision;n.changed();rebuildWidgets();});
		button("Restaurar",x,176,64,()->{CameraController.resetFrame(p);n.changed();rebuildWidgets();});
		// The profile is saved before the photo is taken.
		button("Foto",x+66,176,64,()->{n.saveNow();n.takePhoto();});
		button("Cerrar",x,height-28,64,this::onClose);
		button("Vanilla",x+66,height-28,64,()->{n.camera.disable(minecraft);onClose();});}
	@Override public void extractBackground(GuiGraphicsExtractor g,int x,int y,float t){}
	@Override public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float tickDelta){g.fill(width-144,0,width,height,0xBD1B232B);g.centeredText(font,title,width-73,9,0xFFEAD5A0);g.text(font,font.plainSubstrByWidth("Arrastra: desplazar · rueda: zoom",Math.max(20,width-150)),6,height-14,0xFFEAD5A0);super.extractRenderState(g,x,y,tickDelta);}
	// Left-click drags outside the side panel pan the camera
	@Override public boolean mouseClicked(MouseButtonEvent e,boolean b){if(super.mouseClicked(e,b))return true;dragging=e.button()==0&&e.x()<width-144;return dragging;}
	/**
	 * Drag deltas are scaled by span/height, so a pixel pans farther when zoomed out: span 36 and
	 * height 360 turn a 10-pixel drag into a pan of 1. dy is negated for the second offset.
	 */
	@Override public boolean mouseDragged(MouseButtonEvent e,double dx,double dy){if(!dragging)return super.mouseDragged(e,dx,dy);n.camera.pan(n.profile,dx*n.profile.photoSpan/height,-dy*n.profile.photoSpan/height);n.changed();return true;}
	@Override public boolean mouseReleased(MouseButtonEvent e){dragging=false;return super.mouseReleased(e);}
	/**
	 * Each notch multiplies span by 1.1^-vs, so one notch up takes 36 to about 32.7, which zooms
	 * in. The result is clamped to 12..96, and widgets are rebuilt so the zoom slider follows.
	 */
	@Override public boolean mouseScrolled(double x,double y,double hs,double vs){n.profile.photoCustom=true;n.profile.photoSpan=Math.clamp(n.profile.photoSpan*Math.pow(1.1,-vs),12,96);n.changed();rebuildWidgets();return true;}
	@Override public boolean isInGameUi(){return true;}
	@Override public boolean isPauseScreen(){return false;}
	@Override public void tick(){if(!n.ready()||!n.camera.active)onClose();}
	@Override public void onClose(){if(n.ready())n.saveNow();minecraft.gui.setScreen(parent);}
}
