/*
 * A tabbed settings menu that edits the client's profile in place. init rebuilds every widget for
 * the current tab. First comes a row of tab buttons, whose press stores the index and calls
 * rebuildWidgets. Then come option buttons that toggle or cycle one profile field, call
 * client.changed() and relabel themselves. Last come fixed buttons that open other screens.
 * Closing saves through saveNow before returning to the parent screen.
 */
package ngl.client;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SettingsScreen extends Screen {
    /**
     * tab lives on the screen object, so it survives rebuildWidgets and starts at 0, showing the
     * map tab on first open.
     */
    private final NglClient client; private final Screen parent; private int tab;
    public SettingsScreen(NglClient client, Screen parent) { super(Component.literal("Orla's Geolocation")); this.client=client; this.parent=parent; }
    private void option(String name, Supplier<String> value, Runnable action, int slot) {
        // Slots fill a two-column grid: column slot%2 and row slot/2, with columns 154 px apart.
        // On tab 0, which has twelve slots, row spacing follows height clamped to 20..24: height
        // 240 gives (240-120)/6=20, and height 300 gives 30, clamped to 24. Other tabs use 24.
        int x=width/2-150+(slot%2)*154, y=62+(slot/2)*(tab==0?Math.min(24,Math.max(20,(height-120)/6)):24);
        // The label is read from the supplier again after the action runs, so the button shows the
        // new value without rebuilding the screen.
        addRenderableWidget(Theme.button(Component.literal(name+": "+value.get()), b -> { action.run(); client.changed(); b.setMessage(Component.literal(name+": "+value.get()));}).bounds(x,y,146,20).build());
    }
    private String yes(boolean value) { return value ? "S\u00ed" : "No"; }
    @Override protected void init() {
        // Six tabs share the width minus a 20 px margin, and each button is 3 px narrower than its
        // share to leave a gap: width 320 gives w=50 and buttons 47 wide.
        String[] tabs={"Mapa","Datos","Reloj","C\u00e1mara","Puntos","Explorar"}; int w=(width-20)/tabs.length;
        for (int i=0;i<tabs.length;i++) { int index=i; addRenderableWidget(Theme.button(Component.literal(tabs[i]), b->{tab=index; rebuildWidgets();}).bounds(10+i*w,32,w-3,20).build());}
        Profile p=client.profile;
        // Face size steps 6, 8, 10, 12, then back to 6, since any value of 12 or more resets.
        // Precarga does not toggle anything; it opens MapScreen.
        if(tab==0){option("Visible",()->yes(p.map.visible),()->p.map.visible=!p.map.visible,0);option("Forma",()->p.circle?"Circular":"Cuadrada",()->p.circle=!p.circle,1);option("Orientaci\u00f3n",()->p.rotate?"Jugador":"Norte",()->p.rotate=!p.rotate,2);option("Vista",()->p.iso?"Isom\u00e9trica":"2D",()->p.iso=!p.iso,3);option("Precarga",()->"5\u00d75 anticipada",()->minecraft.gui.setScreen(new MapScreen(client)),4);option("Criaturas",()->yes(p.mobs),()->p.mobs=!p.mobs,5);option("Hostiles",()->yes(p.hostileMobs),()->p.hostileMobs=!p.hostileMobs,6);option("Pasivas",()->yes(p.passiveMobs),()->p.passiveMobs=!p.passiveMobs,7);option("Jugadores",()->yes(p.playerMobs),()->p.playerMobs=!p.playerMobs,8);option("Beb\u00e9s",()->yes(p.babyMobs),()->p.babyMobs=!p.babyMobs,9);option("Radar",()->p.mobFaces?"Caritas":"Puntos",()->p.mobFaces=!p.mobFaces,10);option("Tama\u00f1o caras",()->p.mobFaceSize+" px",()->p.mobFaceSize=p.mobFaceSize>=12?6:p.mobFaceSize+2,11);}
        else if(tab==1){option("Widget datos",()->yes(p.info.visible),()->p.info.visible=!p.info.visible,0);option("Coordenadas",()->new String[]{"XYZ","XZ","Ocultas"}[p.coordinates],()->p.coordinates=(p.coordinates+1)%3,1);option("Direcci\u00f3n",()->yes(p.direction),()->p.direction=!p.direction,2);option("Dimensi\u00f3n",()->yes(p.dimension),()->p.dimension=!p.dimension,3);option("Icono bioma",()->yes(p.biomeIcon),()->p.biomeIcon=!p.biomeIcon,4);option("Distribuci\u00f3n HUD",()->"Compacta",p::compactHud,5);}
        else if(tab==2){option("Visible",()->yes(p.clock.visible),()->p.clock.visible=!p.clock.visible,0);option("Estilo",()->new String[]{"24 h","12 h","Anal\u00f3gico","Vanilla simple"}[p.clockStyle],()->p.clockStyle=(p.clockStyle+1)%4,1);option("Sin ciclo",()->new String[]{"Overworld fiable","Err\u00e1tico","Oculto"}[p.timeless],()->p.timeless=(p.timeless+1)%3,2);}
        else if(tab==3){option("Modo",()->new String[]{"Seguimiento","Est\u00e1tico","Cinem\u00e1tico"}[p.cameraMode],()->{p.cameraMode=(p.cameraMode+1)%3; if(client.camera.active){client.camera.disable(minecraft);client.camera.toggle(minecraft);}},0);option("Transici\u00f3n",()->p.smoothCamera?"Suave":"Corte",()->p.smoothCamera=!p.smoothCamera,1);option("C\u00e1mara",()->yes(client.camera.active),()->client.camera.toggle(minecraft),2);option("Requiere Alt",()->yes(p.cameraRequireAlt),()->p.cameraRequireAlt=!p.cameraRequireAlt,3);}
        // Switching terrain mode resets caveOffset to 0. The offset cycles 0..4, jumps to -4 and
        // climbs back, shown as offset*4 metres: 2 reads "+8 m" and -1 reads "-4 m". The
        // navigation button clears the target whatever its label says.
        if(tab==5){option("Br\u00fajula",()->yes(p.compass),()->p.compass=!p.compass,0);option("Terreno",()->new String[]{"Auto","Superficie","Interior"}[p.mapMode],()->{p.mapMode=(p.mapMode+1)%3; p.caveOffset=0;},1);option("Capa interior",()->p.caveOffset==0?"Jugador":((p.caveOffset>0?"+":"")+(p.caveOffset*4)+" m"),()->p.caveOffset=p.caveOffset>=4?-4:p.caveOffset+1,2);option("\u00c1reas",()->"Abrir",()->minecraft.gui.setScreen(new RegionListScreen(client,this)),3);option("Navegaci\u00f3n",()-> client.destination()==null?"Sin destino":"Detener",()->p.navigationTarget="",4);}
        // Adds the framing screen in slot 4, after the four camera options above.
        if(tab==3) option("Encuadre",()->"Abrir",()->minecraft.gui.setScreen(new PhotoScreen(client,this)),4);
        // nearLod doubles 32, 64, 128, 256, then wraps to 32, and raises mediumLod to match.
        // mediumLod doubles up to 1024, wraps to 128 and never drops below nearLod. Grouping steps
        // 12, 24, 36, 48, then back to 12.
        if(tab==4){option("LOD cercano",()->(int)p.nearLod+" m",()->{p.nearLod=p.nearLod>=256?32:p.nearLod*2;p.mediumLod=Math.max(p.mediumLod,p.nearLod);},0);option("LOD medio",()->(int)p.mediumLod+" m",()->p.mediumLod=Math.max(p.nearLod,p.mediumLod>=1024?128:p.mediumLod*2),1);option("Agrupaci\u00f3n",()->(int)p.groupRadius+" px",()->p.groupRadius=p.groupRadius>=48?12:p.groupRadius+12,2);}
        // The label shows the current style index, but a press opens ThemeScreen rather than
        // cycling.
        if(tab==5) option("Estilo visual",()->new String[]{"Cl\u00e1sico","Atlas","Personalizado"}[p.visualStyle],()->minecraft.gui.setScreen(new ThemeScreen(client,this)),5);
        // The bottom buttons are anchored to the screen height, so they stay below the grid.
        addRenderableWidget(Theme.button(Component.literal("Editor HUD"), b -> minecraft.gui.setScreen(new HudEditor(client))).bounds(width/2-150,height-52,146,20).build());
        addRenderableWidget(Theme.button(Component.literal("Waypoints / muertes"), b -> minecraft.gui.setScreen(new HistoryScreen(client,this))).bounds(width/2+4,height-52,146,20).build());
        addRenderableWidget(Theme.button(Component.literal("Guardar y cerrar"), b -> onClose()).bounds(width/2-75,height-27,150,20).build());
    }
    /**
     * The panel is filled first and the title drawn over it; super then draws the widgets on top.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float delta){g.fill(0,0,width,height,Theme.panel());g.centeredText(font,title,width/2,12,Theme.text());super.extractRenderState(g,mx,my,delta);}
    /**
     * Leaving saves immediately. isPauseScreen false keeps the game running while the menu is
     * open.
     */
    @Override public void onClose(){client.saveNow();minecraft.gui.setScreen(parent);} @Override public boolean isPauseScreen(){return false;}
}
