/*
 * Per-world settings model that Gson stores as pretty-printed JSON: theme colours, HUD widget
 * placement, map and mob display options, photo framing, custom rectangular regions and waypoints.
 * load returns defaults when no file exists, and rejects any schema other than 1 and any null
 * collection. It then calls validate, which clamps numeric fields into range or replaces
 * non-finite values with defaults. atomicWrite stores text through a temporary sibling file that
 * is then moved over the target.
 */
package ngl.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ngl.core.ExplorationMath;

public final class Profile {
	/**
	 * Shared Gson instance; RegionScreen also uses it to deep-copy a Region through a JSON round
	 * trip.
	 */
	static final Gson JSON=new GsonBuilder().setPrettyPrinting().create();
	public int schema=1;
	/**
	 * Theme colours are ARGB ints; validate forces each alpha byte to 0xFF, so a stored colour can
	 * never be transparent.
	 */
	public int visualStyle=0,themePanel=0xFF22201A,themeButton=0xFF56636A,themeBorder=0xFF90B3AC,themeText=0xFFEDDFB8;
	public double themeButtonSize=1;
	public boolean themeWarmMap=false;
	public Set<String> hiddenSharedWaypoints=new HashSet<>();
	public void resetTheme(){themePanel=0xFF22201A;themeButton=0xFF56636A;themeBorder=0xFF90B3AC;themeText=0xFFEDDFB8;themeButtonSize=1;themeWarmMap=false;}
	public Widget compassHud=new Widget(-1,0,1,true);
	public boolean compass=true;
	public int mapMode=0,caveOffset=0;
	public String navigationTarget="";
	public List<Region> regions=new ArrayList<>();
	public boolean photoCustom=false,photoCollision=true;
	// Default pitch is the isometric angle
	public double photoSpan=36,photoYaw=225,photoPitch=35.2643897,photoPanX=0,photoPanY=0,photoPanZ=0;

	/**
	 * Rectangular area given by two corner points (ax,az) and (bx,bz) in one dimension. Each
	 * instance gets a random UUID id, which the save path uses to find existing copies.
	 */
	public static class Region {
		public String id=UUID.randomUUID().toString(),name="",dimension="minecraft:overworld";
		public double ax,az,bx,bz;public int color=0xFF73BDAD;public boolean visible=true;
		/**
		 * validate calls this and treats any RuntimeException from the rectangle computation as an
		 * invalid region.
		 */
		public ExplorationMath.Bounds bounds(){return ExplorationMath.rectangle(ax,az,bx,bz,false);}
	}
	public int hudLayout=2;
	/**
	 * validate resets non-finite x or y to 8 and clamps scale to 0.5..3, using 1 when scale is not
	 * finite; visible is left as stored.
	 */
	public static class Widget {public double x,y,scale;public boolean visible;public Widget(double x,double y,double s,boolean v){this.x=x;this.y=y;scale=s;visible=v;}void validate(){if(!Double.isFinite(x))x=8;if(!Double.isFinite(y))y=8;scale=Double.isFinite(scale)?Math.clamp(scale,.5,3):1;}}
	public Widget map=new Widget(6,6,.75,true),info=new Widget(6,90,.75,true),clock=new Widget(6,116,.75,true);
	public boolean circle=false,rotate=false,iso=false,mobs=true,biomeIcon=true,hostileMobs=true,passiveMobs=true,playerMobs=true,babyMobs=true,direction=true,dimension=true,showIsoWarning=true,smoothCamera=false,cameraRequireAlt=true,mobFaces=true;
	public int mobFaceSize=8,chunks=3,coordinates=0,clockStyle=0,timeless=2,cameraMode=0; public double nearLod=64,mediumLod=256,groupRadius=24;
	public List<Waypoint> waypoints=new ArrayList<>(); public Set<String> hiddenDeaths=new HashSet<>(),deletedDeaths=new HashSet<>();
	/**
	 * Each new waypoint gets a random UUID id and the default name, icon, colour and count of 1.
	 * The second constructor sets only name, position and dimension.
	 */
	public static class Waypoint{public String id=UUID.randomUUID().toString(),name="Waypoint",dimension="minecraft:overworld",icon="◆";public int count=1;public double x,y,z;public int color=0xFFF4CF67;public boolean visible=true;public Waypoint(){}public Waypoint(String name,double x,double y,double z,String dimension){this.name=name;this.x=x;this.y=y;this.z=z;this.dimension=dimension;}}
	// Profiles still using the older default HUD layout are moved to the compact layout
	static Profile load(Path f)throws IOException{if(!Files.exists(f))return new Profile();try(BufferedReader r=Files.newBufferedReader(f)){Profile p=JSON.fromJson(r,Profile.class);if(p==null||p.schema!=1)throw new IOException("Unsupported profile schema");p.validate();if(p.map.x==8&&p.map.y==8&&p.map.scale==1&&p.info.x==8&&p.info.y==140&&p.info.scale==1&&p.clock.x==8&&p.clock.y==178&&p.clock.scale==1)p.compactHud();return p;}catch(RuntimeException e){throw new IOException("Invalid profile; original preserved",e);}}
	/**
	 * Positions and scales reset to the compact defaults while each widget's visibility is carried
	 * over. A null compassHud counts as visible, and hudLayout is set to 2.
	 */
	public void compactHud(){map=new Widget(6,6,.75,map.visible);info=new Widget(6,90,.75,info.visible);clock=new Widget(6,116,.75,clock.visible);compassHud=new Widget(-1,0,1,compassHud==null||compassHud.visible);hudLayout=2;}
	/**
	 * Null collections or strings throw, so a corrupt file is rejected rather than half-loaded;
	 * numbers are only clamped. nearLod is clamped first because it is mediumLod's lower bound:
	 * near 100 with medium 50 becomes medium 100. Any chunks value other than 5 becomes 3. Yaw is
	 * wrapped rather than clamped, and a missing compassHud is recreated instead of failing.
	 */
	void validate()throws IOException{visualStyle=Math.clamp(visualStyle,0,2);themeButtonSize=finite(themeButtonSize,.8,1.1,1);themePanel|=0xFF000000;themeButton|=0xFF000000;themeBorder|=0xFF000000;themeText|=0xFF000000;if(map==null||info==null||clock==null||waypoints==null||hiddenDeaths==null||deletedDeaths==null)throw new IOException("Missing profile fields");if(regions==null||navigationTarget==null||hiddenSharedWaypoints==null)throw new IOException("Missing exploration fields");mapMode=Math.clamp(mapMode,0,2);caveOffset=Math.clamp(caveOffset,-4,4);photoSpan=finite(photoSpan,12,96,36);photoYaw=Double.isFinite(photoYaw)?ExplorationMath.wrap(photoYaw):225;photoPitch=finite(photoPitch,15,80,35.2643897);photoPanX=finite(photoPanX,-32,32,0);photoPanY=finite(photoPanY,-32,32,0);photoPanZ=finite(photoPanZ,-32,32,0);for(Region r:regions)if(r==null||r.id==null||r.name==null||r.dimension==null)throw new IOException("Invalid region");else try{r.bounds();}catch(RuntimeException e){throw new IOException("Invalid region bounds",e);}if(compassHud==null)compassHud=new Widget(-1,0,1,true);compassHud.validate();map.validate();info.validate();clock.validate(); mobFaceSize=Math.clamp(mobFaceSize,6,12); chunks=chunks==5?5:3;coordinates=Math.clamp(coordinates,0,2);clockStyle=Math.clamp(clockStyle,0,3);timeless=Math.clamp(timeless,0,2);cameraMode=Math.clamp(cameraMode,0,2);nearLod=Double.isFinite(nearLod)?Math.clamp(nearLod,8,512):64;mediumLod=Double.isFinite(mediumLod)?Math.clamp(mediumLod,nearLod,4096):256;groupRadius=Double.isFinite(groupRadius)?Math.clamp(groupRadius,8,64):24;for(Waypoint w:waypoints)if(w==null||w.id==null||w.name==null||w.dimension==null||w.icon==null||!Double.isFinite(w.x)||!Double.isFinite(w.y)||!Double.isFinite(w.z))throw new IOException("Invalid waypoint");}
	/**
	 * Clamps v to a..b, or returns fallback f when v is NaN or infinite: finite(NaN,12,96,36) is
	 * 36 and finite(200,12,96,36) is 96.
	 */
	private static double finite(double v,double a,double b,double f){return Double.isFinite(v)?Math.clamp(v,a,b):f;}
	/**
	 * Creates the parent directories first, then writes to "<name>.tmp" and moves it over the
	 * target. It falls back to a plain replacing move when the file system does not support an
	 * atomic move.
	 */
	static void atomicWrite(Path f,String text)throws IOException{Files.createDirectories(f.getParent());Path t=f.resolveSibling(f.getFileName()+".tmp");Files.writeString(t,text);try{Files.move(t,f,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);}catch(AtomicMoveNotSupportedException ex){Files.move(t,f,StandardCopyOption.REPLACE_EXISTING);}}
}
