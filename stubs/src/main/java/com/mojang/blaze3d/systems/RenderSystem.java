// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (NGL stand-in game; not the real class).
package com.mojang.blaze3d.systems;

/** The stand-in game paints in software; its "device" uses OpenGL's -1..1 clip depth. */
public final class RenderSystem {
	private static final GpuDevice DEVICE = new GpuDevice(new DeviceInfo("stand-in software painter", false));

	private RenderSystem() {}

	public static GpuDevice getDevice() { return DEVICE; }

	public record GpuDevice(DeviceInfo getDeviceInfo) {}
	public record DeviceInfo(String name, boolean isZZeroToOne) {}
}
