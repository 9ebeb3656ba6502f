// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (NGL stand-in game; not the real class).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer with separate read and write positions. */
public class FriendlyByteBuf {
	private byte[] data;
	private int readerIndex, writerIndex;

	public FriendlyByteBuf() { data = new byte[64]; }
	public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }

	public int readableBytes() { return writerIndex - readerIndex; }
	public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

	public FriendlyByteBuf writeByte(int b) {
		if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
		data[writerIndex++] = (byte) b;
		return this;
	}

	public byte readByte() {
		if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read");
		return data[readerIndex++];
	}

	public FriendlyByteBuf writeBytes(byte[] bytes) { for (byte b : bytes) writeByte(b); return this; }

	public byte[] readBytes(int length) {
		if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("Cannot read " + length + " bytes, " + readableBytes() + " left");
		byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
		readerIndex += length;
		return out;
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) { writeByte(value & 0x7F | 0x80); value >>>= 7; }
		return writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
		// This stub throws IllegalArgumentException, whereas Minecraft throws a plain
		// RuntimeException once a VarInt passes five bytes.
		throw new IllegalArgumentException("VarInt too big");
	}

	/** UTF-8 with a VarInt byte length; at most maxLength characters and 3 bytes per character. */
	public FriendlyByteBuf writeUtf(String s, int maxLength) {
		// Oversized strings throw IllegalArgumentException here, whereas Minecraft throws Netty's
		// EncoderException.
		if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
		return writeVarInt(bytes.length).writeBytes(bytes);
	}

	public String readUtf(int maxLength) {
		int length = readVarInt();
		// Bad lengths throw IllegalArgumentException and too few bytes throw
		// IndexOutOfBoundsException; Minecraft throws Netty's DecoderException in each of these
		// cases.
		if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("Encoded string is " + length + " bytes, max " + maxLength * 3);
		String s = new String(readBytes(length), StandardCharsets.UTF_8);
		if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " characters, max " + maxLength + ")");
		return s;
	}
}
