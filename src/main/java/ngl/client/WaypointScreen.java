/*
 * Creates or edits a waypoint: name, one of six icons, an HSB colour set by three gradient
 * sliders, visibility, optional exact coordinates, and an optional side panel that shares the
 * point with players as viewers or editors. The constructor makes a working copy in edit, so the
 * profile changes only on save or after a successful server publish. Any layout change goes
 * through rebuildWidgets, which re-runs init and recreates the text fields from edit. Because of
 * that, remember() must run first to copy typed text back into edit. Shared points go through
 * publish, which sends a request to n.sharing and finishes in a callback, while tick reacts to
 * server-side changes.
 */
package ngl.client;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

import ngl.shared.SharedStore;

public final class WaypointScreen extends Screen {
    private final NglClient n;
    private final Screen parent;
    /**
     * Null when creating a new waypoint; otherwise its id is replaced in the profile on a local
     * save.
     */
    private final Profile.Waypoint original;
    /**
     * Working copy that every widget reads from and writes to.
     */
    private final Profile.Waypoint edit;
    private EditBox name;
    private EditBox x;
    private EditBox y;
    private EditBox z;
    /**
     * Empty shows the title; any other text replaces it in red.
     */
    private String error = "";
    /**
     * Shows the X/Y/Z fields and moves the rows above them up.
     */
    private boolean advanced;
    /**
     * HSB channels in 0..1, filled by readColor and written by the sliders.
     */
    private float hue;
    private float saturation;
    private float brightness;
    private boolean shared;
    private boolean expanded = true;
    /**
     * True while a publish request is pending; it disables the inputs and the save button.
     */
    private boolean busy;
    /**
     * Set when the server already holds this point; the owner flag defaults to true for new or
     * local points.
     */
    private boolean wasShared;
    private boolean wasOwner = true;
    private int participantPage;
    /**
     * Server revision sent with each request and refreshed after replies.
     */
    private long revision;
    /**
     * Participant roles in insertion order; the panel caps additions at 64.
     */
    private final Map<UUID, SharedStore.Role> grants = new LinkedHashMap<>();
    /**
     * Snapshots taken in init that tick compares against, to decide when to rebuild.
     */
    private boolean lastReady;
    private boolean lastReadOnly;

    /** True while the sharing side panel is shown. */
    public boolean hasSharingPanel() {
        return shared;
    }

    /** Left edge of the sharing side panel, right of the form. */
    public int sidePanelX() {
        return formLeft() + formWidth() + 8;
    }
    /**
     * One list shared by participants and the render pass, so face rows line up with their
     * buttons.
     */
    private List<UUID> shownPeople = List.of();

    private int panelWidth() {
        // Clamps width/3 to 132..166, for example width 480 gives 160; it is zero without sharing.
        return shared ? Math.min(166, Math.max(132, width / 3)) : 0;
    }

    private int formWidth() {
        // Example with sharing on at width 480: 480 - 24 - 168 = 288, under the 292 cap.
        return Math.min(292, width - 24 - (shared ? panelWidth() + 8 : 0));
    }

    private int formLeft() {
        // Centres the form and the panel together; with the numbers above, (480 - 288 - 168) / 2 =
        // 12.
        return (width - formWidth() - (shared ? panelWidth() + 8 : 0)) / 2;
    }

    private boolean readOnly() {
        // Read-only applies only to a point already shared by someone else that the sharing state
        // does not mark editable.
        return wasShared && !wasOwner && !n.sharing.editable(edit);
    }
    private static final String[] ICONS = {"◆", "★", "⌂", "⚑", "●", "✚"};

    public WaypointScreen(NglClient n, Screen parent, Profile.Waypoint original, double x, double y, double z, String dim) {
        super(Component.literal(original == null ? "Crear waypoint" : "Editar waypoint"));
        this.n = n;
        this.parent = parent;
        this.original = original;
        // A JSON round trip copies the original, so cancelling leaves it untouched.
        this.edit = original == null ? new Profile.Waypoint("", x, y, z, dim)
                : Profile.JSON.fromJson(Profile.JSON.toJson(original), Profile.Waypoint.class);
        readColor();
        // If the server knows this id, the screen starts in sharing mode with the server's owner,
        // revision and grants.
        SharedStore.Point point = n.sharing.point(edit.id);
        if(point!=null) {
            shared=true;
            wasShared=true;
            wasOwner=point.owner().equals(n.sharing.self());
            revision=point.revision();
            grants.putAll(point.grants());
        }
    }

    private void readColor() {
        // Unpacks 0xRRGGBB; for example 0xFF8000 gives a hue of about 0.084 with saturation and
        // brightness 1.
        float[] hsv = Color.RGBtoHSB(edit.color >> 16 & 255, edit.color >> 8 & 255, edit.color & 255, null);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
    }

    /** Presets name, icon and colour of the edited waypoint. */
    public WaypointScreen prefill(String name, String icon, int color) {
        edit.name=name;
        edit.icon=icon;
        edit.color=color;
        readColor();
        return this;
    }

    private EditBox field(String label, String value, int px, int py, int w) {
        EditBox box = new EditBox(this.font, px, py, w, 20, Component.literal(label));
        box.setMaxLength(128);
        box.setValue(value);
        addRenderableWidget(box);
        return box;
    }

    /**
     * The name is copied before the coordinates, so it is kept even if they fail. A bad number, a
     * non-finite value, or X or Z beyond ±30,000,000 throws IllegalArgumentException with a user
     * message, which every caller puts in error.
     */
    private void remember() {
        if (name != null) edit.name = name.getValue();
        if (advanced && x != null) {
            try {
                double a=Double.parseDouble(x.getValue());
                double b=Double.parseDouble(y.getValue());
                double c=Double.parseDouble(z.getValue());
                if(!Double.isFinite(a)||!Double.isFinite(b)||!Double.isFinite(c)||Math.abs(a)>30_000_000||Math.abs(c)>30_000_000)
                    throw new IllegalArgumentException();
                edit.x=a;edit.y=b;edit.z=c;
            } catch (RuntimeException e) { throw new IllegalArgumentException("Revisa las coordenadas."); }
        }
    }

    @Override protected void init() {
        // These snapshots feed tick's change checks and the panel's row list.
        lastReady=n.sharing.ready; lastReadOnly=readOnly(); shownPeople=people();
        int left = formLeft();
        int fw = formWidth();
        // Without the side panel, the name box gives up 110 pixels so the checkbox at left+fw-102
        // fits beside it.
        name = field("Nombre", edit.name, left, advanced ? 32 : 38, shared?fw:fw-110);
        name.setResponder(value -> { edit.name=value; error=""; });
        for (int i = 0; i < ICONS.length; i++) {
            final String symbol = ICONS[i];
            addRenderableWidget(Theme.button(Component.literal((symbol.equals(edit.icon) ? "[" : "") + symbol + (symbol.equals(edit.icon) ? "]" : "")), b -> {
                // remember runs before the rebuild, or typed text would be lost when the fields
                // are recreated.
                try { remember(); edit.icon = symbol; rebuildWidgets(); } catch(RuntimeException e) { error=e.getMessage(); }
            }).bounds(left + i * (fw / 6), advanced ? 64 : 76, fw / 6 - 4, 20).build());
        }
        // Rows are spaced 22 pixels apart in advanced layout and 24 otherwise, for channels 0..2.
        for (int i = 0; i < 3; i++) addRenderableWidget(new ColorSlider(left, (advanced ? 90 : 104) + i * (advanced ? 22 : 24), fw, i));
        addRenderableWidget(Theme.button(Component.literal("Visible: " + (edit.visible ? "Sí" : "No")), b -> { edit.visible = !edit.visible; b.setMessage(Component.literal("Visible: " + (edit.visible ? "Sí" : "No"))); }).bounds(left, advanced ? 160 : 180, fw / 2 - 4, 20).build());
        addRenderableWidget(Theme.button(Component.literal(advanced ? "Ocultar posición" : "Ajustar posición"), b -> {
            try { remember(); advanced = !advanced; error = ""; rebuildWidgets(); } catch (RuntimeException e) { error = e.getMessage(); }
        }).bounds(left + fw / 2 + 4, advanced ? 160 : 180, fw / 2 - 4, 20).build());
        // Clearing the fields makes remember skip coordinates when they are not on screen.
        x = y = z = null;
        if (advanced) {
            int yy = 186;
            x = field("X", Double.toString(edit.x), left + 12, yy, fw / 3 - 15);
            y = field("Y", Double.toString(edit.y), left + fw / 3 + 12, yy, fw / 3 - 15);
            z = field("Z", Double.toString(edit.z), left + fw * 2 / 3 + 12, yy, fw / 3 - 15);
        }
        // Only widgets added so far are disabled here; the checkbox, panel, save and cancel set
        // their own state below.
        for(GuiEventListener child:children()) if(child instanceof AbstractWidget w) w.active=!readOnly()&&!busy;
        Checkbox box=Checkbox.builder(Component.literal("Compartir"),font).pos(shared?left+fw+8:left+fw-102,shared?16:advanced?32:38).selected(shared).onValueChange((widget,value)->{try{remember();shared=value;expanded=true;participantPage=0;rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}).build();
        // Only the owner may toggle sharing, and only when the server supports it or the point is
        // already shared, so it can still be unshared.
        box.active=wasOwner&&!busy&&(n.sharing.ready||wasShared);addRenderableWidget(box);box.setTooltip(Tooltip.create(Component.literal(n.sharing.ready?"Compartir con jugadores conectados":"Requiere NGL en el servidor y destinatarios")));
        if(shared) participants(left+fw+8);
        // In read-only mode the button reads "Cerrar" and just closes.
        Button save=addRenderableWidget(Theme.button(Component.literal(readOnly()?"Cerrar":busy?"Enviando…":"Guardar"),button->{if(readOnly())onClose();else save();}).bounds(left, this.height - 28, fw / 2 - 4, 20).build());
        save.active=!busy;
        addRenderableWidget(Theme.button(Component.literal("Cancelar"), button -> this.onClose()).bounds(left + fw / 2 + 4, this.height - 28, fw / 2 - 4, 20).build());
        this.setInitialFocus(name);
    }

    private List<UUID> people(){
        ArrayList<UUID>ids=new ArrayList<>();
        // Online players other than oneself, then granted players who are not online, sorted by
        // displayed name.
        if(minecraft.getConnection()!=null)for(PlayerInfo info:minecraft.getConnection().getOnlinePlayers()){UUID id=info.getProfile().id();if(!id.equals(n.sharing.self()))ids.add(id);}
        for(UUID id:grants.keySet())if(!id.equals(n.sharing.self())&&!ids.contains(id))ids.add(id);
        ids.sort(Comparator.comparing(this::personName));
        return ids;
    }

    /**
     * Players who are not online show the first eight UUID characters plus "(offline)".
     */
    private String personName(UUID id){PlayerInfo info=minecraft.getConnection()==null?null:minecraft.getConnection().getPlayerInfo(id);return info==null?id.toString().substring(0,8)+" (offline)":info.getProfile().name();}

    private void participants(int px){
        int pw=panelWidth();
        addRenderableWidget(Theme.button(Component.literal(expanded?"Jugadores ▾":"Jugadores ▸"),b->{try{remember();expanded=!expanded;rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}).bounds(px,42,pw,20).build());
        if(!expanded)return;
        List<UUID>ids=shownPeople;
        // For example, height 300 gives 7 rows; page 2 with 10 people gives from = min(14, 9) = 9,
        // so a stale page still shows the last entry.
        int rows=Math.max(1,(height-132)/24),from=Math.min(participantPage*rows,Math.max(0,ids.size()-1));
        // The owner's row shows "·" and cannot be toggled. "+" adds a viewer, and "−" removes the
        // grant. For an existing waypoint a change publishes at once; for a new one it waits until
        // save.
        for(int i=from;i<Math.min(ids.size(),from+rows);i++){UUID id=ids.get(i);int y=70+(i-from)*24;SharedStore.Point source=n.sharing.point(edit.id);boolean ownerRow=source!=null&&source.owner().equals(id),added=ownerRow||grants.containsKey(id);Button plus=addRenderableWidget(Theme.button(Component.literal(ownerRow?"·":added?"−":"+"),b->{try{remember();if(grants.containsKey(id))grants.remove(id);else{if(grants.size()>=64)throw new IllegalArgumentException("Máximo64participantes.");grants.put(id,SharedStore.Role.VIEW);}if(original!=null)publish(false);else rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}).bounds(px+pw-44,y,20,20).build());plus.active=wasOwner&&!busy&&!ownerRow;
            // Toggles between VIEW and EDIT; the owner's row always shows as editing.
            if(added){ShareRoleButton role=addRenderableWidget(new ShareRoleButton(px+pw-20,y,ownerRow||grants.get(id)==SharedStore.Role.EDIT,b->{try{remember();grants.put(id,grants.get(id)==SharedStore.Role.EDIT?SharedStore.Role.VIEW:SharedStore.Role.EDIT);if(original!=null)publish(false);else rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}));role.active=wasOwner&&!busy&&!ownerRow;}}
        // ">" counts a fresh people() list and advances only if another page exists.
        addRenderableWidget(Theme.button(Component.literal("<"),b->{try{remember();participantPage=Math.max(0,participantPage-1);rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}).bounds(px,height-55,26,18).build());addRenderableWidget(Theme.button(Component.literal(">"),b->{try{remember();if((participantPage+1)*rows<people().size())participantPage++;rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}).bounds(px+pw-26,height-55,26,18).build());
    }

    /**
     * Sends PUT while sharing and DELETE when unsharing. An empty reply message means success:
     * visibility is stored, and if the server no longer has the point, the local profile entry
     * with the same id is replaced by edit. On failure, grants revert to the server copy. The
     * screen closes or rebuilds only if it is still the current screen.
     */
    private void publish(boolean close){edit.name=edit.name.trim();if(edit.name.isEmpty())throw new IllegalArgumentException("Escribe un nombre antes de compartir.");busy=true;error="Guardando en el servidor…";rebuildWidgets();n.sharing.submit(new SharedStore.Request(shared?"PUT":"DELETE",UUID.fromString(edit.id),revision,n.sharing.data(edit),grants),message->{busy=false;error=message;if(message.isEmpty()){n.sharing.setVisibility(edit.id,edit.visible);n.saveNow();SharedStore.Point p=n.sharing.point(edit.id);revision=p==null?0:p.revision();wasShared=p!=null;if(p==null){n.profile.waypoints.removeIf(w->w.id.equals(edit.id));n.profile.waypoints.add(edit);n.saveNow();}if(close&&minecraft.gui.screen()==this){onClose();return;}}else{SharedStore.Point p=n.sharing.point(edit.id);if(p!=null){grants.clear();grants.putAll(p.grants());}}if(minecraft.gui.screen()==this)rebuildWidgets();});}

    private final class ColorSlider extends AbstractSliderButton {
        private final int channel;

        ColorSlider(int x, int y, int w, int channel) {
            // The starting position comes from the HSB channel this slider controls: 0 hue, 1
            // saturation, 2 brightness.
            super(x, y, w, 20, Component.empty(), channel == 0 ? hue : channel == 1 ? saturation : brightness);
            this.channel = channel;
            this.updateMessage();
        }

        @Override protected void updateMessage() {
            this.setMessage(Component.literal(new String[]{"Tono", "Intensidad", "Claridad"}[channel]));
        }

        @Override protected void applyValue() {
            if (channel == 0) hue = (float) this.value;
            else if (channel == 1) saturation = (float) this.value;
            else brightness = (float) this.value;
            // HSBtoRGB sets the alpha byte to 0xFF, so the preview fill below draws opaquely.
            edit.color = Color.HSBtoRGB(hue, saturation, brightness);
        }

        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            for (int i = 0; i < this.getWidth(); i++) {
                // Each pixel column shows the colour with this channel at t, from 0 to 1 across
                // the width, and the other two channels held.
                float t = (float) i / (this.getWidth() - 1);
                int c = Color.HSBtoRGB(channel == 0 ? t : hue, channel == 1 ? t : saturation, channel == 2 ? t : brightness);
                g.fill(this.getX() + i, this.getY(), this.getX() + i + 1, this.getY() + this.getHeight(), c);
            }
            // The handle is inset 4 pixels on each side so it stays within the bar at 0 and 1.
            int handle = this.getX() + 4 + (int) (this.value * (this.getWidth() - 8));
            g.fill(handle - 2, this.getY(), handle + 2, this.getY() + this.getHeight(), 0xFFFFFFFF);
            g.fill(handle - 1, this.getY() + 1, handle + 1, this.getY() + this.getHeight() - 1, 0xFF171C22);
            g.centeredText(WaypointScreen.this.font, this.getMessage(), this.getX() + this.getWidth() / 2, this.getY() + 6, 0xFFFFFFFF);
            this.handleCursor(g);
        }
    }

    private void save() {
        try {
            remember();
            edit.name = edit.name.trim();
            // The read-only check comes after remember so typed text stays in edit and the message
            // is shown.
            if(readOnly())throw new IllegalArgumentException("Sólo tienes permiso de observador.");
            if (edit.name.isEmpty()) { error = "Escribe un nombre para tu punto."; this.setFocused(name); return; }
            // Shared points, or points being unshared, are saved through the server; publish
            // closes the screen on success.
            if(shared || wasShared){publish(true);return;}
            // Removing by the original id before adding keeps a single entry per waypoint.
            if (original != null) n.profile.waypoints.removeIf(w -> w.id.equals(original.id));
            n.profile.waypoints.add(edit);
            n.saveNow();
            this.onClose();
        } catch (RuntimeException e) { error = e.getMessage(); }
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int px, int py, float dt) {
        g.fill(0, 0, this.width, this.height, Theme.panel());
        g.centeredText(this.font, error.isEmpty() ? this.title : Component.literal(error), this.width / 2, 8, error.isEmpty() ? Theme.text() : 0xFFFF9C8B);
        int left=formLeft(),fw=formWidth(); g.text(this.font, "Nombre", left, advanced ? 21 : 26, Theme.text());
        g.text(this.font, "Elige un icono", left, advanced ? 54 : 64, Theme.text());
        g.fill(left, advanced ? 156 : 176, left + fw, advanced ? 159 : 179, edit.color);
        if (advanced) { g.text(this.font, "X", left+2, 192, Theme.text()); g.text(this.font, "Y", left+fw/3+1, 192, Theme.text()); g.text(this.font, "Z", left+fw*2/3+1, 192, Theme.text()); }
        // The same rows and from values as participants keep faces aligned with the +/− buttons;
        // without player info the default skin for the UUID is used.
        if(shared&&expanded){int xx=left+fw+8,pw=panelWidth(),rows=Math.max(1,(height-132)/24),from=Math.min(participantPage*rows,Math.max(0,shownPeople.size()-1));for(int i=from;i<Math.min(shownPeople.size(),from+rows);i++){UUID id=shownPeople.get(i);int rowY=70+(i-from)*24;PlayerInfo info=minecraft.getConnection()==null?null:minecraft.getConnection().getPlayerInfo(id);PlayerSkin skin=info==null?DefaultPlayerSkin.get(id):info.getSkin();PlayerFaceExtractor.extractRenderState(g,skin.body().texturePath(),xx,rowY+4,12,info==null||info.showHat(),false,-1);g.text(font,font.plainSubstrByWidth(personName(id),pw-64),xx+16,rowY+6,Theme.text());}if(shownPeople.isEmpty())g.text(font,"Sin otros jugadores",xx,76,Theme.text());g.text(font,original==null?"Se aplica al guardar":"Cambios sincronizados",xx,height-70,Theme.text());}
        super.extractRenderState(g, px, py, dt);
    }

    @Override public void tick(){
        // Closes when the client is no longer ready, or when a non-owner loses access to the
        // shared point.
        if(!n.ready()){onClose();return;}
        SharedStore.Point point=n.sharing.point(edit.id);
        if(wasShared&&!wasOwner&&point==null){onClose();return;}
        boolean locked=readOnly();
        // For non-owners, when edit rights flip, or when a read-only point gets a new server
        // revision, edit is overwritten with the server's data and grants.
        if(point!=null&&!wasOwner&&(locked!=lastReadOnly||(locked&&revision!=point.revision()))){
            SharedStore.Data d=point.data();edit.name=d.name();edit.x=d.x();edit.y=d.y();edit.z=d.z();edit.dimension=d.dimension();edit.icon=d.icon();edit.color=d.color();revision=point.revision();
            grants.clear();grants.putAll(point.grants());readColor();error=locked?"Ahora eres observador.":"Ahora puedes editar.";rebuildWidgets();return;
        }
        // Rebuilds when server support changes or the set of players to list differs from the one
        // shown.
        if(lastReady!=n.sharing.ready||(shared&&!people().equals(shownPeople))){try{remember();rebuildWidgets();}catch(RuntimeException e){error=e.getMessage();}}
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }

    /** The game keeps running while this screen is open. */
    @Override public boolean isPauseScreen() { return false; }
}
