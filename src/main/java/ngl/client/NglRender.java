/*
 * Draws the client HUD: the minimap in flat or isometric form, the info panel, the clock and the
 * labels that float over waypoints in the world. Map pixels are cached in up to five dynamic
 * textures held in RASTERS: slots 0 and 1 hold isometric views, slots 2 and 3 hold flat views (the
 * 96×96 HUD map gets its own slot), and slot 4 holds the circle mask. A flat map is rebuilt row by
 * row over several frames within a time budget, and an isometric map is redrawn whole but at most
 * about every 100 ms for small changes. updateOcclusion fills OCCLUDED, which Group and
 * worldMarkers read, and PREVIOUS_GROUP carries marker grouping from one frame to the next. reset
 * frees every texture so that the next draw creates new ones.
 */
package ngl.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import ngl.core.ExplorationMath;
import ngl.core.MapMath;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class NglRender {
    private NglRender(){}
    /**
     * Marker id to whether it was found hidden behind blocks; markers missing from the map count
     * as hidden.
     */
    private static final Map<String,Boolean> OCCLUDED = new HashMap<>();
    /**
     * Marker id to the first marker id of the group it joined last frame, so the grouping stays
     * steady between frames.
     */
    private static final Map<String,String> PREVIOUS_GROUP = new HashMap<>();
    private static final RasterSurface[] RASTERS = new RasterSurface[5];
    public static void reset(){
        OCCLUDED.clear(); PREVIOUS_GROUP.clear();
        // Cancels any pending build, releases the texture id and clears the slot, so that
        // isoSurface and map create a new surface on the next draw.
        for(int i=0;i<RASTERS.length;i++) if(RASTERS[i]!=null){ RASTERS[i].cancelBuild(); Minecraft.getInstance().getTextureManager().release(RASTERS[i].id); RASTERS[i]=null; }
    }
    /**
     * An off-screen texture at twice the GUI resolution, together with the GUI rectangle it is
     * stretched over and the map state it was last drawn for.
     */
    private static final class RasterSurface {
        final Identifier id; final DynamicTexture texture; final int width,height; int left,top,drawWidth,drawHeight; boolean dirty;
        /**
         * A NaN cx means nothing has been drawn yet, and both map paths treat it as an immediate
         * redraw; a revision of -1 never matches an atlas stamp.
         */
        double cx=Double.NaN, cz, zoom; int layer, base; long revision=-1, drawTime, regionHash; boolean regionDrawn; MapBuild build;
        /**
         * Closes the image of an unfinished build so that its native memory is freed.
         */
        void cancelBuild(){ if(build!=null){ build.image.close(); build=null; } }

        /**
         * Fixed settings of a flat-map build in progress; row is the next image row to fill, and
         * the build finishes when row reaches the image height.
         */
        private static final class MapBuild { final NativeImage image; final double cx,cz,zoom; final int layer,w,h; final long revision, regions; final boolean drawRegions; int row;
            MapBuild(int rw,int rh,double cx,double cz,double zoom,int layer,int w,int h,long revision,long regions,boolean drawRegions){this.image=new NativeImage(rw,rh,false);this.cx=cx;this.cz=cz;this.zoom=zoom;this.layer=layer;this.w=w;this.h=h;this.revision=revision;this.regions=regions;this.drawRegions=drawRegions;}}
        /**
         * Each slot uses its own texture id, so a new surface for a slot is registered under the
         * same id as the one it replaces.
         */
        RasterSurface(int slot,int w,int h){ width=w; height=h; id=Identifier.fromNamespaceAndPath("ngl","iso_surface_"+slot);
            texture=new DynamicTexture("NGL isometric surface",w,h,true); Minecraft.getInstance().getTextureManager().register(id,texture); }
        /**
         * Wipes the texture to fully transparent and records the GUI rectangle it will cover;
         * dirty makes the next show upload the new pixels.
         */
        void clear(int l,int t,int w,int h){ left=l; top=t; drawWidth=w; drawHeight=h; texture.getPixels().fillRect(0,0,width,height,0); dirty=true; }
        /**
         * Uploads only when pixels changed, then blits the whole texture (UV 0 to 1) into the
         * recorded rectangle, shrinking the 2× image to GUI size.
         */
        void show(GuiGraphicsExtractor g){ if(dirty){ texture.upload(); dirty=false; } g.blit(id,left,top,left+drawWidth,top+drawHeight,0,1,0,1); }
    }
    /**
     * Adds a 32 px margin on each side and doubles for resolution, capped at 1024; for the 96×96
     * HUD map this is (96+64)*2 = 320. The surface is replaced whenever the needed size changes.
     */
    private static RasterSurface isoSurface(int left,int top,int w,int h){ int slot=(w==96&&h==96)?0:1; int rw=Math.min(1024,(w+64)*2), rh=Math.min(1024,(h+64)*2); RasterSurface raster=RASTERS[slot];
        if(raster==null||raster.width!=rw||raster.height!=rh) RASTERS[slot]=raster=new RasterSurface(slot,rw,rh); return raster; }

    /**
     * Checks at most 128 markers per call. Markers beyond min(128, render distance × 16) blocks or
     * in unloaded chunks count as hidden, and the rest get a collision ray from the camera to one
     * block above the marker.
     */
    public static void updateOcclusion(NglClient n){ OCCLUDED.clear(); if(n.mc.player==null) return; int budget=128;
        for(Profile.Waypoint w:n.markers(true)){ if(budget--<=0) break; Vec3 target=new Vec3(w.x,w.y+1,w.z); Vec3 eye=n.mc.gameRenderer.mainCamera().position();
            double limit=Math.min(128,n.mc.options.getEffectiveRenderDistance()*16); if(eye.distanceToSqr(target)>limit*limit||!n.mc.level.getChunkSource().hasChunk(Math.floorDiv((int)Math.floor(w.x),16),Math.floorDiv((int)Math.floor(w.z),16))){OCCLUDED.put(w.id,true);continue;}
            BlockHitResult hit=n.mc.level.clip(new ClipContext(eye,target,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,n.mc.player));
            // A hit counts as blocking only when it lands more than √2 blocks from the target, so
            // the marker's own block or a neighbouring one does not hide it.
            OCCLUDED.put(w.id,hit.getType()!=HitResult.Type.MISS&&hit.getLocation().distanceToSqr(target)>2); } }
    /**
     * Clamps the widget inside the screen using its unscaled size, then pushes a translate and a
     * scale; every caller must pop the matrix afterwards.
     */
    private static void begin(GuiGraphicsExtractor g,Profile.Widget w,int width,int height){ MapMath.Widget clamped=new MapMath.Widget(w.x,w.y,w.scale,w.visible).clamp(g.guiWidth(),g.guiHeight(),width,height);
        g.pose().pushMatrix(); g.pose().translate((float)clamped.x(),(float)clamped.y()); g.pose().scale((float)w.scale,(float)w.scale); }
    public static void hud(NglClient n,GuiGraphicsExtractor g){
        Profile p=n.profile;
        // The map widget is 104×110: a 96×96 map inset by 4 px at zoom 2, with a caption row at y
        // 101.
        if(p.map.visible){ begin(g,p.map,104,110); map(n,g,4,4,96,96,n.mc.player.getX(),n.mc.player.getZ(),2,p.iso,p.circle);
            // When layer() is not Integer.MAX_VALUE the caption shows the approximate height of
            // that layer; otherwise it shows which direction is up.
            g.text(n.mc.font,n.layer()!=Integer.MAX_VALUE?"Y≈"+ExplorationMath.caveHeight(n.layer()):(p.iso?"N ↗":(p.rotate?"Jugador ↑":"N ↑")),6,101,0xFFE6DABB);
            g.pose().popMatrix(); }
        if(p.info.visible){ begin(g,p.info,154,32); g.fill(0,0,154,32,0xA51B232B); LocalPlayer pl=n.mc.player; String location="";
            // A coordinates value of 0 gives XYZ and 1 gives XZ; any other value leaves the line
            // empty apart from the optional direction.
            if(p.coordinates==0) location=String.format(Locale.ROOT,"XYZ %.0f / %.0f / %.0f",pl.getX(),pl.getY(),pl.getZ());
            else if(p.coordinates==1) location=String.format(Locale.ROOT,"XZ %.0f / %.0f",pl.getX(),pl.getZ());
            if(p.direction) location+="  "+MapMath.cardinal(pl.getYRot());
            g.text(n.mc.font,n.mc.font.plainSubstrByWidth(location,148),3,3,0xFFEFEAD8);
            String place=(p.biomeIcon?"◇ ":"")+(n.regionName().isEmpty()?n.biome:n.regionName()+" · "+n.biome); g.text(n.mc.font,n.mc.font.plainSubstrByWidth(place,148),3,14,0xFFD7DFBD);
            if(p.dimension) g.text(n.mc.font,n.mc.font.plainSubstrByWidth(dimensionName(n.dim),148),3,25,0xFFC9C1AD); g.pose().popMatrix(); }
        if(p.clock.visible){ begin(g,p.clock,76,p.clockStyle<2?18:36); clock(n,g); g.pose().popMatrix(); }
        // World labels and the compass bar are drawn in screen space, outside any widget
        // transform.
        worldMarkers(n,g); CompassBar.draw(n,g);
        if(n.camera.active&&n.mc.gui.screen()==null) g.centeredText(n.mc.font,"Fotos: M → Fotos · Alt+F5: salir",g.guiWidth()/2,g.guiHeight()-46,0xFFEDDFB8);
        if(!n.error.isEmpty()) g.text(n.mc.font,n.error,6,g.guiHeight()-12,0xFFF2A09A); }

    /**
     * zoom is GUI pixels per block and cx/cz is the world point shown at the centre. Everything is
     * drawn inside a scissor set to the map rectangle, which is released at the end.
     */
    public static void map(NglClient n,GuiGraphicsExtractor g,int l,int t,int w,int h,double cx,double cz,double zoom,boolean iso,boolean circle){
        g.fill(l-2,t-2,l+w+2,t+h+2,Theme.border()); g.fill(l,t,l+w,t+h,Theme.mapBackground()); g.enableScissor(l,t,l+w,t+h);
        int layer=n.layer();
        if(iso){
            // depth is the half-width in blocks of the sampled diamond, clamped to 16..64; for a
            // 96 px map at zoom 2 it is ceil(160/4) = 40.
            RasterSurface raster=isoSurface(l,t,w,h); double scale=zoom; int depth=Math.min(64,Math.max(16,(int)Math.ceil((Math.max(w,h)+64)/(2*zoom)))); int step=1;
            // The area stamp is taken around the last drawn centre when one exists, so that it
            // covers the same area as raster.revision.
            DetailSampler sampler=new DetailSampler(n,layer); double tile=step*scale; long now=System.nanoTime(),areaStamp=n.atlas.areaRevision(Double.isNaN(raster.cx)?cx:raster.cx,Double.isNaN(raster.cx)?cz:raster.cz,depth+step,depth+step,layer);
            // dirty covers changes of zoom, layer or position. panJump covers a first draw or a
            // centre moved more than 16 GUI px on either axis. integer covers a change of whole
            // block.
            boolean dirty=raster.zoom!=zoom||raster.layer!=layer||raster.left!=l-32||raster.top!=t-32,panJump=Double.isNaN(raster.cx)||Math.max(Math.abs(cx-raster.cx),Math.abs(cz-raster.cz))*zoom>16,integer=Math.floor(cx)!=raster.cx||Math.floor(cz)!=raster.cz;
            // Large changes redraw at once, while whole-block steps and atlas updates wait until
            // 100,000,000 ns (100 ms) have passed since the last draw.
            if(dirty||panJump||((integer||raster.revision!=areaStamp)&&now-raster.drawTime>=100000000L)){
                // The raster covers the map plus a 32 px margin. base, the median height near the
                // centre, is the zero level from which columns are lifted.
                raster.clear(l-32,t-32,w+64,h+64); raster.cx=Math.floor(cx); raster.cz=Math.floor(cz); raster.zoom=zoom; raster.layer=layer; raster.drawTime=now; raster.base=mapBase(n,raster.cx,raster.cz,layer); raster.revision=n.atlas.areaRevision(raster.cx,raster.cz,depth+1,depth+1,layer);
                // walk the diagonals back to front so nearer columns overdraw farther ones
                for(int sum=-2*depth;sum<=2*depth;sum++) for(int du=-depth;du<=depth;du+=step){ int dv=sum-du; if(dv<-depth||dv>depth||Math.floorMod(dv+depth,step)!=0) continue;
                    // Data is requested for every cell in the diamond, even empty ones, so
                    // unexplored ground fills in on later redraws; empty cells draw nothing.
                    int x=(int)raster.cx+du,z=(int)raster.cz+dv,top=sampler.color(x,z,0.5,0.5); n.request(x,z,layer); if(top==0) continue;
                    // Isometric projection: each step along x moves scale px right and scale/2 px
                    // down, each step along z moves scale px left and scale/2 px down, and each
                    // block of height above base lifts by 0.65×scale. For example, du=1, dv=0 at
                    // scale 2 gives +2, +1 before lift.
                    int height=n.atlas.height(x,z,layer,raster.base); double lift=(height-raster.base)*scale*0.65,sx=l+w/2.0+(du-dv)*scale,sy=t+h/2.0+(du+dv)*scale*0.5-lift;
                    // Skips cells outside the margin. The top test allows 96×scale px below the
                    // cell, matching the largest wall drawn under it.
                    if(sx+tile<l-32||sx-tile>l+w+32||sy>t+h+32||sy+96*scale<t-32) continue;
                    // Walls are drawn only toward lower east or south neighbours, and their drop
                    // is clamped to 0..96 blocks.
                    int east=n.atlas.height(x+step,z,layer,height),south=n.atlas.height(x,z+step,layer,height); double liftEast=Math.clamp(height-east,0,96)*scale*0.65,liftSouth=Math.clamp(height-south,0,96)*scale*0.65;
                    // The south face lies on the left edge of the diamond and is shaded darker
                    // (0.68) than the east face (0.82).
                    if(liftSouth>0) polygon(raster,new double[]{sx-tile,sy,sx,sy+tile*0.5,sx,sy+tile*0.5+liftSouth,sx-tile,sy+liftSouth},shade(top,0.68));
                    if(liftEast>0) polygon(raster,new double[]{sx,sy+tile*0.5,sx+tile,sy,sx+tile,sy+liftEast,sx,sy+tile*0.5+liftEast},shade(top,0.82));
                    // The top is drawn after the walls so its diamond covers their upper edges.
                    texturedTop(raster,sx,sy,tile,sampler,x,z);
                }
            }
            // Shifts the cached image by the gap between its drawn centre and the current centre,
            // using the same projection as the cells, so panning within a block needs no redraw.
            g.pose().pushMatrix(); g.pose().translate((float)((raster.cx-cx-(raster.cz-cz))*scale),(float)((raster.cx-cx+(raster.cz-cz))*scale*0.5)); raster.show(g); g.pose().popMatrix();
        var pl=n.mc.player; double relX=pl.getX()-cx,relZ=pl.getZ()-cz;
        // Places the player arrow with the same projection, lifted by the height of its column
        // above base.
        g.pose().pushMatrix(); g.pose().translate(l+w/2+(float)((relX-relZ)*scale),t+h/2+(float)((relX+relZ)*scale*0.5-(n.atlas.height((int)Math.floor(pl.getX()),(int)Math.floor(pl.getZ()),layer,raster.base)-raster.base)*scale*0.65));
        // Adds 225° rather than the flat map's 180°; the extra 45° matches the turned axes of the
        // isometric view.
        g.pose().rotate((float)Math.toRadians(pl.getYRot()+225)); arrow(g,0,0); g.pose().popMatrix();
    } else {
        // In rotate mode the map turns by the player's yaw + 180° so that the facing direction
        // points up.
        double rotation=n.profile.rotate?Math.toRadians(n.mc.player.getYRot()+180):0,cosine=Math.cos(rotation),sine=Math.sin(rotation);
        // iw/ih is the GUI extent to render. A rotating map uses the diagonal of the map as a
        // square side so that corners stay covered: 96×96 gives ceil(135.8)+64 = 200.
        int rasterSlot=(w==96&&h==96)?2:3; RasterSurface raster=RASTERS[rasterSlot]; int margin=32; int iw=n.profile.rotate?(int)Math.ceil(Math.hypot(w,h))+margin*2:w+margin*2,ih=n.profile.rotate?iw:h+margin*2;
        // The texture is double resolution, capped at 1024. A pending build is cancelled before
        // its surface is replaced.
        int rw=Math.min(1024,iw*2),rh=Math.min(1024,ih*2); if(raster==null||raster.width!=rw||raster.height!=rh){ if(raster!=null) raster.cancelBuild(); RASTERS[rasterSlot]=raster=new RasterSurface(rasterSlot,rw,rh); }
        // Region outlines are drawn into the texture only for square maps wider than 120 px.
        long now=System.nanoTime(),region=regionHash(n); boolean drawRegions=w>120&&!circle;
        // moved triggers once the centre drifts more than half the margin (16 GUI px); resized
        // covers any change that makes the cached pixels wrong.
        boolean moved=Double.isNaN(raster.cx)||Math.abs(cx-raster.cx)*zoom>margin/2.0||Math.abs(cz-raster.cz)*zoom>margin/2.0,resized=raster.zoom!=zoom||raster.layer!=layer||raster.drawWidth!=iw||raster.drawHeight!=ih||raster.regionHash!=region||raster.regionDrawn!=drawRegions;
        // Revision of the area the current texture covers, with half-extents in blocks of
        // iw/(2×zoom) and ih/(2×zoom).
        long rasterReady=n.atlas.areaRevision(Double.isNaN(raster.cx)?cx:raster.cx,Double.isNaN(raster.cx)?cz:raster.cz,iw/(2.0*zoom),ih/(2.0*zoom),layer);
        // A pending build survives small pans and is dropped only when its settings differ or the
        // centre has moved more than half its extent.
        if(raster.build!=null){var b=raster.build; if(b.zoom!=zoom||b.layer!=layer||b.w!=iw||b.h!=ih||b.regions!=region||b.drawRegions!=drawRegions||Math.abs(b.cx-cx)*zoom>iw/2.0||Math.abs(b.cz-cz)*zoom>ih/2.0) raster.cancelBuild();}
        // A new build starts only when none is pending, so at most one build runs per slot.
        if(raster.build==null&&(moved||resized||(raster.revision!=rasterReady&&now-raster.drawTime>=100000000L))){
            long build=n.atlas.areaRevision(cx,cz,iw/(2.0*zoom),ih/(2.0*zoom),layer); raster.build=new RasterSurface.MapBuild(rw,rh,cx,cz,zoom,layer,iw,ih,build,region,drawRegions); raster.drawTime=now;
            // Requests one point every 16 blocks, which means about one request per chunk column
            // across the area.
            for(int iz=(int)Math.floor(cz-ih/(2.0*zoom));iz<=cz+ih/(2.0*zoom);iz+=16) for(int ix=(int)Math.floor(cx-iw/(2.0*zoom));ix<=cx+iw/(2.0*zoom);ix+=16) n.request(ix,iz,layer);
        }
        // Fills rows until about 2 ms pass, always at least one row. Pixel px maps to world x as
        // b.cx + ((px+0.5)×w/rw − w/2)/zoom; with rw 400, w 200 and zoom 2, px 0 lands at −49.875.
        // Below zoom 1 a colour is averaged over four samples 0.25/zoom away, counting only
        // non-empty ones. After the last row the image becomes the texture, the build settings
        // become the surface state, and regions are painted into the pixels.
        if(raster.build!=null){ var b=raster.build; DetailSampler sampler=new DetailSampler(n,b.layer); long deadline=System.nanoTime()+2_000_000; do{ int py=b.row; for(int px=0;px<rw;px++){ double wx=b.cx+((px+0.5)*b.w/rw-b.w/2.0)/b.zoom,wz=b.cz+((py+0.5)*b.h/rh-b.h/2.0)/b.zoom; int bx=(int)Math.floor(wx),bz=(int)Math.floor(wz); int color=sampler.color(bx,bz,wx-bx,wz-bz); if(zoom<1&&color!=0){ long sr=0,sg=0,sb=0; int samples=0; double spread=0.25/zoom; for(int dz=-1;dz<=1;dz+=2) for(int dx=-1;dx<=1;dx+=2){ double sx=wx+dx*spread,sz=wz+dz*spread; int ix=(int)Math.floor(sx),iz=(int)Math.floor(sz); int s=sampler.color(ix,iz,sx-ix,sz-iz); if(s!=0){sr+=(s>>16)&255;sg+=(s>>8)&255;sb+=s&255;samples++;}} if(samples>0) color=0xff000000|((int)(sr/samples)<<16)|((int)(sg/samples)<<8)|(int)(sb/samples);} b.image.setPixel(px,py,color);} b.row++; } while(b.row<rh&&System.nanoTime()<deadline); if(b.row==rh){ raster.texture.setPixels(b.image); raster.build=null; raster.left=0;raster.top=0;raster.drawWidth=b.w;raster.drawHeight=b.h;raster.cx=b.cx;raster.cz=b.cz;raster.zoom=b.zoom;raster.layer=b.layer;raster.revision=b.revision;raster.regionHash=b.regions;raster.regionDrawn=b.drawRegions;raster.dirty=true; if(b.drawRegions) regions(n,g,raster,b.cx,b.cz,b.zoom,1,0); } }
        // The texture is shown only if it matches the current zoom and layer; it rotates about the
        // map centre and is offset by the centre's drift.
        if(!Double.isNaN(raster.cx)&&raster.zoom==zoom&&raster.layer==layer){ g.pose().pushMatrix(); g.pose().translate(l+w/2.0f,t+h/2.0f); g.pose().rotate((float)-rotation); g.pose().translate((float)((raster.cx-cx)*zoom-raster.drawWidth/2.0),(float)((raster.cz-cz)*zoom-raster.drawHeight/2.0)); raster.show(g); g.pose().popMatrix(); }
        // The mask is drawn after the texture so that it covers the corners outside the circle.
        if(circle) circleMask(g,l,t,w,h);
        if(drawRegions) regionLabels(n,g,l,t,w,h,cx,cz,zoom,cosine,sine);
        LinkedHashMap<Long,Group> groups=new LinkedHashMap<>();
        // Markers are binned into a grid of groupRadius GUI px. The first marker in a cell sets
        // the group's position and icon, and later ones add their counts. The key packs gx into
        // the high 32 bits and gy into the low 32 bits.
        for(Profile.Waypoint marker:n.markers()){ double dx=marker.x-cx,dz=marker.z-cz; int x=(int)((dx*cosine+dz*sine)*zoom)+l+w/2,y=(int)((-dx*sine+dz*cosine)*zoom)+t+h/2; if(x<l||y<t||x>l+w||y>t+h||(circle&&Math.hypot(x-l-w/2.0,y-t-h/2.0)>Math.min(w,h)/2.0)) continue; int cell=(int)n.profile.groupRadius; int gx=(x-l)/cell,gy=(y-t)/cell; long key=((long)gx<<32)|(gy&0xffffffffL); Group group=groups.get(key); if(group==null) groups.put(key,new Group(x,y,marker,0)); else group.count+=marker.count; }
        // Counts of 100 or more shrink the label to 0.65 so it fits.
        for(Group group:groups.values()){ g.pose().pushMatrix(); g.pose().translate((float)group.x,(float)group.y); float scale=group.count>=100?0.65f:1f; g.pose().scale(scale,scale); g.text(n.mc.font,group.first.icon+(group.count>1?" "+group.count:""),-3,-4,group.first.color); g.pose().popMatrix(); }
        // On a cave layer only mobs within 6 blocks of the layer height appear. Icons snap to a
        // grid of mobSize+2 px with one per cell, and the snapped position is checked again
        // against the edges and circle.
        if(n.profile.mobs){HashSet<Long> seen=new HashSet<>(); for(NglClient.MobIcon mob:n.icons()){ double dx=mob.x()-cx,dz=mob.z()-cz; int x=(int)((dx*cosine+dz*sine)*zoom)+l+w/2,y=(int)((-dx*sine+dz*cosine)*zoom)+t+h/2; if(n.layer()!=Integer.MAX_VALUE&&Math.abs(mob.y()-ExplorationMath.caveHeight(n.layer()))>6) continue; int mobSize=n.profile.mobFaces?n.profile.mobFaceSize:3,m=mobSize/2+1; if(x<l+m||y<t+m||x>=l+w-m||y>=t+h-m||(circle&&Math.hypot(x-l-w/2.0,y-t-h/2.0)>Math.min(w,h)/2.0-m)) continue; int cell=mobSize+2,gx=(x-l)/cell,gy=(y-t)/cell; long key=((long)gx<<32)|(gy&0xffffffffL); if(!seen.add(key)) continue; x=l+gx*cell+cell/2; y=t+gy*cell+cell/2; if(x>=l+w-m||y>=t+h-m||(circle&&Math.hypot(x-l-w/2.0,y-t-h/2.0)>Math.min(w,h)/2.0-m)) continue; if(n.profile.mobFaces){ g.fill(x-mobSize/2-1,y-mobSize/2-1,x+mobSize/2+1,y+mobSize/2+1,0x66101820); MobFaces.draw(g,mob.face(),x-mobSize/2,y-mobSize/2,mobSize,mob.color()); }else{ g.fill(x-2,y-2,x+2,y+2,0xCC101820); g.fill(x-1,y-1,x+1,y+1,mob.color()); } }}
        float playerX=(float)(n.mc.player.getX()-cx),playerZ=(float)(n.mc.player.getZ()-cz);
        // Subtracting the map rotation keeps the arrow pointing up in rotate mode and along the
        // player's yaw otherwise.
        float x=(float)((playerX*cosine+playerZ*sine)*zoom)+l+w/2f,y=(float)((-playerX*sine+playerZ*cosine)*zoom)+t+h/2f; g.pose().pushMatrix(); g.pose().translate(x,y); g.pose().rotate((float)(Math.toRadians(n.mc.player.getYRot()+180)-rotation)); arrow(g,0,0); g.pose().popMatrix();
        }
        g.disableScissor();
    }

    /**
     * Order-sensitive 31-multiplier hash of the visible regions in this dimension plus the
     * preview; any change in it makes the flat map rebuild.
     */
    private static long regionHash(NglClient n){ long h=1; Profile.Region preview=n.regionPreview; for(Profile.Region r:n.profile.regions) if(r.visible&&r.dimension.equals(n.dim)){ h=31*h+Double.doubleToLongBits(r.ax); h=31*h+Double.doubleToLongBits(r.az); h=31*h+Double.doubleToLongBits(r.bx); h=31*h+Double.doubleToLongBits(r.bz); h=31*h+r.color; } if(preview!=null){ h=31*h+Double.doubleToLongBits(preview.ax); h=31*h+Double.doubleToLongBits(preview.az); h=31*h+Double.doubleToLongBits(preview.bx); h=31*h+Double.doubleToLongBits(preview.bz); h=31*h+preview.color; } return h; }
    /**
     * The mask texture is painted only when its size changes: map-background colour outside the
     * inscribed circle, transparent inside. Its position is updated on every call, and nextStratum
     * puts it above the map.
     */
    private static void circleMask(GuiGraphicsExtractor g,int l,int t,int w,int h){ int rw=w*2, rh=h*2; RasterSurface mask=RASTERS[4]; if(mask==null||mask.width!=rw||mask.height!=rh){ RASTERS[4]=mask=new RasterSurface(4,rw,rh); mask.clear(l,t,w,h); for(int y=0;y<rh;y++) for(int x=0;x<rw;x++) if(Math.hypot((x+0.5)/2.0-w/2.0,(y+0.5)/2.0-h/2.0)>Math.min(w,h)/2.0) mask.texture.getPixels().setPixel(x,y,Theme.mapBackground()); } mask.left=l;mask.top=t; g.nextStratum(); mask.show(g); }
    /**
     * Returns the four bound corners as x,y pairs, rotated and scaled into GUI coordinates around
     * the raster's centre.
     */
    private static double[] regionPoints(Profile.Region region,RasterSurface raster,double cx,double cz,double zoom,double cosine,double sine){ ExplorationMath.Bounds b=region.bounds(); double[] p={b.minX(),b.minZ(),b.maxX(),b.minZ(),b.maxX(),b.maxZ(),b.minX(),b.maxZ()}; for(int i=0;i<8;i+=2){ double dx=p[i]-cx,dz=p[i+1]-cz; p[i]=raster.left+raster.drawWidth/2.0+(dx*cosine+dz*sine)*zoom; p[i+1]=raster.top+raster.drawHeight/2.0+(-dx*sine+dz*cosine)*zoom; } return p; }
    /**
     * The preview comes first, and at most 64 regions that overlap the raster are drawn. Faint
     * fills (alpha 0x14) use up a budget of half the texture's pixels, though the preview is
     * always filled, while outlines are always stroked. The points are cloned because polygon
     * changes them in place.
     */
    private static void regions(NglClient n,GuiGraphicsExtractor g,RasterSurface raster,double cx,double cz,double zoom,double cosine,double sine){ int drawn=0,fillBudget=raster.width*raster.height/2; ArrayList<Profile.Region> items=new ArrayList<>(); if(n.regionPreview!=null) items.add(n.regionPreview); for(Profile.Region region:n.profile.regions) if(region.visible&&region.dimension.equals(n.dim)) items.add(region); for(Profile.Region region:items){ if(drawn>=64) break; double[] p=regionPoints(region,raster,cx,cz,zoom,cosine,sine); double minX=Double.POSITIVE_INFINITY,maxX=Double.NEGATIVE_INFINITY,minY=Double.POSITIVE_INFINITY,maxY=Double.NEGATIVE_INFINITY; for(int i=0;i<8;i+=2){minX=Math.min(minX,p[i]);maxX=Math.max(maxX,p[i]);minY=Math.min(minY,p[i+1]);maxY=Math.max(maxY,p[i+1]);} if(maxX<raster.left||minX>raster.left+raster.drawWidth||maxY<raster.top||minY>raster.top+raster.drawHeight) continue; drawn++; int area=(int)(Math.max(0,Math.min(maxX,raster.left+raster.drawWidth)-Math.max(minX,raster.left))*Math.max(0,Math.min(maxY,raster.top+raster.drawHeight)-Math.max(minY,raster.top))*raster.width/raster.drawWidth*raster.height/raster.drawHeight); if(area<=fillBudget||region==n.regionPreview){ polygon(raster,p.clone(),(region.color&0xffffff)|0x14000000); fillBudget-=area; } for(int i=0;i<8;i+=2){int j=(i+2)%8; stroke(raster,p[i],p[i+1],p[j],p[j+1],region.color);} } }
    /**
     * At most 16 labels, placed at the centre of each region's bounds; labels within 20 px of the
     * side edges or 8 px of the top and bottom are skipped, and names are trimmed to 90 px.
     */
    private static void regionLabels(NglClient n,GuiGraphicsExtractor g,int l,int t,int w,int h,double cx,double cz,double zoom,double cosine,double sine){ int labels=0; for(Profile.Region region:n.profile.regions){ if(labels>=16) break; if(!region.visible||!region.dimension.equals(n.dim)) continue; var b=region.bounds(); double dx=(b.minX()+b.maxX())/2.0-cx,dz=(b.minZ()+b.maxZ())/2.0-cz; int x=l+w/2+(int)((dx*cosine+dz*sine)*zoom),y=t+h/2+(int)((-dx*sine+dz*cosine)*zoom); if(x<l+20||x>=l+w-20||y<t+8||y>=t+h-8) continue; g.centeredText(n.mc.font,n.mc.font.plainSubstrByWidth(region.name,90),x,y,region.color); labels++; } }
    /**
     * Converts GUI coordinates to texture pixels, then clips with Cohen–Sutherland outcodes (1
     * left, 2 right, 4 top, 8 bottom) for up to 8 passes and steps pixel by pixel. A line wholly
     * outside on one side draws nothing.
     */
    private static int clipCode(double x,double y,int w,int h){return(x<0?1:x>w-1?2:0)|(y<0?4:y>h-1?8:0);} private static void stroke(RasterSurface r,double x0,double y0,double x1,double y1,int c){x0=(x0-r.left)*r.width/r.drawWidth;x1=(x1-r.left)*r.width/r.drawWidth;y0=(y0-r.top)*r.height/r.drawHeight;y1=(y1-r.top)*r.height/r.drawHeight;for(int pass=0;pass<8;pass++){int a=clipCode(x0,y0,r.width,r.height),b=clipCode(x1,y1,r.width,r.height);if((a|b)==0){int n=(int)Math.ceil(Math.max(Math.abs(x1-x0),Math.abs(y1-y0)));for(int i=0;i<=n;i++){double t=n==0?0:i/(double)n;int px=Math.clamp((int)Math.round(x0+(x1-x0)*t),0,r.width-1),py=Math.clamp((int)Math.round(y0+(y1-y0)*t),0,r.height-1);r.texture.getPixels().setPixel(px,py,c);}return;}if((a&b)!=0)return;int out=a!=0?a:b;double x,y;if((out&8)!=0){y=r.height-1;x=x0+(x1-x0)*(y-y0)/(y1-y0);}else if((out&4)!=0){y=0;x=x0+(x1-x0)*(y-y0)/(y1-y0);}else if((out&2)!=0){x=r.width-1;y=y0+(y1-y0)*(x-x0)/(x1-x0);}else{x=0;y=y0+(y1-y0)*(x-x0)/(x1-x0);} if(out==a){x0=x;y0=y;}else{x1=x;y1=y;}} }

    /**
     * Caches the last chunk tile and the last block's lighting, so neighbouring samples avoid
     * repeated atlas lookups; one sampler is made per redraw or per build step.
     */
    private static final class DetailSampler { final NglClient n; final int layer; int chunkX=Integer.MIN_VALUE,chunkZ=Integer.MIN_VALUE,blockX=Integer.MIN_VALUE,blockZ=Integer.MIN_VALUE; Atlas.Tile tile; double light=1;
        DetailSampler(NglClient n,int layer){this.n=n;this.layer=layer;}
        /**
         * Each block has a 4×4 detail grid indexed by the quarter of u and v, falling back to the
         * block colour when the detail is 0. Light rises with the height of the west (weight
         * 0.025) and north (weight 0.035) neighbours, each clamped to ±3 and the total to
         * 0.82..1.14; west +3 and north +2 give 1.145, which becomes 1.14. On layers, cells with a
         * ceiling within one block are darkened to 0.58, and the centres of walked cells are
         * blended one third toward a fixed tint.
         */
        int color(int x,int z,double u,double v){int cx=Math.floorDiv(x,16),cz=Math.floorDiv(z,16);if(cx!=chunkX||cz!=chunkZ){chunkX=cx;chunkZ=cz;tile=n.atlas.tile(x,z,layer);}if(tile==null)return 0;int index=Math.floorMod(z,16)*16+Math.floorMod(x,16);if(!tile.seen.get(index)||tile.color[index]==0)return 0;int c=tile.detail[index*16+Math.clamp((int)(v*4),0,3)*4+Math.clamp((int)(u*4),0,3)];if(c==0)c=tile.color[index];if(x!=blockX||z!=blockZ){blockX=x;blockZ=z;int h=tile.height[index];light=Math.clamp(1+Math.clamp(n.atlas.height(x-1,z,layer,h)-h,-3,3)*0.025+Math.clamp(n.atlas.height(x,z-1,layer,h)-h,-3,3)*0.035,0.82,1.14);}if(layer!=Integer.MAX_VALUE&&tile.ceilingColor[index]!=0&&tile.ceilingHeight[index]<=tile.height[index]+1)c=NglRender.shade(c,0.58);if(layer!=Integer.MAX_VALUE&&tile.walked.get(index)&&u>0.2&&u<0.8&&v>0.2&&v<0.8)c=0xff000000|((((c>>16)&255)*2+222)/3<<16)|((((c>>8)&255)*2+181)/3<<8)|(((c&255)*2+96)/3);return Theme.terrain(shade(c,light));}}
    /**
     * Any other dimension id is shown as it is.
     */
    private static String dimensionName(String id){return switch(id){case"minecraft:overworld"->"Overworld";case"minecraft:the_nether"->"Nether";case"minecraft:the_end"->"The End";default->id;};}
    /**
     * Samples a 9×9 grid every 4 blocks within ±16 and returns the median of the known heights. If
     * none are known it uses the player's Y on the surface or the layer's cave height.
     */
    private static int mapBase(NglClient n,double cx,double cz,int layer){int[] heights=new int[81];int count=0;for(int iz=-16;iz<=16;iz+=4)for(int ix=-16;ix<=16;ix+=4){int x=(int)Math.floor(cx)+ix,z=(int)Math.floor(cz)+iz;if(n.atlas.color(x,z,layer)!=0)heights[count++]=n.atlas.height(x,z,layer,0);}if(count==0)return layer==Integer.MAX_VALUE?(int)n.mc.player.getY():ExplorationMath.caveHeight(layer);Arrays.sort(heights,0,count);return heights[count/2];}
    /**
     * Scans the diamond's bounding box in texture pixels and maps each pixel back to u (along x)
     * and v (along z). u=v=0 is the top vertex and u=1, v=0 the right one; pixels outside 0..1 are
     * left untouched.
     */
    private static void texturedTop(RasterSurface raster,double centerX,double centerY,double half,DetailSampler sampler,int cellX,int cellZ){double sx=(double)raster.width/raster.drawWidth,sy=(double)raster.height/raster.drawHeight;int minX=Math.max(0,(int)Math.floor((centerX-half-raster.left)*sx)),maxX=Math.min(raster.width,(int)Math.ceil((centerX+half-raster.left)*sx)),minY=Math.max(0,(int)Math.floor((centerY-half*0.5-raster.top)*sy)),maxY=Math.min(raster.height,(int)Math.ceil((centerY+half*0.5-raster.top)*sy));NativeImage image=raster.texture.getPixels();for(int py=minY;py<maxY;py++)for(int px=minX;px<maxX;px++){double guiX=raster.left+(px+0.5)/sx-centerX,guiY=raster.top+(py+0.5)/sy-centerY,u=(guiX+2*guiY)/(2*half)+0.5,v=(-guiX+2*guiY)/(2*half)+0.5;if(u>=0&&u<1&&v>=0&&v<1)image.setPixel(px,py,sampler.color(cellX,cellZ,u,v));}}

    /**
     * Fills each scanline between its leftmost and rightmost edge crossings, which suits the
     * convex quads used here. Alpha 255 overwrites; anything else blends with the existing pixel
     * and writes the result fully opaque.
     */
    private static void polygon(RasterSurface raster,double[] p,int argb){for(int i=0;i<p.length;i+=2){p[i]=(p[i]-raster.left)*raster.width/raster.drawWidth;p[i+1]=(p[i+1]-raster.top)*raster.height/raster.drawHeight;}double minY=Double.POSITIVE_INFINITY,maxY=Double.NEGATIVE_INFINITY;for(int i=1;i<p.length;i+=2){minY=Math.min(minY,p[i]);maxY=Math.max(maxY,p[i]);}int y0=Math.max(0,(int)Math.floor(minY)),y1=Math.min(raster.height,(int)Math.ceil(maxY));var image=raster.texture.getPixels();for(int y=y0;y<y1;y++){double min=Double.POSITIVE_INFINITY,max=Double.NEGATIVE_INFINITY,scan=y+0.5;for(int i=0;i<p.length;i+=2){int j=(i+2)%p.length;double ay=p[i+1],by=p[j+1];if(ay<=scan&&by>scan||by<=scan&&ay>scan){double x=p[i]+(scan-ay)*(p[j]-p[i])/(by-ay);min=Math.min(min,x);max=Math.max(max,x);}}if(min>max)continue;for(int x=Math.max(0,(int)Math.floor(min));x<Math.min(raster.width,(int)Math.ceil(max));x++){if(argb>>>24==255)image.setPixel(x,y,argb);else{int old=image.getPixel(x,y),alpha=argb>>>24,inv=255-alpha;image.setPixel(x,y,0xff000000|(((((argb>>16)&255)*alpha+((old>>16)&255)*inv)/255)<<16)|(((((argb>>8)&255)*alpha+((old>>8)&255)*inv)/255)<<8)|((((argb&255)*alpha+(old&255)*inv)/255)));}}}}
    /**
     * Pixel arrow with its tip at y−4, so a rotation of 0 points toward the top of the screen.
     */
    private static void arrow(GuiGraphicsExtractor g,int x,int y){g.fill(x,y-4,x+1,y-3,0xFF332C1E);g.fill(x-1,y-3,x+2,y-2,0xFFFFF2CB);g.fill(x-2,y-2,x+3,y,0xFFFFF2CB);g.fill(x-3,y,x+4,y+2,0xFFFFF2CB);g.fill(x,y,x+1,y+4,0xFF332C1E);}
    /**
     * Scales the red, green and blue channels by f, capped at 255, and keeps alpha.
     */
    private static int shade(int c,double f){return(c&0xff000000)|(Math.min(255,(int)(((c>>16)&255)*f))<<16)|(Math.min(255,(int)(((c>>8)&255)*f))<<8)|Math.min(255,(int)((c&255)*f));}
    private static void clock(NglClient n,GuiGraphicsExtractor g){
        // official is true only in dimensions with a normal day clock, sky light and no fixed
        // time.
        boolean defaultClock=n.mc.level.dimensionType().defaultClock().isPresent()&&!n.mc.level.dimensionType().hasFixedTime()&&n.mc.level.dimensionType().hasSkyLight();long time=n.mc.level.getDefaultClockTime();boolean official=defaultClock;
        // timeless 2 hides the clock. 0 borrows the stored overworld time and hides it when none
        // is stored. Any other value shows a made-up time swinging ±12000 on a sine wave.
        if(!defaultClock){if(n.profile.timeless==2)return;if(n.profile.timeless==0){if(n.overworldTime.isEmpty())return;time=n.overworldTime.getAsLong();official=true;}else time=(long)(Math.sin(System.nanoTime()/200_000_000.0)*12000);}
        String text=MapMath.clock24(time); g.fill(0,0,76,n.profile.clockStyle<2?18:36,0xA51B232B);
        // Style 1 turns "HH:..." into 12-hour form, so "13:05" becomes "01:05 PM". Dial styles map
        // tick 0 to 06:00 by adding 360 minutes, and the hour hand turns once per 720 minutes from
        // the top. Style 3 shows the clock item instead of hands.
        if(n.profile.clockStyle<2){ if(n.profile.clockStyle==1){int h=Integer.parseInt(text.substring(0,2));text=String.format(Locale.ROOT,"%02d%s %s",h%12==0?12:h%12,text.substring(2),h<12?"AM":"PM");} g.text(n.mc.font,text+(official?"":" ~"),4,5,0xFFEDDFB8); } else { int x=18,y=18; g.outline(3,3,30,30,0xFFD9C79A); double minutes=(Math.floorMod(time,24000)*1440.0/24000+360)%1440,hour=minutes/720*Math.PI*2-Math.PI/2; if(n.profile.clockStyle==3) g.item(new ItemStack(Items.CLOCK),10,10); else { line(g,x,y,x+(int)(Math.cos(hour)*11),y+(int)(Math.sin(hour)*11),0xFFEDDFB8); double m=minutes%60/60*Math.PI*2-Math.PI/2; line(g,x,y,x+(int)(Math.cos(m)*13),y+(int)(Math.sin(m)*13),0xFFB7C8A8);} g.text(n.mc.font,text,39,13,0xFFEDDFB8); }
    }
    /**
     * Steps along the longer axis, filling 1×1 cells with integer interpolation; a zero-length
     * line draws nothing.
     */
    static void line(GuiGraphicsExtractor g,int x,int y,int tx,int ty,int color){int n=Math.max(Math.abs(tx-x),Math.abs(ty-y));if(n==0)return;for(int i=0;i<=n;i++){int px=x+(tx-x)*i/n,py=y+(ty-y)*i/n;g.fill(px,py,px+1,py+1,color);} }
    /**
     * Starts with the first marker's count, and is hidden only when that marker's occlusion is
     * known or missing as true.
     */
    private static final class Group { double x,y; int count; Profile.Waypoint first; double distance; boolean hidden; Group(double x,double y,Profile.Waypoint w,double d){this.x=x;this.y=y;first=w;distance=d;count=w.count;hidden=OCCLUDED.getOrDefault(w.id,true);} }
    private static void worldMarkers(NglClient n,GuiGraphicsExtractor g){
        // Markers are projected relative to the eye with the camera's combined rotation and
        // projection matrix.
        Camera camera=n.mc.gameRenderer.mainCamera();if(!camera.isInitialized())return;Matrix4f matrix=camera.getViewRotationProjectionMatrix(new Matrix4f());Vec3 eye=camera.position();ArrayList<Group> groups=new ArrayList<>();HashMap<String,String> nextGroup=new HashMap<>();int budget=Integer.MAX_VALUE;
        // Skips the navigation target and anything behind the camera or off screen. A marker joins
        // the first group within groupRadius, widened by 6 px for the group it was in last frame,
        // and a group stays hidden only if every member is hidden.
        for(Profile.Waypoint w:n.markers(true)){if(w.id.equals(n.profile.navigationTarget))continue;if(budget--<=0)break;if(camera.forwardVector().dot((float)(w.x-eye.x),(float)(w.y+1-eye.y),(float)(w.z-eye.z))<=0)continue;Vector4f p=new Vector4f((float)(w.x-eye.x),(float)(w.y+1-eye.y),(float)(w.z-eye.z),1).mul(matrix);if(p.w<=0)continue;double x=(p.x/p.w+1)*g.guiWidth()/2,y=(1-p.y/p.w)*g.guiHeight()/2;if(x<0||y<0||x>g.guiWidth()||y>g.guiHeight())continue;double distance=Math.sqrt(n.mc.player.distanceToSqr(w.x,w.y,w.z));Group target=null;for(Group candidate:groups){double radius=n.profile.groupRadius+(candidate.first.id.equals(PREVIOUS_GROUP.get(w.id))?6:0);if(Math.hypot(x-candidate.x,y-candidate.y)<radius){target=candidate;break;}}if(target==null){target=new Group(x,y,w,distance);groups.add(target);}else{target.count+=w.count;target.hidden&=OCCLUDED.getOrDefault(w.id,true);}nextGroup.put(w.id,target.first.id);}
        // Hidden groups are drawn at alpha 0x55. Single markers add their name below mediumLod,
        // and any group adds its distance in metres below nearLod.
        PREVIOUS_GROUP.clear();PREVIOUS_GROUP.putAll(nextGroup);for(Group group:groups){int alpha=group.hidden?0x55000000:0xff000000,color=(group.first.color&0xffffff)|alpha,x=(int)group.x,y=(int)group.y;String label=group.first.icon;if(group.count>1)label+=" "+group.count;else if(group.distance<n.profile.mediumLod)label+=" "+group.first.name;if(group.distance<n.profile.nearLod)label+=String.format(Locale.ROOT," %.0fm",group.distance);g.centeredText(n.mc.font,label,x,y,color);}
    }
}
