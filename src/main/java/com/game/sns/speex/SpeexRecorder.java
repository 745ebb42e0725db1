/*
 * Records microphone audio on its own thread and writes it to fileName as Ogg Speex. run blocks on
 * mutex until setRecording(true) sets isStarted. It then reads 160-sample frames for as long as
 * isRecording stays true, storing each frame's mean amplitude in volum, encoding the frame and
 * writing one packet per frame. setRecording(false) clears the flag and waits on the same mutex,
 * up to FINISH_WAIT, for run to set isFinished after closing the writer. isStarted and isFinished
 * are only touched under mutex, while isRecording and volum are volatile because the loop and
 * getVolum read them without the lock.
 */
package com.game.sns.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.IOException;

/**
 * 录音线程：等setRecording(true)后从麦克风录音（8000Hz 单声道 16位），用JSpeex编码成Ogg Speex写进文件，
 * 直到setRecording(false)。
 */
public class SpeexRecorder implements Runnable {

	private static final int SAMPLE_RATE = 8000;
	// 窄带模式，每帧160个采样（20毫秒）
	private static final int MODE = 0;
	private static final int QUALITY = 8;
	private static final int FRAME_SIZE = 160;
	// setRecording(false)等文件写完的最长时间
	private static final long FINISH_WAIT = 2000;

	private final Object mutex = new Object();
	private String fileName;
	private volatile boolean isRecording = false;
	private boolean isStarted = false;
	private boolean isFinished = false;
	/**
	 * Mean absolute amplitude of the last encoded frame, from 0 to 32768; written by the recording
	 * thread and read by getVolum on any thread.
	 */
	private volatile int volum = 0;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void run() {
		synchronized (mutex) {
			// The loop re-checks the flag after every wakeup; an interrupt before start ends the
			// thread without opening or creating the file.
			while (!isStarted) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// At least ten frames of 16-bit samples, 160 * 2 * 10 = 3200 bytes, or the platform
		// minimum when that is larger.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2 * 10);
		AudioRecord recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
		OggSpeexWriter writer = new OggSpeexWriter(MODE, SAMPLE_RATE, 1, 1, false);
		try {
			writer.open(fileName);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			// 麦克风不可用时只留下空的语音文件
			if (recordInstance.getState() == AudioRecord.STATE_INITIALIZED) {
				recordInstance.startRecording();
				short[] frame = new short[FRAME_SIZE];
				byte[] encoded = new byte[FRAME_SIZE * 2];
				// readFrame returns false when isRecording is cleared partway through a frame, so
				// that partial last frame is dropped instead of encoded.
				while (isRecording && readFrame(recordInstance, frame)) {
					volum = level(frame);
					encoder.processData(frame, 0, FRAME_SIZE);
					int size = encoder.getProcessedData(encoded, 0);
					writer.writePacket(encoded, 0, size);
				}
				recordInstance.stop();
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an IOException, so a waiting setRecording(false) is woken at once
			// instead of sitting out the whole timeout.
			recordInstance.release();
			synchronized (mutex) {
				isFinished = true;
				mutex.notifyAll();
			}
		}
	}

	/**
	 * 读满一帧；出错或停止录音时返回false
	 */
	private boolean readFrame(AudioRecord recordInstance, short[] frame) {
		int offset = 0;
		// A short read only advances offset; for example, reads of 100 and then 60 samples fill
		// the 160-sample frame.
		while (offset < FRAME_SIZE && isRecording) {
			int read = recordInstance.read(frame, offset, FRAME_SIZE - offset);
			if (read < 0) {
				return false;
			}
			offset += read;
		}
		return offset == FRAME_SIZE;
	}

	/**
	 * 一帧的平均振幅
	 */
	private int level(short[] frame) {
		long sum = 0;
		for (short s : frame) {
			sum += Math.abs(s);
		}
		// The long sum cannot overflow for 160 samples; the integer division truncates, so an
		// average of 12.9 gives 12.
		return (int) (sum / frame.length);
	}

	/**
	 * true开始录音；false停止，并等文件写完后才返回，之后就可以上传或播放
	 */
	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (isRecording) {
				isStarted = true;
				mutex.notifyAll();
				return;
			}
			// The deadline is fixed once, so repeated wakeups cannot stretch the total wait past
			// FINISH_WAIT; on timeout or interrupt it returns without isFinished.
			long end = System.currentTimeMillis() + FINISH_WAIT;
			// If recording never started, run has nothing to finish, so this returns at once.
			while (isStarted && !isFinished) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				try {
					mutex.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * 当前音量（最近一帧的平均振幅）
	 */
	public int getVolum() {
		return volum;
	}
}
