/*
 * Form for creating or editing one region: name, a colour set through three ColorControl rows,
 * visibility, and redrawing its area on the map. All edits go to a private copy. Save drops the
 * original and any region with the same id, adds the copy, saves the profile and clears
 * regionPreview, then hands back to a MapScreen parent or closes. Cancel clears the preview and
 * resumes selection when the parent is a map.
 */
package ngl.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ngl.core.ExplorationMath;

public final class RegionScreen extends Screen {
	private final NglClient n; private final Screen parent; private final Profile.Region edit,original; private EditBox name; private String error="";
	// Edits a JSON copy so cancelling leaves the stored region untouched
	public RegionScreen(NglClient n, Screen parent, Profile.Region region,Profile.Region original){super(Component.literal(original==null?"Crear área":"Editar área"));this.n=n;this.parent=parent;this.original=original;edit=Profile.JSON.fromJson(Profile.JSON.toJson(region),Profile.Region.class);}
	/**
	 * The name is capped at 80 characters, and typing clears any error message.
	 */
	@Override protected void init(){int l=width/2-146;name=addRenderableWidget(new EditBox(font,l,38,292,20,Component.literal("Nombre")));name.setMaxLength(80);name.setValue(edit.name);name.setResponder(v->{edit.name=v;error="";});
		// The three controls share one State, whose callback writes the chosen colour into the
		// copy.
		ColorControl.State state=new ColorControl.State(edit.color,c->edit.color=c);for(int i=0;i<3;i++)addRenderableWidget(new ColorControl(l,88+i*24,292,state,i));
		addRenderableWidget(Theme.button(Component.literal("Visible: "+(edit.visible?"Sí":"No")),b->{edit.visible=!edit.visible;b.setMessage(Component.literal("Visible: "+(edit.visible?"Sí":"No")));}).bounds(l,height-56,142,20).build());
		// Redrawing is enabled only when the region's dimension equals the client's current
		// dimension.
		Button area=addRenderableWidget(Theme.button(Component.literal("Cambiar área"),b->minecraft.gui.setScreen(new MapScreen(n).selectRegion(edit,this))).bounds(l+150,height-56,142,20).build()); area.active=edit.dimension.equals(n.dim);
		// A blank name after trimming sets the error shown in the title and keeps the form open.
		addRenderableWidget(Theme.button(Component.literal("Guardar"),b->{edit.name=name.getValue().trim();if(edit.name.isEmpty()){error="Escribe un nombre para el área.";return;}
			// Removing by id as well as by original leaves exactly one entry per id, even for a
			// new region whose original is null.
			if(original!=null)n.profile.regions.remove(original);n.profile.regions.removeIf(r->r.id.equals(edit.id));n.profile.regions.add(edit);n.saveNow();n.regionPreview=null;if(parent instanceof MapScreen map)map.finishRegionSelection();else onClose();}).bounds(l,height-28,142,20).build());
		addRenderableWidget(Theme.button(Component.literal("Cancelar"),b->onClose()).bounds(l+150,height-28,142,20).build());setInitialFocus(name);}
	@Override public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float tickDelta){g.fill(0,0,width,height,0xF01B232B);g.centeredText(font,error.isEmpty()?title:Component.literal(error),width/2,9,error.isEmpty()?0xFFEAD5A0:0xFFFF9C8B);g.text(font,"Nombre",width/2-146,26,0xFFCAD4D0);ExplorationMath.Bounds bound=edit.bounds();g.centeredText(font,String.format(Locale.ROOT,"%.0f × %.0f bloques",bound.maxX()-bound.minX(),bound.maxZ()-bound.minZ()),width/2,70,0xFFCAD4D0);g.fill(width/2-146,162,width/2+146,166,edit.color);super.extractRenderState(g,x,y,tickDelta);}
	/**
	 * A MapScreen parent finishes its region selection; any other parent is simply shown again.
	 */
	void finishedRedraw(){if(parent instanceof MapScreen map)map.finishRegionSelection();else minecraft.gui.setScreen(parent);}
	/**
	 * Clears the preview before leaving, so the map stops drawing the unsaved copy.
	 */
	@Override public void onClose(){n.regionPreview=null;if(parent instanceof MapScreen map)map.resumeSelection();minecraft.gui.setScreen(parent);} @Override public boolean isPauseScreen(){return false;}
}
