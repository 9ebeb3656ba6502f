/*
 * Draws the explored map with pan, zoom and an optional isometric view, and lets the player pick a
 * rectangular area on it. In browse mode a left drag pans, the scroll wheel zooms, a right click
 * opens a waypoint screen at the clicked world point, and buttons open other screens. In selection
 * mode a left click places corner A or B, a right drag pans, and Continuar passes the edited
 * region to RegionScreen. The selection is published through n.regionPreview, which Cancelar,
 * Reiniciar, onClose and finishRegionSelection clear.
 */
package ngl.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import ngl.core.ExplorationMath;

public final class MapScreen extends Screen {
    private final NglClient n;
    /**
     * x and z are the world coordinates at the map centre, and zoom is screen pixels per block,
     * which mouseScrolled keeps between 0.5 and 8.
     */
    private double x,z,zoom=2;
    private boolean iso,dragging,selecting,square;
    /**
     * The corners stay null until clicked. editA picks whether the next left click moves A or B.
     * selected is a working copy and original is the region that was passed in.
     */
    private Double ax,az,bx,bz; private boolean editA; private Screen selectionParent; private Profile.Region selected,original;
    public MapScreen(NglClient n){super(Component.literal("Mapa explorado"));this.n=n;x=n.mc.player.getX();z=n.mc.player.getZ();}
    /**
     * The JSON round trip gives a separate copy, so edits leave the passed region untouched. The
     * dimension is forced to the current one. An existing region loads its corners and sets editA,
     * so the next click moves A.
     */
    public MapScreen selectRegion(Profile.Region r,Screen parent){selecting=true;selectionParent=parent;original=r;selected=r==null?new Profile.Region():Profile.JSON.fromJson(Profile.JSON.toJson(r),Profile.Region.class);selected.dimension=n.dim;if(r!=null){ax=selected.ax;az=selected.az;bx=selected.bx;bz=selected.bz;editA=true;preview();}return this;}
    /**
     * When the parent is a RegionScreen, control goes back through its finishedRedraw. Otherwise
     * the parent is shown, or a new browse-mode map if there is no parent.
     */
    public void finishRegionSelection(){n.regionPreview=null;selecting=false;if(selectionParent instanceof RegionScreen rs)rs.finishedRedraw();else minecraft.gui.setScreen(selectionParent==null?new MapScreen(n):selectionParent);}
    void resumeSelection(){preview();}

    /**
     * The preview is cleared first, so a missing corner or a rectangle that ExplorationMath
     * rejects leaves no preview. That keeps Continuar disabled. Valid bounds are stored as min and
     * max, so the corners come out in order whichever way they were clicked.
     */
    private void preview(){n.regionPreview=null;if(ax==null||bx==null)return;try{var b=ExplorationMath.rectangle(ax,az,bx,bz,square);selected.ax=b.minX();selected.az=b.minZ();selected.bx=b.maxX();selected.bz=b.maxZ();n.regionPreview=selected;}catch(IllegalArgumentException ignored){}}
    public double centerX(){return x;} public double centerZ(){return z;} public double zoom(){return zoom;} public void setIsometric(boolean value){iso=value;}

    @Override protected void init(){
        // The four top buttons share the width after 8 px margins and three 4 px gaps. For a width
        // of 428, w is 100 and the buttons start at 8, 112, 216 and 320.
        int w=(width-28)/4;
        if(selecting){
            addRenderableWidget(Theme.button(Component.literal("Cancelar"),b->{n.regionPreview=null;minecraft.gui.setScreen(selectionParent);}).bounds(8,8,w,20).build());
            addRenderableWidget(Theme.button(Component.literal(square?"Cuadrado":"Rectángulo"),b->{square=!square;preview();rebuildWidgets();}).bounds(12+w,8,w,20).build());
            addRenderableWidget(Theme.button(Component.literal("Reiniciar"),b->{ax=az=bx=bz=null;n.regionPreview=null;rebuildWidgets();}).bounds(16+w*2,8,w,20).build());
            Button continueButton=Theme.button(Component.literal("Continuar"),b->minecraft.gui.setScreen(new RegionScreen(n,this,selected,original))).bounds(20+w*3,8,w,20).build();
            // Continuar needs a valid preview with a non-zero area. A degenerate rectangle, with
            // both corners on one line, keeps it off.
            continueButton.active=n.regionPreview!=null&&selected.bounds().area()>0;
            addRenderableWidget(continueButton);
            addRenderableWidget(Theme.button(Component.literal(editA?"A seleccionado":"Editar A"),b->{editA=true;rebuildWidgets();}).bounds(8,height-24,80,18).build());
            addRenderableWidget(Theme.button(Component.literal(editA?"Editar B":"B seleccionado"),b->{editA=false;rebuildWidgets();}).bounds(92,height-24,80,18).build());
            return;
        }
        addRenderableWidget(Theme.button(Component.literal("Fotos"),b->minecraft.gui.setScreen(new PhotoScreen(n,this))).bounds(90,height-23,54,18).build());
        addRenderableWidget(Theme.button(Component.literal("Áreas"),b->minecraft.gui.setScreen(new RegionListScreen(n,this))).bounds(width-62,height-23,54,18).build());
        // Each press cycles the map mode 0, 1, 2, 0, resets the cave offset and saves at once.
        addRenderableWidget(Theme.button(Component.literal(new String[]{"Auto","Superficie","Interior"}[n.profile.mapMode]),b->{n.profile.mapMode=(n.profile.mapMode+1)%3;n.profile.caveOffset=0;n.saveNow();rebuildWidgets();}).bounds(8,height-23,76,18).build());
        // The layer buttons appear only when n.layer() is not Integer.MAX_VALUE, and they keep the
        // offset within -4 to 4.
        if(n.layer()!=Integer.MAX_VALUE){addRenderableWidget(Theme.button(Component.literal("−"),b->{n.profile.caveOffset=Math.max(-4,n.profile.caveOffset-1);n.saveNow();}).bounds(width-114,height-23,24,18).build());addRenderableWidget(Theme.button(Component.literal("+"),b->{n.profile.caveOffset=Math.min(4,n.profile.caveOffset+1);n.saveNow();}).bounds(width-88,height-23,24,18).build());}
        addRenderableWidget(Theme.button(Component.literal("Centrar"),b->{x=minecraft.player.getX();z=minecraft.player.getZ();}).bounds(8,8,w,20).build());
        // Turning iso on first shows the Warning screen while showIsoWarning is set. Turning it
        // off never does.
        addRenderableWidget(Theme.button(Component.literal("2D / Iso"),b->{if(!iso&&n.profile.showIsoWarning)minecraft.gui.setScreen(new Warning(this));else iso=!iso;}).bounds(12+w,8,w,20).build());
        addRenderableWidget(Theme.button(Component.literal("Puntos"),b->minecraft.gui.setScreen(new HistoryScreen(n,this))).bounds(16+w*2,8,w,20).build());
        addRenderableWidget(Theme.button(Component.literal("Cerrar"),b->onClose()).bounds(20+w*3,8,w,20).build());
    }
    /**
     * In square mode B is drawn one side length from A along each delta's sign, using the larger
     * delta. For A at (0,0) and a click at (10,-3), the side is 10 and B is drawn at (10,-10).
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float dt){g.fill(0,0,width,height,Theme.panel());NglRender.map(n,g,8,35,width-16,height-60,x,z,zoom,iso,false);g.text(font,font.plainSubstrByWidth(selecting?(ax==null?"Clic A · botón derecho arrastra":"Clic B · derecho arrastra · Continuar"):String.format(Locale.ROOT,"XZ %.0f / %.0f · %.1f×%s",x,z,zoom,n.layer()==Integer.MAX_VALUE?"":" · Y≈"+ExplorationMath.caveHeight(n.layer())),selecting?Math.max(20,width-190):Math.max(20,width-(n.layer()==Integer.MAX_VALUE?230:282))),selecting?180:150,height-16,Theme.text());g.nextStratum();if(selecting&&ax!=null){corner(g,ax,az,"A");if(bx!=null){double side=Math.max(Math.abs(bx-ax),Math.abs(bz-az));corner(g,square?ax+(bx<ax?-side:side):bx,square?az+(bz<az?-side:side):bz,"B");}}super.extractRenderState(g,mx,my,dt);
        // Icon tooltips are hit-tested only in 2D, using the same yaw-plus-180 rotation as the
        // map. The hit radius is mobFaceSize+2 with mob faces on, otherwise 7 px.
        if(!iso){double a=n.profile.rotate?Math.toRadians(minecraft.player.getYRot()+180):0;for(var m:n.icons()){double u=m.x()-x,v=m.z()-z;double sx=width/2.0+(u*Math.cos(a)+v*Math.sin(a))*zoom;double sy=35+(height-60)/2.0+(-u*Math.sin(a)+v*Math.cos(a))*zoom;if(Math.hypot(mx-sx,my-sy)<(n.profile.mobFaces?n.profile.mobFaceSize+2:7))g.setTooltipForNextFrame(Component.literal(m.label()),mx,my);}}}
    /**
     * Markers are skipped when they fall outside the map rectangle. (height+10)/2 equals the map's
     * vertical centre, 35+(height-60)/2.
     */
    private void corner(GuiGraphicsExtractor g,double wx,double wz,String label){double a=n.profile.rotate?Math.toRadians(minecraft.player.getYRot()+180):0;double u=wx-x,v=wz-z;int sx=width/2+(int)((u*Math.cos(a)+v*Math.sin(a))*zoom),sy=(height+10)/2+(int)((-u*Math.sin(a)+v*Math.cos(a))*zoom);if(sx<10||sx>=width-12||sy<38||sy>=height-35)return;g.fill(sx-2,sy-2,sx+3,sy+3,0xFFFFD675);g.text(font,label,sx+4,sy-5,0xFFFFE6A6);}
    /**
     * Clicks outside the map band are ignored. The screen offset is turned back into world
     * coordinates by the inverse of the draw rotation. Isometric view never places points; a left
     * click there, or in browse mode, only starts a drag.
     */
    @Override public boolean mouseClicked(MouseButtonEvent e,boolean b){if(super.mouseClicked(e,b))return true;if(e.y()<35||e.y()>height-25)return false;if(selecting&&e.button()==1){dragging=true;return true;}if((!selecting&&e.button()==1||selecting&&e.button()==0)&&!iso){double wx=x+(e.x()-width/2.0)/zoom,wz=z+(e.y()-(height+10)/2.0)/zoom;if(n.profile.rotate){double a=Math.toRadians(minecraft.player.getYRot()+180),u=wx-x,v=wz-z;wx=x+u*Math.cos(a)-v*Math.sin(a);wz=z+u*Math.sin(a)+v*Math.cos(a);}if(selecting){if(ax!=null&&!editA){bx=wx;bz=wz;}else{ax=wx;az=wz;editA=false;}preview();rebuildWidgets();return true;}minecraft.gui.setScreen(new WaypointScreen(n,this,null,wx,minecraft.player.getY(),wz,n.dim));return true;}dragging=e.button()==0;return dragging;}
    /**
     * The drag delta goes through the same inverse rotation, so the map follows the cursor. The
     * isometric branch uses its own fixed skew.
     */
    @Override public boolean mouseDragged(MouseButtonEvent e,double dx,double dy){if(!dragging)return false;if(iso){x-=(dx/2+dy)/zoom;z-=(dy-dx/2)/zoom;}else{double a=n.profile.rotate?Math.toRadians(minecraft.player.getYRot()+180):0;x-=(dx*Math.cos(a)-dy*Math.sin(a))/zoom;z-=(dx*Math.sin(a)+dy*Math.cos(a))/zoom;}return true;}
    @Override public boolean mouseReleased(MouseButtonEvent e){dragging=false;return super.mouseReleased(e);}
    /**
     * Each wheel notch multiplies the zoom by 1.2, for example 2 to 2.4, clamped to 0.5–8.
     */
    @Override public boolean mouseScrolled(double mx,double my,double h,double v){zoom=Math.clamp(zoom*Math.pow(1.2,v),.5,8);return true;}
    /**
     * Pressing the map key again closes the screen.
     */
    @Override public boolean keyPressed(KeyEvent e){if(n.mapKey.matches(e)){onClose();return true;}return super.keyPressed(e);}
    /**
     * While selecting, closing goes back to the parent screen. Otherwise passing null closes the
     * GUI entirely.
     */
    @Override public void onClose(){n.regionPreview=null;minecraft.gui.setScreen(selecting?selectionParent:null);}@Override public boolean isPauseScreen(){return false;}

    /**
     * Both buttons turn iso on and go back to the map. The second also clears showIsoWarning and
     * saves, so the notice does not appear again.
     */
    private final class Warning extends Screen {private final MapScreen parent;Warning(MapScreen parent){super(Component.literal("Vista 3D"));this.parent=parent;}public double centerX(){return MapScreen.this.x;}public double centerZ(){return MapScreen.this.z;}public double zoom(){return MapScreen.this.zoom;}public void setIsometric(boolean value){MapScreen.this.iso=value;}protected void init(){addRenderableWidget(Theme.button(Component.literal("Activar"),b->{parent.iso=true;minecraft.gui.setScreen(parent);}).bounds(width/2-150,height/2+10,146,20).build());addRenderableWidget(Theme.button(Component.literal("No volver a mostrar"),b->{n.profile.showIsoWarning=false;n.saveNow();parent.iso=true;minecraft.gui.setScreen(parent);}).bounds(width/2+4,height/2+10,146,20).build());}public void extractRenderState(GuiGraphicsExtractor g,int x,int y,float dt){g.fill(0,0,width,height,Theme.panel());g.centeredText(font,"La vista 3D puede reducir el rendimiento.",width/2,height/2-25,Theme.text());g.centeredText(font,"Puedes volver a 2D con el mismo botón.",width/2,height/2-12,Theme.text());super.extractRenderState(g,x,y,dt);}public void onClose(){minecraft.gui.setScreen(parent);}}
}
