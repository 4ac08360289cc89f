package com.velsania.library.media.gif;

import android.graphics.Bitmap;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Decoder of GIF87a / GIF89a files into Bitmap frames, for AnimatedGifView.
 * load(File) reads the file and walks its blocks at once (header, logical screen, colour tables,
 * graphic control extensions, image descriptors), throwing IOException on a file that is no GIF.
 * It then returns and decodes the frames one after another (LZW, interlacing, transparency,
 * disposal) on a worker thread: isLoading() answers true until that thread has ended, and
 * getBitmap(i) answers null for a frame not decoded yet. setOutputBitmapSize, called before
 * load, scales the frames down so that each fits w x h and all of them together stay within
 * maxBytes.
 */
public class GifDecoder {

	/**
	 * GIF codes are at most 12 bits wide, so the code table never holds more than 4096 entries.
	 */
	private static final int MAX_CODES = 4096;
	/** Delays under 20 ms (often 0) are shown at 100 ms, as GIF viewers commonly do. */
	private static final int MIN_DELAY = 20;
	private static final int DEFAULT_DELAY = 100;

	/** One image of the file: its place on the logical screen and how it is drawn. */
	private static final class Frame {
		int x, y, w, h;
		boolean interlaced;
		int[] colors;
		/**
		 * -1 means the frame has no transparent index; otherwise the value is 0..255.
		 */
		int transparent = -1;
		int disposal;
		int delay = DEFAULT_DELAY;
		/**
		 * Index in data of the LZW minimum code size byte; decodeLzw starts reading there.
		 */
		int dataStart;
		Bitmap bitmap;
	}

	private final ArrayList<Frame> frames = new ArrayList<Frame>();
	private byte[] data;
	private int pos;
	private int[] globalColors;
	private int screenWidth, screenHeight;
	private int outWidth, outHeight;
	private int frameCount;
	private int maxWidth, maxHeight, maxBytes;
	/**
	 * Written by the worker thread and read by the UI thread without a lock.
	 */
	private volatile boolean loading = false;
	private volatile boolean released = false;

	public GifDecoder() {
	}

	/** Frames are scaled down to fit w x h, and further so that all frames stay within maxBytes. */
	public void setOutputBitmapSize(int w, int h, int maxBytes) {
		this.maxWidth = w;
		this.maxHeight = h;
		this.maxBytes = maxBytes;
	}

	/**
	 * Reads the file and its structure, then starts decoding the frames on a worker thread.
	 *
	 * @throws IOException when the file cannot be read or is not a GIF with at least one image
	 */
	public void load(File file) throws IOException {
		loading = true;
		try {
			data = readFile(file);
			pos = 0;
			parse();
		} catch (IOException e) {
			loading = false;
			throw e;
		} catch (RuntimeException e) {
			loading = false;
			throw new IOException("Broken GIF file: " + e);
		}
		// Example: a 400x300 screen with w x h = 200x200 gives scale min(1, 0.5, 0.667) = 0.5.
		float scale = 1.0f;
		if (maxWidth > 0 && maxHeight > 0) {
			scale = Math.min(1.0f, Math.min((float) maxWidth / screenWidth, (float) maxHeight / screenHeight));
		}
		if (maxBytes > 0) {
			// Each ARGB_8888 pixel takes 4 bytes. With 10 frames: 4*400*300*0.25*10 = 1,200,000
			// bytes. With maxBytes 300,000, scale is multiplied by sqrt(0.25) = 0.5, giving 100x75
			// frames and exactly 300,000 bytes.
			double bytes = 4.0 * screenWidth * screenHeight * scale * scale * frames.size();
			if (bytes > maxBytes) {
				scale *= (float) Math.sqrt(maxBytes / bytes);
			}
		}
		// At least 1 pixel each way, so createBitmap always gets a valid size.
		outWidth = Math.max(1, Math.round(screenWidth * scale));
		outHeight = Math.max(1, Math.round(screenHeight * scale));
		// Set before the worker starts. The worker may lower it later under this object's lock.
		frameCount = frames.size();
		new Thread(new Runnable() {
			public void run() {
				decodeFrames();
			}
		}).start();
	}

	public boolean isLoading() {
		return loading;
	}

	/** Width of the decoded frames, 0 before load. */
	public int getWidth() {
		return outWidth;
	}

	/** Height of the decoded frames, 0 before load. */
	public int getHeight() {
		return outHeight;
	}

	/**
	 * Synchronized because a failing worker lowers frameCount.
	 */
	public synchronized int getFrameCount() {
		return frameCount;
	}

	/** Display time of the frame in milliseconds. */
	public int getDelay(int index) {
		// Reads the parsed delay, so it is available even before the frame is decoded.
		return frames.get(index).delay;
	}

	/** The decoded frame, or null while it is not decoded yet. */
	public synchronized Bitmap getBitmap(int index) {
		// After release every bitmap is recycled, so none is handed out.
		if (released || index < 0 || index >= frameCount) {
			return null;
		}
		return frames.get(index).bitmap;
	}

	/** Stops decoding and recycles every frame bitmap. */
	public synchronized void release() {
		// The worker checks this flag between frames and again under this lock before storing a
		// bitmap. Because of that, nothing is stored after the loop below.
		released = true;
		loading = false;
		for (Frame frame : frames) {
			if (frame.bitmap != null) {
				frame.bitmap.recycle();
				frame.bitmap = null;
			}
		}
		data = null;
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			long length = file.length();
			// An empty file is rejected, and so is one too long for an int-sized array.
			if (length <= 0 || length > Integer.MAX_VALUE) {
				throw new IOException("Unreadable GIF file size: " + length);
			}
			byte[] bytes = new byte[(int) length];
			int read = 0;
			// read may return fewer bytes than asked for, so the loop continues until the array is
			// full or the stream ends.
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// If the file shrank while being read, the array is trimmed so that data.length counts
			// only bytes actually read.
			if (read < bytes.length) {
				byte[] shorter = new byte[read];
				System.arraycopy(bytes, 0, shorter, 0, read);
				bytes = shorter;
			}
			return bytes;
		} finally {
			in.close();
		}
	}

	private int readByte() throws EOFException {
		if (pos >= data.length) {
			throw new EOFException();
		}
		// The mask gives 0..255 rather than a signed byte.
		return data[pos++] & 0xff;
	}

	private int readShort() throws EOFException {
		// Little-endian: the bytes 0x2C, 0x01 give 300.
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) throws EOFException {
		int[] colors = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry is an opaque ARGB colour built from an R, G, B triple.
			colors[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return colors;
	}

	private void skipSubBlocks() throws EOFException {
		int size;
		while ((size = readByte()) != 0) {
			// pos may pass the end here; the next readByte then throws EOFException.
			pos += size;
		}
	}

	/** Walks the blocks, keeping each image's descriptor and where its LZW data begins. */
	private void parse() throws IOException {
		// Math.min keeps a file shorter than 6 bytes from throwing here.
		String signature = new String(data, 0, Math.min(6, data.length), "US-ASCII");
		if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
			throw new IOException("Not a GIF file");
		}
		pos = 6;
		screenWidth = readShort();
		screenHeight = readShort();
		int packed = readByte();
		readByte(); // background colour index: disposal 2 clears to transparent instead
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// Bit 0x80 flags a table. Its size is 2 << n, so n = 0 gives 2 entries and n = 7 gives
			// 256.
			globalColors = readColorTable(2 << (packed & 7));
		}
		// next collects graphic control values so they apply to the image that follows them.
		Frame next = new Frame();
		try {
			boolean end = false;
			while (!end) {
				int block = readByte();
				if (block == 0x2C) {
					next.x = readShort();
					next.y = readShort();
					next.w = readShort();
					next.h = readShort();
					packed = readByte();
					next.interlaced = (packed & 0x40) != 0;
					if ((packed & 0x80) != 0) {
						next.colors = readColorTable(2 << (packed & 7));
					}
					// The frame is added before its data is skipped, so a file cut off inside the
					// data still keeps this frame.
					next.dataStart = pos;
					frames.add(next);
					next = new Frame();
					readByte(); // LZW minimum code size
					skipSubBlocks();
				} else if (block == 0x21) {
					int label = readByte();
					if (label == 0xF9) {
						readByte(); // block size, 4
						packed = readByte();
						// The disposal method sits in bits 2 to 4.
						next.disposal = (packed >> 2) & 7;
						// The delay is in hundredths of a second: 10 becomes 100 ms, and 1 becomes
						// 10 ms, which is then shown at 100 ms.
						int delay = readShort() * 10;
						next.delay = delay < MIN_DELAY ? DEFAULT_DELAY : delay;
						int transparent = readByte();
						next.transparent = (packed & 1) != 0 ? transparent : -1;
					}
					skipSubBlocks();
				} else {
					// 0x3B is the trailer; anything else ends the readable part as well.
					end = true;
				}
			}
		} catch (EOFException e) {
			// A truncated file keeps the images found so far; the last one decodes partly.
		}
		// Both divisions in load and the screen buffer need positive screen dimensions.
		if (frames.isEmpty() || screenWidth <= 0 || screenHeight <= 0) {
			throw new IOException("GIF file without images");
		}
	}

	/** Worker thread: composes each frame on the logical screen and turns it into a Bitmap. */
	private void decodeFrames() {
		int decoded = 0;
		try {
			// The composed logical screen in ARGB. Its initial 0 is fully transparent.
			int[] screen = new int[screenWidth * screenHeight];
			// Without scaling, the output is the screen array itself.
			int[] output = outWidth == screenWidth && outHeight == screenHeight ? screen
					: new int[outWidth * outHeight];
			for (int i = 0; i < frames.size() && !released; i++) {
				Frame frame = frames.get(i);
				// Disposal 3 restores the screen as it was before this frame, so the copy is taken
				// before drawing.
				int[] previous = frame.disposal == 3 ? screen.clone() : null;
				drawFrame(frame, screen);
				if (output != screen) {
					scale(screen, output);
				}
				Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
				// setPixels copies the pixels, so both buffers can be reused for the next frame.
				bitmap.setPixels(output, 0, outWidth, 0, 0, outWidth, outHeight);
				// Shares the lock with release and getBitmap. Each bitmap is either stored before
				// release recycles all of them, or recycled here.
				synchronized (this) {
					if (released) {
						bitmap.recycle();
						break;
					}
					frame.bitmap = bitmap;
					decoded = i + 1;
				}
				// Disposal runs after the bitmap was taken. It affects only what the next frame is
				// drawn onto.
				if (frame.disposal == 2) {
					for (int y = frame.y; y < Math.min(frame.y + frame.h, screenHeight); y++) {
						for (int x = frame.x; x < Math.min(frame.x + frame.w, screenWidth); x++) {
							screen[y * screenWidth + x] = 0;
						}
					}
				} else if (previous != null) {
					System.arraycopy(previous, 0, screen, 0, screen.length);
				}
			}
		} catch (Throwable e) {
			// Out of memory or a broken block: only the frames decoded so far are played.
			synchronized (this) {
				frameCount = decoded;
			}
		} finally {
			// Runs whether decoding finished, stopped on release or failed.
			data = null;
			loading = false;
		}
	}

	/** Draws one image's non-transparent pixels onto the screen buffer. */
	private void drawFrame(Frame frame, int[] screen) {
		// A local colour table takes precedence over the global one. With neither, the frame draws
		// nothing.
		int[] colors = frame.colors != null ? frame.colors : globalColors;
		if (colors == null || frame.w <= 0 || frame.h <= 0) {
			return;
		}
		byte[] pixels = new byte[frame.w * frame.h];
		int count = decodeLzw(frame.dataStart, pixels);
		// Example for h = 5 and interlacing: rows come in the order 0, 4, 2, 1, 3.
		int pass = 0, step = 8, line = 0;
		for (int i = 0; i < frame.h; i++) {
			int row = i;
			if (frame.interlaced) {
				// Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
				// every 2nd from 1.
				while (line >= frame.h && pass < 3) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += step;
			}
			int y = frame.y + row;
			if (y >= screenHeight) {
				continue;
			}
			for (int x = 0; x < frame.w && frame.x + x < screenWidth; x++) {
				int index = i * frame.w + x;
				// index only grows, so once it reaches the decoded count the rest of the frame
				// keeps what the screen already shows.
				if (index >= count) {
					return;
				}
				int c = pixels[index] & 0xff;
				if (c != frame.transparent) {
					// An index past the colour table draws opaque black.
					screen[y * screenWidth + frame.x + x] = c < colors.length ? colors[c] : 0xff000000;
				}
			}
		}
	}

	/** LZW-decodes the sub-blocks at start into colour indices; answers how many were decoded. */
	private int decodeLzw(int start, byte[] pixels) {
		byte[] src = data;
		int p = start;
		if (p >= src.length) {
			return 0;
		}
		int minSize = src[p++] & 0xff;
		// Codes must fit 12 bits, so minSize + 1 must not exceed 12.
		if (minSize < 1 || minSize > 11) {
			return 0;
		}
		// Example: minSize 8 gives clear 256, end 257, first new code 258, and 9-bit codes.
		int clear = 1 << minSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = minSize + 1;
		int mask = (1 << codeSize) - 1;
		int old = -1, first = 0;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		// One extra slot holds the leading byte added for a code not yet in the table.
		byte[] stack = new byte[MAX_CODES + 1];
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int bits = 0, datum = 0, blockLeft = 0, n = 0;
		while (n < pixels.length) {
			// Bits are collected least significant first across sub-blocks. A zero-length
			// sub-block ends the data.
			while (bits < codeSize) {
				if (blockLeft == 0) {
					if (p >= src.length || (blockLeft = src[p++] & 0xff) == 0) {
						return n;
					}
				}
				if (p >= src.length) {
					return n;
				}
				datum |= (src[p++] & 0xff) << bits;
				bits += 8;
				blockLeft--;
			}
			int code = datum & mask;
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				mask = (1 << codeSize) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear must be a literal.
			if (old == -1) {
				if (code >= clear) {
					break;
				}
				pixels[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			// A code beyond the next free entry cannot be decoded, so decoding stops.
			if (code > available) {
				break;
			}
			int in = code, top = 0;
			// A code equal to the next free entry stands for old's string followed by its own
			// first byte.
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once the table holds 4096 entries, nothing is added and codes stay 12 bits until a
			// clear.
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// Codes widen once the next free entry needs one more bit. For example, 9-bit
				// codes become 10-bit when available reaches 512.
				if ((available & mask) == 0 && available < MAX_CODES) {
					codeSize++;
					mask = (1 << codeSize) - 1;
				}
			}
			old = in;
			// The stack holds the string in reverse order. Output stops at the pixel buffer's end.
			while (top > 0 && n < pixels.length) {
				pixels[n++] = stack[--top];
			}
		}
		return n;
	}

	/** Nearest-neighbour scaling of the screen buffer into the output buffer. */
	private void scale(int[] screen, int[] output) {
		for (int y = 0; y < outHeight; y++) {
			// The long arithmetic keeps y * screenHeight from overflowing int. Example: screen 400
			// and output 100 map x = 3 to source 12.
			int sy = (int) ((long) y * screenHeight / outHeight);
			for (int x = 0; x < outWidth; x++) {
				output[y * outWidth + x] = screen[sy * screenWidth + (int) ((long) x * screenWidth / outWidth)];
			}
		}
	}
}
