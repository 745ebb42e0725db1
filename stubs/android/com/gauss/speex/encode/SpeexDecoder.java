// Stand-in for the gauss Speex decoder: reads an Ogg Speex file, decodes it with JSpeex and plays it.
package com.gauss.speex.encode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.game.sns.volley.IResponseListener;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SpeexDecoder {

	private File srcFile;

	/** Only keeps the file; a missing or bad file shows in decode(). */
	public SpeexDecoder(File srcFile) {
		this.srcFile = srcFile;
	}

	/**
	 * Plays the file on the voice call stream and returns when it has been played. Calls
	 * onReqStart first and onFinish at the end, also when the file cannot be read.
	 */
	public void decode(IResponseListener listener) throws IOException {
		listener.onReqStart();
		InputStream in = null;
		AudioTrack track = null;
		try {
			in = new BufferedInputStream(new FileInputStream(srcFile));
			org.xiph.speex.SpeexDecoder decoder = null;
			short[] pcm = null;
			int rate = 8000;
			int channels = 1;
			int framesPerPacket = 1;
			int headerPackets = 2;
			int packetNo = 0;
			long written = 0;
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			byte[] header = new byte[27];
			// Ogg pages: 27 byte header, segment table, segments; a segment under 255 bytes ends a packet
			while (readPage(in, header)) {
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new IOException("not an Ogg page");
				}
				byte[] table = new byte[header[26] & 0xff];
				readFully(in, table, table.length);
				for (int i = 0; i < table.length; i++) {
					int len = table[i] & 0xff;
					byte[] seg = new byte[len];
					readFully(in, seg, len);
					packet.write(seg, 0, len);
					if (len == 255) {
						continue;
					}
					byte[] data = packet.toByteArray();
					packet.reset();
					if (packetNo == 0) {
						// Speex header: rate, mode, channels, frames per packet, extra headers
						int mode = readInt(data, 40);
						rate = readInt(data, 36);
						channels = readInt(data, 48);
						framesPerPacket = Math.max(readInt(data, 64), 1);
						headerPackets = 2 + readInt(data, 68);
						decoder = new org.xiph.speex.SpeexDecoder();
						if (!decoder.init(mode, rate, channels, true)) {
							throw new IOException("bad Speex header");
						}
						pcm = new short[rate * channels * 2];
						int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
								: AudioFormat.CHANNEL_OUT_MONO;
						int bufSize = Math.max(AudioTrack.getMinBufferSize(rate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT), rate * channels / 5);
						track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
						track.play();
					} else if (packetNo >= headerPackets && data.length > 0) {
						// the first frame reads the packet, the others continue in its bits
						for (int f = 0; f < framesPerPacket; f++) {
							if (f == 0) {
								decoder.processData(data, 0, data.length);
							} else {
								decoder.processData(false);
							}
							int n = decoder.getProcessedData(pcm, 0);
							track.write(pcm, 0, n);
							written += n / channels;
						}
					}
					packetNo++;
				}
			}
			if (track != null) {
				waitPlayed(track, written, rate);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (track != null) {
				track.stop();
				track.release();
			}
			listener.onFinish();
		}
	}

	/** Waits (at most the buffered time) until the track has played all written frames. */
	private void waitPlayed(AudioTrack track, long written, int rate) {
		long end = System.currentTimeMillis() + track.getBufferSizeInFrames() * 1000L / rate + 200;
		while (track.getPlaybackHeadPosition() < written && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Reads one page header; false at the end of the file. */
	private boolean readPage(InputStream in, byte[] header) throws IOException {
		int first = in.read();
		if (first == -1) {
			return false;
		}
		header[0] = (byte) first;
		int off = 1;
		while (off < header.length) {
			int n = in.read(header, off, header.length - off);
			if (n == -1) {
				throw new EOFException();
			}
			off += n;
		}
		return true;
	}

	private void readFully(InputStream in, byte[] buf, int len) throws IOException {
		int off = 0;
		while (off < len) {
			int n = in.read(buf, off, len - off);
			if (n == -1) {
				throw new EOFException();
			}
			off += n;
		}
	}

	/** Little-endian int of the Speex header. */
	private int readInt(byte[] data, int off) {
		return (data[off] & 0xff) | (data[off + 1] & 0xff) << 8 | (data[off + 2] & 0xff) << 16
				| (data[off + 3] & 0xff) << 24;
	}
}
