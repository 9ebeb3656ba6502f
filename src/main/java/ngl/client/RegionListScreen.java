/*
 * Paged list of the profile's custom regions, with show/hide, edit and delete buttons on each row
 * and a button that opens the map to draw a new region. page selects a block of rows() entries.
 * init and extractRenderState walk the same index range, so names and buttons line up at the same
 * y. Show/hide and delete save at once and rebuild the widgets.
 */
package ngl.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RegionListScreen extends Screen {
	private final NglClient n; private final Screen parent; private int page;
	public RegionListScreen(NglClient n, Screen parent){super(Component.literal("Áreas personalizadas"));this.n=n;this.parent=parent;}
	/**
	 * Fits 25-pixel rows into the height left after 100 pixels of chrome, kept between 1 and 8:
	 * height 300 gives 8 rows, height 180 gives 3.
	 */
	private int rows(){return Math.max(1,Math.min(8,(height-100)/25));}
	private void button(String name,int x,int y,int width,Runnable action){addRenderableWidget(Theme.button(Component.literal(name),b->action.run()).bounds(x,y,width,20).build());}
	@Override protected void init(){button("Nueva",8,8,80,()->minecraft.gui.setScreen(new MapScreen(n).selectRegion(null,this)));int start=page*rows();
		// Edit passes the region as both copy source and original, so saving replaces it in place.
		// Delete pulls page back when its page empties: with 8 rows per page and 9 regions on page
		// 1, deleting the ninth leaves (8-1)/8 = 0.
		for(int i=start;i<Math.min(start+rows(),n.profile.regions.size());i++){Profile.Region r=n.profile.regions.get(i);int y=50+(i-start)*25;button(r.visible?"Ocultar":"Mostrar",width-192,y,62,()->{r.visible=!r.visible;n.saveNow();rebuildWidgets();});button("Editar",width-126,y,62,()->minecraft.gui.setScreen(new RegionScreen(n,this,r,r)));button("Borrar",width-60,y,54,()->{n.profile.regions.remove(r);n.saveNow();page=Math.min(page,Math.max(0,(n.profile.regions.size()-1)/rows()));rebuildWidgets();});}
		// ">" advances only while the next page's first index is below the region count, so it
		// never lands on an empty page.
		button("<",width/2-65,height-28,30,()->{page=Math.max(0,page-1);rebuildWidgets();});button(">",width/2+35,height-28,30,()->{if((page+1)*rows()<n.profile.regions.size()){page++;rebuildWidgets();}});button("Cerrar",width-78,height-28,70,this::onClose);}
	/**
	 * Row text is cut to the available width; hovering within a row's 25-pixel band shows the full
	 * name and dimension as a tooltip.
	 */
	@Override public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float tickDelta){g.fill(0,0,width,height,0xF01B232B);g.centeredText(font,title,width/2,33,0xFFEAD5A0);int start=page*rows();for(int i=start;i<Math.min(start+rows(),n.profile.regions.size());i++){Profile.Region r=n.profile.regions.get(i);g.text(font,font.plainSubstrByWidth(r.name+" · "+r.dimension,Math.max(20,width-210)),8,54+(i-start)*25,r.color);if(y>=50+(i-start)*25&&y<75+(i-start)*25)g.setTooltipForNextFrame(Component.literal(r.name+" · "+r.dimension),x,y);}if(n.profile.regions.isEmpty())g.centeredText(font,"Marca dos esquinas en el mapa.",width/2,70,0xFFBAC9C8);super.extractRenderState(g,x,y,tickDelta);}
	@Override public void onClose(){minecraft.gui.setScreen(parent);} @Override public boolean isPauseScreen(){return false;}
}
