/*
 * Records the device screen with microphone audio into a new video entry, driving Android's
 * MediaProjection consent flow. startScreenRecord runs its checks and launches the capture-consent
 * screen with request code 400. The host activity must forward that result to onActivityResult,
 * which obtains the projection and calls start to size the output and begin recording. stop and
 * cancel both go through stopRecord, which tears down the recorder, virtual display and
 * projection, then either reports the saved path or deletes the file. Every outcome is reported as
 * a string code to the ScreenRecordCallback set through setCallBack, and the most recently
 * constructed instance is reachable through getInstance.
 */
package com.tortatix.wulin.screenrecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.tortatix.wulin.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("NewApi")
public class ScreenRecorder {
	
	private static final String TAG = "ScreenRecorder";
	private Activity activity = null;
	/**
	 * Set by the constructor to the newest instance; getInstance returns null before any
	 * construction.
	 */
	private static ScreenRecorder self;
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	/**
	 * Non-null only between createVirtualDisplay and teardown in startRecord's failure path or
	 * stopRecord.
	 */
	private VirtualDisplay virtualDisplay;
	/**
	 * True from a successful mediaRecorder.start until stopRecord; it guards start, stop and
	 * cancel.
	 */
	private boolean running = false;
	/**
	 * Defaults only; setConfig overwrites width, height and dpi from the real display metrics
	 * before each recording.
	 */
	private int width = 720;
	private int height = 1080;
	private int dpi;
	/**
	 * Holds the wall-clock time in milliseconds at which the last recording started.
	 */
	private long duration = 0;
	
	/**
	 * The constructor throws IllegalStateException if this is already set.
	 */
	private HandlerThread mWorker = null;
	private CallbackHandler mHandler;
	
	//SDK通讯回调
	public interface  ScreenRecordCallback {
		void OnScreenRecordStartSuccess(String videoUrl);
		void OnScreenRecordStartFail(String errorCode);
		void OnScreenRecordStopSuccess(String videoUrl);
		void OnScreenRecordStopFail(String errorCode);
		void OnScreenRecordError(String errorCode);
		void OnScreenRecordCancelSuccess(String errorCode);
		void OnScreenRecordCancelFail(String errorCode);
	}
	
	/**
	 * What-codes handled by CallbackHandler; for MSG_STOP, MSG_ERROR and MSG_CANCEL an arg1 of 1
	 * is passed on as showVideo.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;
	private static final int MSG_INIT = 4;
	
	private ScreenRecordCallback callBack = null;
	/**
	 * Content Uri of the file being written; created by initRecorder and cleared at the end of
	 * stopRecord.
	 */
	private Uri videUrl = null;
	
	/**
	 * Registers itself as the shared instance even on unsupported API levels, where init is
	 * skipped and the projection manager and recorder stay null; exceptions from init are printed
	 * and swallowed.
	 */
	public ScreenRecorder(Activity act) {
		self = this;
		activity = act;
		if(!isSystemSupportScreenRecord()) {
			return;
		}
		if(mWorker != null) {
			throw new IllegalStateException();
		}
		try{
			init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setCallBack(ScreenRecordCallback call) {
		callBack = call;
	}
	
	public static ScreenRecorder getInstance() {
		return self;
	}
	
	/**
	 * Creates the one MediaRecorder reused across recordings; stopRecord only resets it, and
	 * onDestroy releases it.
	 */
	private void init() {
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaRecorder = new MediaRecorder();
    }
	
    /**
     * Only starts the consent flow; recording begins later in onActivityResult, and each failed
     * check reports through OnScreenRecordStartFail and returns.
     */
    public void startScreenRecord() {

    	if(!isSystemSupportScreenRecord()) {
			callBack.OnScreenRecordStartFail("0");
			return;
		}
    	if(isRecording()) {
			callBack.OnScreenRecordStartFail("1");
			return;
		}

        boolean canDrawOverlays = false;
        PackageManager pm = activity.getPackageManager();
        // The overlay permission is checked for the system UI package, not for this app.
        if (pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,"com.android.systemui") == PackageManager.PERMISSION_GRANTED) {
            canDrawOverlays = true;
        }
        if (!canDrawOverlays) {
            // On M and later the user is sent to the overlay settings screen and no callback
            // fires, so startScreenRecord has to be called again afterwards to reach the consent
            // request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+"com.android.systemui"));
                activity.startActivity(intent);
            }
            else {
				callBack.OnScreenRecordStartFail("4");
			}
            return;
        }
		
        Intent intent = projectionManager.createScreenCaptureIntent();
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager.resolveActivity(intent, 0) == null) {
			callBack.OnScreenRecordStartFail("4");
			return;
        }
        // Request code 400 is what onActivityResult matches on.
        activity.startActivityForResult(intent, 400);
    }
    
    /**
     * With showVideo true, the saved file is opened in a viewer after a successful stop.
     */
    public void stop(boolean showVideo) {
    	if(!isSystemSupportScreenRecord()) {
			callBack.OnScreenRecordStopFail("0");
			return;
		}
    	if(!isRecording()) {
			callBack.OnScreenRecordStopFail("1");
			return;
		}
        try {
			stopRecord(false, showVideo);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Ends the recording like stop, but the file is deleted and OnScreenRecordCancelSuccess is
     * reported instead of a path.
     */
    public void cancel() {
    	if(!isSystemSupportScreenRecord()) {
			callBack.OnScreenRecordCancelFail("0");
			return;
		}
    	if(!isRecording()) {
			callBack.OnScreenRecordCancelFail("1");
			return;
		}
    	try {
			stopRecord(true, false);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isRecording() {
    	return running;
    }
    
    /**
     * MediaProjection exists from Lollipop on, so every public entry point checks this first.
     */
    public boolean isSystemSupportScreenRecord() {
    	boolean isOk = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    	return isOk;
    }
	
    /**
     * Sizes the recording from the current display metrics, then reports code 5 if startRecord
     * returns false or throws.
     */
    private void start() {
    	DisplayMetrics mer = new DisplayMetrics(); 
    	activity.getWindowManager().getDefaultDisplay().getMetrics(mer); 
    	setConfig(mer.widthPixels, mer.heightPixels, mer.densityDpi);
		try{
	        if (!startRecord()) {
				callBack.OnScreenRecordStartFail("5");
	        }
		}
		catch(Exception e) {
			e.printStackTrace();
			callBack.OnScreenRecordStartFail("5");
		}
    }

    private void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    private void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        // Caps the width at 1920 and keeps the aspect ratio, then both sides are rounded down to
        // even; 2400x1200 gives div 2.0 and becomes 1920x960, while 1081x2341 is not capped and
        // becomes 1080x2340.
        if(this.width > 1920){
            double div = (double)width/height;
        	int maxWidth = 1920;
        	this.width = maxWidth;
            this.height = (int) (maxWidth / div);
        }
        this.width = (this.width >> 1) << 1; //保证偶数
        this.height = (this.height >> 1) << 1; //保证偶数
        Log.i(TAG, "height = " + this.height
             +", " + this.width + ", " + this.dpi);
    }

    /**
     * Needs a projection from onActivityResult and no recording in progress. Order matters:
     * initRecorder must prepare the recorder before createVirtualDisplay asks for its input
     * surface, and start must follow both.
     */
    private boolean startRecord() {
        if (mediaProjection == null || running) {
            return false;
        }
        
        if (!initRecorder()) {
            return false;
        }
        
        try {
        	createVirtualDisplay();
            mediaRecorder.start();
            running = true;
            // The callback gets a file-system path resolved from the content Uri, not the Uri
            // itself.
            callBack.OnScreenRecordStartSuccess(RealPathFromUriUtils.getPath(activity, videUrl));
            duration = System.currentTimeMillis();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            running = false;
            // Undoes this attempt, so that the next consent starts from an idle recorder.
            mediaRecorder.reset();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            mediaProjection.stop();
            mediaProjection = null;
            return false;
        }
    }

    /**
     * Returns false only when nothing is recording. Cancellation or a failed mediaRecorder.stop
     * deletes the file and reports cancel success or error code 1; otherwise the path is reported,
     * the gallery refreshed and the video optionally shown.
     */
    private boolean stopRecord(boolean cancel, boolean showVideo) throws InterruptedException {
    	if (!running) {
    		if(cancel) {
    			callBack.OnScreenRecordCancelFail("1");
    		}else {
    			callBack.OnScreenRecordStopFail("1");
    		}
            return false;
        }
    	
        // Cleared before teardown, so isRecording is already false even if a later step throws.
        running = false;
        
		boolean isError = false;
        if (mediaRecorder != null) {
        	try {
				// MediaRecorder.stop throws when no valid data was recorded, and the output is
				// then handled as an error.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
			}
            // reset returns the recorder to its idle state so initRecorder can configure it again
            // for the next recording.
            mediaRecorder.reset();
        }
        
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        
        if(cancel || isError) {
	        if (videUrl != null && UriUtils.uriIsExist(activity, videUrl)) {
	        	UriUtils.deleteUri(activity, videUrl);
			}
        	if(isError) {
        		callBack.OnScreenRecordError("1");
        	}else {
        		callBack.OnScreenRecordCancelSuccess("0");
        	}
        }else {
	        callBack.OnScreenRecordStopSuccess(RealPathFromUriUtils.getPath(activity, videUrl));
	        refreshSystemAlbum();
	        if(showVideo) {
	        	showRecordVideo();
	        }
        }
        // Cleared only here, after refreshSystemAlbum and showRecordVideo have read it.
        videUrl = null;
        return true;
    }
    
    private void refreshSystemAlbum() {
    	UriUtils.refreshSystemAlbum(activity, videUrl);
    }
    
    /**
     * AUTO_MIRROR copies the default display onto the recorder's input surface at the configured
     * size and density.
     */
    private void createVirtualDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Setters follow MediaRecorder's required order: sources, output format, output file, then
     * size, encoders and rates, then prepare. Returns false when no Uri could be created or
     * prepare fails.
     */
    private boolean initRecorder() {
		videUrl = getSavingUri();
		if(videUrl == null) {
			return false;
		}
    	
    	mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        
		ParcelFileDescriptor pfd = null;
    	try {
			Log.e(TAG, "videoUrl = ," + videUrl);
	        // A FileNotFoundException is only logged, and setup continues without an output file.
	        pfd = activity.getContentResolver().openFileDescriptor(videUrl, "rw");
	        mediaRecorder.setOutputFile(pfd.getFileDescriptor());
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString(), e);
		}
        
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // About one megabit per second for each 480 px of width, rounded up: width 720 gives
        // ceil(1.5) = 2, so 2*1024*1024 = 2097152 bits per second, and width 1920 gives 4.
        int bitrate = (int)Math.ceil((double)width / 480);
        if(bitrate <= 0) {
        	bitrate = 1;
        }
        mediaRecorder.setVideoEncodingBitRate(bitrate * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            return false;
        } finally {
            // The descriptor is closed after prepare whether or not prepare succeeded.
            if(pfd != null) {
            	try {
            		pfd.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
        }
        return true;
    }

    private static File getSavingDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }
    
    /**
     * Returns null when the directory neither exists nor can be created; the name carries the
     * current time in milliseconds.
     */
    private static File getSavingFile() {
        File dir = getSavingDir();
        if (!dir.exists() && !dir.mkdirs()) {
             return null;
        }
        File file = new File(dir, "Wulin_" + System.currentTimeMillis() + ".mp4");
        return file.getAbsoluteFile();
    }
    
    /**
     * initRecorder treats a null result as failure to start.
     */
    private Uri getSavingUri() {
    	return UriUtils.createVideoUri(activity, "Wulin_" + System.currentTimeMillis() + ".mp4");
    }

    //activity回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(!isSystemSupportScreenRecord()) {
			return;
		}
        if (resultCode != Activity.RESULT_OK) {
			if (requestCode == 400) {
				callBack.OnScreenRecordStartFail("1");
			}
        	return;
        }
        if (requestCode == 400){
            setMediaProject(mediaProjection = projectionManager.getMediaProjection(resultCode, data));
            start();
        }
    }
    
    /**
     * Does nothing when the Uri is gone or no longer exists; a failed launch reports error code 0.
     */
    private void showRecordVideo(){
    	if(videUrl != null && UriUtils.uriIsExist(activity, videUrl)) {
        	Uri mUri = videUrl;
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            Log.v(TAG, "URI = " + mUri.toString());
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setDataAndType(mUri, "video/*");
            try {
                activity.startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
                callBack.OnScreenRecordError("0");
            }
        }
    }
    
    /**
     * A recording still running is discarded rather than saved; the recorder is released.
     */
    public void onDestroy() {
    	if(!isSystemSupportScreenRecord()) {
			return;
		}
		if(isRecording()) { //停掉录屏
			try {
				stopRecord(true, false);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(mediaRecorder != null) {
			mediaRecorder.release();
		}
    }
    
    /**
     * Runs the matching recorder operation for each MSG_ code on the given Looper's thread and
     * only logs any exception; MSG_ERROR and MSG_CANCEL both discard the file.
     */
    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	try {
	            int what = msg.what;
	            switch (what) {
	                case MSG_START:
	                    startRecord();
	                    break;
	                case MSG_STOP:
	                	stopRecord(false, msg.arg1 == 1);
	                	break;
	                case MSG_ERROR:
	                case MSG_CANCEL:
	                	stopRecord(true, msg.arg1 == 1);
	                	break;
	                case MSG_INIT:
	                	init();
	                	break;
	            }
        	}
        	catch(Exception e) {
        		Log.e(TAG, e.toString(), e);
        	}
        }
    }
}
