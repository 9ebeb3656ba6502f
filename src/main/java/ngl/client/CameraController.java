/*
 * Runs a third-person "photo" camera that orbits an anchor point. toggle saves the player's camera
 * type and forces third-person back view, and tick keeps the anchor according to the profile's
 * cameraMode. position, yaw and pitch then give the camera pose each frame. pan and resetFrame
 * edit the framing fields on the shared Profile.
 */
package ngl.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CameraController
{
    /**
     * anchor is the point the camera frames, position is the smoothed camera location, and last is
     * the nanoTime of the previous position call, used for smoothing.
     */
    public boolean active; private CameraType saved; private Vec3 anchor, position; private long last;
    public void toggle(Minecraft mc){if(active){disable(mc);return;} if(mc.player==null)return; saved=mc.options.getCameraType(); active=true; anchor=mc.player.getEyePosition(); position=null; last=System.nanoTime(); mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);}
    public void disable(Minecraft mc){if(active&&saved!=null)mc.options.setCameraType(saved); active=false; saved=null; anchor=null; position=null;}
    /**
     * If the user picks another camera type, disable would restore the saved one, so their choice
     * is reapplied. In cameraMode 0 the anchor follows the eyes. In mode 1 it stays fixed, and the
     * camera turns off beyond 64 blocks. In mode 2 it jumps to the eyes beyond 12 blocks.
     */
    public void tick(Minecraft mc, Profile settings){if(!active)return; if(mc.level==null||mc.player==null||mc.player.isDeadOrDying()){disable(mc);return;} if(mc.options.getCameraType()!=CameraType.THIRD_PERSON_BACK){var selected=mc.options.getCameraType(); disable(mc); mc.options.setCameraType(selected); return;} var player=mc.player.getEyePosition(); if(settings.cameraMode==1&&anchor!=null&&anchor.distanceToSqr(player)>64*64){disable(mc);return;} if(settings.cameraMode==0)anchor=player; else if(settings.cameraMode==2&&(anchor==null||anchor.distanceToSqr(player)>12*12))anchor=player;}
    /**
     * The default yaw 225, pitch 35.26° and distance sqrt(588)≈24.25 give an offset of about
     * (-14,14,-14), the same as the non-custom offset. A block hit between eyes and camera pulls
     * the camera 8% back toward the eyes. Smoothing moves 1-e^(-10·dt) of the way, with dt capped
     * at 0.1s (dt=0.05 gives about 39%), and snaps when more than 64 blocks off.
     */
    public Vec3 position(Minecraft mc, Profile s){if(anchor==null)anchor=mc.player.getEyePosition(); var target=target(mc,s); double yaw=Math.toRadians(s.photoYaw), pitch=Math.toRadians(s.photoPitch), distance=Math.sqrt(98*6); var desired=s.photoCustom?target.add(Math.sin(yaw)*Math.cos(pitch)*distance,Math.sin(pitch)*distance,Math.cos(yaw)*Math.cos(pitch)*distance):anchor.add(-14,14,-14); var eye=mc.player.getEyePosition(); BlockHitResult hit=mc.level.clip(new ClipContext(eye,desired,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,mc.player)); if((!s.photoCustom||s.photoCollision)&&hit.getType()!=HitResult.Type.MISS)desired=hit.getLocation().lerp(eye,.08); long now=System.nanoTime(); double dt=Math.min(.1,(now-last)/1_000_000_000.0); last=now; if(position==null||!s.smoothCamera||position.distanceToSqr(desired)>64*64)position=desired; else position=position.lerp(desired,1-Math.exp(-dt*10)); return position;}
    /**
     * Uses the game's yaw convention, where 0 faces +z and looking toward -x gives +90.
     */
    public float yaw(Vec3 camera, Minecraft mc, Profile s){var target=target(mc,s); var d=target.subtract(camera); return (float)Math.toDegrees(Math.atan2(-d.x,d.z));}
    /**
     * Positive pitch looks down, hence -d.y.
     */
    public float pitch(Vec3 camera, Minecraft mc, Profile s){var target=target(mc,s); var d=target.subtract(camera); return (float)Math.toDegrees(Math.atan2(-d.y,Math.sqrt(d.x*d.x+d.z*d.z)));}
    private Vec3 target(Minecraft mc, Profile s){var t=s.cameraMode==0?mc.player.getEyePosition():anchor; return s.photoCustom?t.add(s.photoPanX,s.photoPanY,s.photoPanZ):t;}
    /**
     * Moves the pan offset along the camera's right and up directions for the current yaw and
     * pitch, then scales it back to a radius of 32 blocks.
     */
    public void pan(Profile s,double horizontal,double vertical){s.photoCustom=true; double yaw=Math.toRadians(s.photoYaw), pitch=Math.toRadians(s.photoPitch); s.photoPanX+=Math.cos(yaw)*horizontal-Math.sin(yaw)*Math.sin(pitch)*vertical; s.photoPanY+=Math.cos(pitch)*vertical; s.photoPanZ+=-Math.sin(yaw)*horizontal-Math.cos(yaw)*Math.sin(pitch)*vertical; double d=Math.sqrt(s.photoPanX*s.photoPanX+s.photoPanY*s.photoPanY+s.photoPanZ*s.photoPanZ); if(d>32){s.photoPanX*=32/d;s.photoPanY*=32/d;s.photoPanZ*=32/d;}}
    public static void resetFrame(Profile s){s.photoCustom=false;s.photoPanX=s.photoPanY=s.photoPanZ=0;s.photoYaw=225;s.photoPitch=35.2643897;s.photoSpan=36;s.photoCollision=true;}
    /**
     * Falls back to 36 when no client instance exists; otherwise the profile value is clamped to
     * 12–96.
     */
    public static float span(){return NglClient.INSTANCE==null?36:(float)Math.clamp(NglClient.INSTANCE.profile.photoSpan,12,96);}
}
