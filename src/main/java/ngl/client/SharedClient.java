/*
 * Mirrors waypoints shared by the server and merges them with the local list. Replies arriving
 * from the network are parsed on the client thread and queued in inbox. tick drains that queue in
 * order, updating points, the view waypoints and generation, which other code can compare to
 * notice changes. Edits go through submit, which allows one pending request at a time, matched to
 * its reply by nonce or dropped after 15 seconds. Joining or leaving a server clears everything
 * through reset.
 */
package ngl.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import ngl.shared.NglShared;
import ngl.shared.SharePayload;
import ngl.shared.SharedStore;

public final class SharedClient {
    private final NglClient client;
    /**
     * points is keyed by UUID, and views by the same id in string form, which is what
     * Profile.Waypoint.id holds.
     */
    private final Map<UUID, SharedStore.Point> points = new LinkedHashMap<>();
    private final Map<String, Profile.Waypoint> views = new LinkedHashMap<>();
    private final Queue<SharedStore.Reply> inbox = new ArrayDeque<>();
    /**
     * requested makes the LIST request go out once per connection, since reset clears it.
     */
    private Consumer<String> pending; private UUID pendingToken; private long sent; private boolean requested;
    public boolean ready; public String status=""; public long generation;

    SharedClient(NglClient client) { this.client=client; }
    void initialize() {
        ClientPlayConnectionEvents.JOIN.register((h,s,m)->reset());
        ClientPlayConnectionEvents.DISCONNECT.register((h,m)->reset());
        // A reply that fails to parse only sets status and is dropped.
        ClientPlayNetworking.registerGlobalReceiver(SharePayload.Response.TYPE,(p,ctx)->ctx.client().execute(()->{try{inbox.add(NglShared.JSON.fromJson(p.json(),SharedStore.Reply.class));}catch(RuntimeException e){status="Respuesta compartida inválida.";}}));
    }
    private void reset(){generation++;points.clear();views.clear();inbox.clear();pending=null;pendingToken=null;requested=false;ready=false;status="";}
    public boolean supported(){return client.mc.getConnection()!=null && ClientPlayNetworking.canSend(SharePayload.REQUEST);}
    public UUID self(){return client.mc.player.getUUID();}
    /**
     * Ids that are not UUIDs give null, which callers treat as a purely local waypoint.
     */
    public SharedStore.Point point(String id){try{return points.get(UUID.fromString(id));}catch(RuntimeException e){return null;}}
    /**
     * Unknown or local waypoints count as editable and owned.
     */
    public boolean editable(Profile.Waypoint w){SharedStore.Point p=point(w.id);return p==null||p.editable(self());}
    public boolean owner(Profile.Waypoint w){SharedStore.Point p=point(w.id);return p==null||p.owner().equals(self());}
    /**
     * A shared view replaces any local waypoint with the same id. With no views, the profile list
     * itself is returned rather than a copy.
     */
    public List<Profile.Waypoint> all(){if(views.isEmpty())return client.profile.waypoints;ArrayList<Profile.Waypoint>out=new ArrayList<>();for(Profile.Waypoint w:client.profile.waypoints)if(!views.containsKey(w.id))out.add(w);out.addAll(views.values());return out;}
    /**
     * Hidden ids persist in the profile, so the flag survives UPSERT rebuilding the view.
     */
    public void setVisibility(String id,boolean visible){if(visible)client.profile.hiddenSharedWaypoints.remove(id);else client.profile.hiddenSharedWaypoints.add(id);Profile.Waypoint view=views.get(id);if(view!=null)view.visible=visible;for(Profile.Waypoint local:client.profile.waypoints)if(local.id.equals(id))local.visible=visible;}
    public void visible(Profile.Waypoint w){if(point(w.id)==null)w.visible=!w.visible;else setVisibility(w.id,!w.visible);}
    /**
     * The request nonce becomes the token the reply must carry, and sent starts the timeout clock.
     */
    public void submit(SharedStore.Request r,Consumer<String> result){if(!ready||!supported()){result.accept("Este servidor no ofrece waypoints compartidos.");return;}if(pending!=null){result.accept("Hay un cambio pendiente. Espera un instante.");return;}pending=result;pendingToken=r.nonce();sent=System.nanoTime();ClientPlayNetworking.send(new SharePayload(NglShared.JSON.toJson(r)));}

    public void tick() {
        if(!requested&&supported()){requested=true;ClientPlayNetworking.send(new SharePayload(NglShared.JSON.toJson(new SharedStore.Request("LIST",null,0,null,null))));}
        while(!inbox.isEmpty()){SharedStore.Reply r=inbox.remove();switch(r.op()){
            case "RESET"->{points.clear();views.clear();generation++;}
            case "READY"->{ready=true;status="";}
            // Points owned by this player are also written into the local list as a JSON
            // round-trip copy, a separate object from the view, and saved.
            case "UPSERT"->{generation++;points.put(r.point().id(),r.point());SharedStore.Data d=r.point().data();Profile.Waypoint w=new Profile.Waypoint(d.name(),d.x(),d.y(),d.z(),d.dimension());w.id=r.point().id().toString();w.icon=d.icon();w.color=d.color();w.visible=!client.profile.hiddenSharedWaypoints.contains(w.id);views.put(w.id,w);if(r.point().owner().equals(self())){client.profile.waypoints.removeIf(local->local.id.equals(w.id));client.profile.waypoints.add(Profile.JSON.fromJson(Profile.JSON.toJson(w),Profile.Waypoint.class));client.saveNow();}}
            // Removing the point being navigated to clears the navigation target as well.
            case "REMOVE"->{generation++;points.remove(r.id());views.remove(r.id().toString());if(client.profile.hiddenSharedWaypoints.remove(r.id().toString()))client.changed();if(r.id().toString().equals(client.profile.navigationTarget)){client.profile.navigationTarget="";client.saveNow();}}
            // Status updates on every ACK or ERROR, but the callback fires only when the nonce
            // matches the pending request.
            case "ACK","ERROR"->{status=r.error()==null?"":r.error();if(pending!=null&&Objects.equals(pendingToken,r.nonce())){Consumer<String>c=pending;pending=null;pendingToken=null;c.accept(status);}}
        }}
        // give up on a change the server has not confirmed within 15 seconds
        if(pending!=null&&System.nanoTime()-sent>15_000_000_000L){Consumer<String>c=pending;pending=null;c.accept("Sin confirmación del servidor. Reabre el editor antes de reintentar.");}
    }

    /**
     * Packs a waypoint's editable fields into the form sent in requests.
     */
    public SharedStore.Data data(Profile.Waypoint w){return new SharedStore.Data(w.name,w.x,w.y,w.z,w.dimension,w.icon,w.color);}
}
