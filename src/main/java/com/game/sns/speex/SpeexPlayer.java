package com.game.sns.speex;

import com.game.sns.volley.IResponseListener;
import com.gauss.speex.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {

	private String fileName = null;
	private SpeexDecoder speexdec = null;
	boolean isPlay = true;
	
	
	/**
	 * If the decoder cannot be built, the exception is printed and speexdec stays null, so later
	 * playback only tells the listener that it failed and finished.
	 */
	public SpeexPlayer(String fileName) {
		this.fileName =fileName;
		System.out.println(fileName);
		try {
			speexdec = new SpeexDecoder(new File(this.fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放
	 */
	
	public void startPlay (IResponseListener listener){
		// Each call starts a new thread on the same decoder. Only the run method of
		// RecordPlayThread is used.
		RecordPlayThread rpt = new RecordPlayThread(listener);
		Thread th = new Thread(rpt);
		th.start();
	}
	
	/**
	 * 播放线程
	 */
	class RecordPlayThread extends Thread {
		private IResponseListener listener;
		public RecordPlayThread(IResponseListener listener){
			this.listener = listener;
		}
		
		public void run() {
			try {
				// Null means construction failed.
				if (speexdec != null) {
					speexdec.decode(listener);		
				} else {
					listener.onFailure(fileName);
					listener.onFinish();
				}
			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	};
	
}
