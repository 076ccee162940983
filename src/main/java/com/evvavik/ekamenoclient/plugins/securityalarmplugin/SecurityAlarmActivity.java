/*
 * Runs a camera motion alarm that reports through broadcasts to this app. onCreate reads the
 * intent extras, registers one local receiver and, unless quick activation is asked for, starts a
 * one-minute countdown. surfaceCreated opens the camera, and surfaceChanged starts the preview and
 * autofocus. Either path posts activation at activationTime, which sets alarmActive and installs
 * this activity as the preview callback. onPreviewFrame compares each frame with the reference
 * frame dataOld. When enough pixels change, it draws a box and hands the frame to takeFrame, which
 * saves a JPEG and reports it. The receiver and the frame callback share the picture flags and
 * counters.
 */
package com.evvavik.ekamenoclient.plugins.securityalarmplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.tools.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SecurityAlarmActivity extends Activity implements  SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback{

	final static String classTAG = "SecurityAlarmActivity";
	
	SurfaceView kameraview;
	SurfaceHolder surface;
	Camera kamera;
	
	/**
	 * Trigger level, compared against totDifferentPixels*100 / pixel count. Each pixel adds up to
	 * 3, so values above 100 are possible. surfaceCreated overwrites it from DATA1.
	 */
	float triggerPercentage = 3;
	/**
	 * Minimum absolute change (0-255) in one Y, U or V byte for that channel to count as changed.
	 */
	int threshold = 27;
	/**
	 * Counts active frames. Once it exceeds pictureCounterMax, i.e. on the 21st frame after a
	 * reset, the reference is refreshed and sendPicture is re-armed. At 500 ms or more per frame,
	 * that is at least about 10 s.
	 */
	int pictureCounter = 0;
	int pictureCounterMax = 20;
	int timeBetweenPictures = 500;
	/**
	 * Allows only one alarm picture per reference cycle.
	 */
	boolean sendPicture = true;
	/**
	 * On-demand picture request, set by SENDNEXTIMAGE or by the preview countdown, and consumed in
	 * onPreviewFrame.
	 */
	boolean sendNextPicture = false;
	
	boolean alarmActive = false;
	public byte[] dataOld = null;
	
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean flash = false;
	
	//Send Preview Mode
	int previewRemainPictures = 0;
	/**
	 * GETPREVIEW sets previewRemainPictures to 10. With a skip of 1, every other frame is sent, so
	 * 10 pictures go out over about 20 frames.
	 */
	int previewTotalPictures = 10;
	int previewSkipPictures = 1;
	int previewSkipRemainPictures = 0;

	private BroadcasterMonitor mBroadcasterReceiver = null;

	//Activation waiting runs on this handler, the screen's thread never sleeps through it; activation at activationTime (0: at once)
	private Handler handler = new Handler();
	private long activationTime = 0;
	
	private String fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eKameno/";
	
	/**
	 * Compared with the raw frame length, not the JPEG size. A 320x240 frame of 1.5 bytes per
	 * pixel is 115200 bytes, so it is reported by file name.
	 */
	private int dataMaxLength = 51000;

	//Variables get from Activity Intent
	private String actionID = "";
	private String command = "";
	private String data1 = "";
	private String data2 = "";
	private String data3 = "";
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.node_securityalarm_runactivity);
	    Log.d(classTAG,"onCreate Activity");

	    // Each extra is null when absent.
	    actionID = getParamFromIntent("ACTIONID");
	    command = getParamFromIntent("COMMAND");
	    data1 = getParamFromIntent("DATA1");
	    data2 = getParamFromIntent("DATA2");
	    data3 = getParamFromIntent("DATA3");

	    // Paired with unsetFlag(26) in onDestroy.
	    SecurityAlarmPlugin.setFlag(26);
	    
	    // If the folder cannot be created, no surface callback is registered, so the camera never
	    // opens.
	    if(directoryCheck()){
    		//Orientacion horizonal
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		
    		kameraview = (SurfaceView) findViewById(R.id.surfaceView);
	    
    		surface = kameraview.getHolder();
    		surface.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    		// The surface callbacks drive the camera lifecycle: open, start preview, release.
    		surface.addCallback(this);

    		//Accept broadcast, only the plugin's own (local broadcasts)
    		mBroadcasterReceiver = new BroadcasterMonitor();	
    		IntentFilter filterStop = new IntentFilter("com.evvavik.securityalarmplugin.STOPSECURITYALARMPLUGIN");
    		IntentFilter filterSend = new IntentFilter("com.evvavik.securityalarmplugin.SENDNEXTIMAGE");
    		IntentFilter filterPreview = new IntentFilter("com.evvavik.securityalarmplugin.GETPREVIEW");
    		// One receiver handles all three actions; onDestroy unregisters it.
    		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcasterReceiver, filterStop);
    		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcasterReceiver, filterSend);
    		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcasterReceiver, filterPreview);
    		
	    	// With quick activation, activationTime stays 0. That time is already past in uptime,
	    	// so activation runs as soon as autofocus reports.
	    	if(!command.equalsIgnoreCase("QUICKACTIVESECURITYALARM")){
	    		//Activation waiting: messages now, at 30 and at 50 seconds, activation at 1 minute
	    		activationTime = SystemClock.uptimeMillis() + 60*1000;
	    		// Each status message goes twice: once tagged with actionID, once tagged LOCAL.
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn1Minute), actionID);
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn1Minute), "LOCAL");
	    		handler.postDelayed(new Runnable() { public void run() {
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn30Seconds), actionID);
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn30Seconds), "LOCAL");
	    		}}, 30*1000);
	    		handler.postDelayed(new Runnable() { public void run() {
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn10Seconds), actionID);
	    		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ActivateIn10Seconds), "LOCAL");
	    		}}, 50*1000);
	    	} 
	    } else {
			sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.ErrorDirectory), actionID);
	    }
	}

	// Find the ID of the camera
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void getFacing(){
		
		// Prefers the back camera when FEATURE_CAMERA is present, otherwise the front one, and
		// also records whether a flash exists.
		PackageManager pm = getPackageManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			} else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} 
		} 
		flash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	//-----------------------Prieview functions--------------
	@Override
	public void onPreviewFrame(byte[] data, Camera kamera) {
		
		// Skip empty frames
		if(data.length != 0){

			// The first frame becomes the reference, so it compares equal to itself.
			if(dataOld == null){
				dataOld = data;
			}
			
			//to hold current frame
			byte[] dataSaved = (data).clone();
			
			Camera.Parameters p = kamera.getParameters();
			Camera.Size size = p.getPreviewSize();
			
			// Preview countdown: when the skip counter has run down, one picture is requested and
			// the skip is reset; otherwise only the skip counter drops.
			if(previewRemainPictures > 0){
				Log.d(null,"previewRemainPictures > 0 / " + previewRemainPictures );
				if(previewSkipRemainPictures <= 0){
					Log.d(null,"previewSkipRemainPictures <= 0 / " + previewSkipRemainPictures );
					sendNextPicture = true;
					previewSkipRemainPictures = previewSkipPictures;
					previewRemainPictures--;
				}else {
					Log.d(null,"ELSE / " + previewSkipRemainPictures );
					previewSkipRemainPictures--;
				}
			}
			Log.d(null,"previewRemainPictures < 0 / " + previewRemainPictures );
			
			// takeFrame reads sendNextPicture to choose low detail, so the flag is cleared only
			// after the call.
			if(sendNextPicture){
				if(!alarmActive){
					sendReturn(487, "SHOWTEXT", "MEDIUM", getString(R.string.ErrorAlarm),actionID);
				}else{
					takeFrame(data);
					sendNextPicture = false;
				}
			}

			// The min bounds start at the far edge so the first changed pixel sets them. Wmax
			// starts at 10, so the box reaches at least column 10.
			int totDifferentPixels = 1;
			int Hmin = size.height;
			int Hmax = 0;
			int Wmin = size.width;
			int Wmax = 10;
			int failPixelPercentaje = 0;
			
			// Size of the Y plane; the chroma bytes start at this offset.
			int frameSize = size.height * size.width;
			
			if(alarmActive){

				try { 
			    	int ij = 0;
				    for (int i = 0; i < size.height; i++) {
				        for (int j = 0; j < size.width; j++) {
				        	
				        	//1------------CHECK PIXEL-----------//
				        	int motionSum = checkPixel(data,i,j,size.height,size.width, frameSize);
				        	//----------------------------------//
				        	
				        	if(motionSum > 0){
				        		if (i<Hmin) Hmin=i;
				        		if (i>Hmax) Hmax=i;
				        		if (j<Wmin) Wmin=j;
				        		if (j>Wmax) Wmax = j;
				        		totDifferentPixels = totDifferentPixels + motionSum;
				        	}
				        	ij++;
				        }
				    }

				    // Periodic refresh of the reference, so slow scene changes do not keep the
				    // alarm tripped.
				    if(pictureCounter > pictureCounterMax){
				    	pictureCounter = 0;
						Log.d(classTAG, "RELOAD OLD DATA(2)");
						dataOld = data;
						sendPicture = true;
					}
				    pictureCounter ++;
					
				    // For 640x480 (307200 pixels) and a trigger of 3, totDifferentPixels must
				    // reach 9216. That is as few as 3072 pixels changed in all three channels.
				    failPixelPercentaje = (totDifferentPixels*100) / (size.height * size.width);
					if(failPixelPercentaje >= triggerPercentage){

						//We check that it isn't a problem with the luminance
						if(Wmin<5 && Hmin<5 && Wmax>size.width-5 && Hmax>size.height-5 )
						{
							Log.d(classTAG, "--== LUMINANCE FAIL ::: SQUARE: ("+Hmin+", "+Wmin+") / ("+Hmax+ ", "+Wmax+")  --"+size.height+"/"+size.width+"-- ::: ==--");
						}
						else
						{
							if(sendPicture){
								Log.d(classTAG, "--== SEND SECURITY ALARM ==--");
								Log.d(classTAG, "--== SQUARE: ("+Hmin+", "+Wmin+") / ("+Hmax+ ", "+Wmax+")  --"+size.height+"/"+size.width+"-- ==--");
								sendPicture = false;
								pictureCounter = 0;
								// Wmin/Wmax are passed as columns and Hmin/Hmax as rows. The box
								// is drawn into data in place.
								takeFrame(createMotionSquare(data,Wmin,Hmin,Wmax,Hmax,size.height,size.width));
							}
						}
						
						//Don't save motion indications on next movement
						Log.d(classTAG, "RELOAD OLD DATA(1)");
						// Uses the copy taken before drawing, so the box and the movement just
						// reported are not counted again.
						dataOld = dataSaved;
					}
					
				} catch (Exception e){
					e.printStackTrace();
					Log.e(classTAG, "ERROR: " + e.getMessage());
				}
				Log.d(classTAG, "Number of different pixels: " + totDifferentPixels + " > " + failPixelPercentaje + "%");
				
				// Blocks the thread that delivers preview callbacks, holding the rate to about two
				// frames per second at most.
				waitTime(timeBetweenPictures);
			}
		}
	}
	
	//------------CHECK PIXEL FUNCTION-----------//
    private int checkPixel(byte[] data, int i, int j, int height, int width, int frameSize){
            
            // Returns 0-3, the number of channels whose change reaches threshold. The Y byte is at
            // i*width+j. The chroma pair is at frameSize + (i>>1)*width + (j&~1), shared by each
            // 2x2 block. For width 640, i=5, j=7, that gives 3207 and frameSize+1286. Both pair
            // bytes are compared alike, so their labels do not change the count.
            int ret = 0;

            //PIXEL VALUE
            int newY = 0xff & data[i*width+j];
            int newV = 0xff & data[frameSize + (i >> 1) * width + (j & ~1) + 0]; //INV: newU
            int newU = 0xff & data[frameSize + (i >> 1) * width + (j & ~1) + 1]; //INV: newV

            //OLD PIXEL VALUE
            int oldY = 0xff & dataOld[i*width+j];
            int oldV = 0xff & dataOld[frameSize + (i >> 1) * width + (j & ~1) + 0]; //INV: oldU
            int oldU = 0xff & dataOld[frameSize + (i >> 1) * width + (j & ~1) + 1]; //INV: oldV
            

            //COMPARATIVE
            if((Math.abs(oldY-newY)>=threshold)) ret++;
            if((Math.abs(oldU-newU)>=threshold)) ret++;
            if((Math.abs(oldV-newV)>=threshold)) ret++;
            
            return ret;
    }

    
    
    /**
     * minX/maxX are columns and minY/maxY are rows. Each loop stops before its max, so corner
     * (maxX, maxY) is not painted. Returns the same modified array.
     */
    private byte[] createMotionSquare(byte[] data, int minX, int minY, int maxX, int maxY, int height, int width){
              
            int frameSize = width * height;
            
            //Horizontal line top
            for(int i = minX; i < maxX; i++){
                    changePixel(data, i, minY, height, width, frameSize);
            }
            //Horizontal line bottom
            for(int i = minX; i < maxX; i++){
                    changePixel(data, i, maxY, height, width, frameSize);
            }
            
            //Vertical line left
            for(int i = minY; i < maxY; i++){
                    changePixel(data, minX, i, height, width, frameSize);
            }
            //Vertical line right
            for(int i = minY; i < maxY; i++){
                    changePixel(data, maxX, i, height, width, frameSize);
            }
            
            return data;
    }
    
    private void changePixel(byte[] data, int x, int y, int height, int width, int frameSize){
    	
    	//All pixel blue
        data[y * width + x ] =  (byte) 127;
        // Writes the whole chroma pair, so neighbours in the same 2x2 block are tinted too.
        data[frameSize + (y >> 1) * width + (x & ~1) + 1] = (byte) 127;
        data[frameSize + (y >> 1) * width + (x & ~1) + 0] = (byte) 181;
    	
    }

    /**
     * DATA1 must parse as an integer; otherwise the default of 3 stays. The same DATA1 is also the
     * detail setting for alarm pictures.
     */
    private void setTriggerPercentage(){

		try{
			if(data1 != null){
				triggerPercentage = Integer.parseInt(data1);
				Log.d(classTAG, "NEW DATA1 value: " + data1);
			}
		}catch (Exception e){
			Log.e(classTAG, "ERROR in DATA1 value: " + data1);
		}
    }
	/**
	 * An interrupt is only printed, and the wait simply ends early.
	 */
	private void waitTime(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	    
    //------------End Prieview functions--------------

    
	//------------Surface Functions-----------------
	
	 // SurfaceViev change
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		 // If the camera failed to open, the exception is caught and logged. Either branch below
		 // ends in a posted activation.
		 try {
			   kamera.setPreviewDisplay(holder);
			   kamera.startPreview();
			   
			   Log.d(classTAG, "SURFACE_CHANGED");
			   
			   kamera.startPreview();
			   if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
				   kamera.autoFocus(this);
			   } else {
				   autofocusFail();
			   }

			   Log.d(classTAG, "SURFACE_CHANGED_FINISH");
		   } catch (Exception e){
		       Log.d(classTAG, "Error starting mCamera preview: " + e.getMessage());
		   }
	}
	
	//On Create
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs before surfaceChanged, so DATA1 is applied before activation. A null camera from
		// openCameraGingerbread makes setPreviewDisplay throw, which reaches the error path.
		Log.d(classTAG, "SURFACE_CREATED");
		try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					kamera = openCameraGingerbread();
				}else{
					kamera = Camera.open();	
				}
				kamera.setPreviewDisplay(holder);
				
				setTriggerPercentage();

		}catch (Exception e){
			
			if(kamera != null){
				kamera.release();
			}
			
			sendReturn(487, "SHOWTEXT", "LOW", "Error trying to open camera",actionID);

			finish();
		}
			
		Log.d(classTAG, "SURFACE_CREATED_FINISH");
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Camera openCameraGingerbread() {
	    // Find the total number of cameras available
	    Camera cam = null;
	    int cameraCount  = 0;
	    Camera.CameraInfo cameraInfo = null;

	    cameraInfo = new Camera.CameraInfo();
	    cameraCount = Camera.getNumberOfCameras();

	    // With one camera, index 0 is used whatever its facing. Otherwise the first camera
	    // matching cameraFacing is used, else null, which includes zero cameras.
	    if (cameraCount == 1){
	        // There is only one camera device therefore we don't care if
	        // what type of camera was requested
	        cam =  Camera.open(0);
	    } else {
	        for(int camIdx = 0; camIdx < cameraCount; camIdx++) {
	            Camera.getCameraInfo(camIdx, cameraInfo);
	            if (cameraInfo.facing == cameraFacing) {
	                cam = Camera.open(camIdx);
	                break;
	            }
	        }
	    }

	    return cam;
	}

	//On Destroy
	public void surfaceDestroyed(SurfaceHolder holder) { 
		// Releasing here nulls kamera, so a pending activation returns early.
		closePlugin();
	}
	
	//------------End Surface Functions-------------------
	
	public void takeFrame(byte[] data){
		
		if(actionID == null){
			actionID = "LOCAL";
		}
		
		String filename = "image.jpg";
		String criticity = "CRITICAL";
		boolean ret;
		
		// An on-demand picture gets ULTRALOW and is downscaled. An alarm picture gets CRITICAL and
		// uses DATA1 as detail.
		if(sendNextPicture){
			criticity = "ULTRALOW";
			ret = saveFrameFromYUV(data, filename, "LOW");	
		}else {
			ret = saveFrameFromYUV(data, filename, data1) ;
		}
		
		Log.d(classTAG, "DATA LENGTH: " + data.length );
		
		// Small raw frames are sent inline as the raw bytes passed to Security.toBase64; larger
		// ones are sent by file name.
		if(data.length > dataMaxLength){
		
			if(ret){
				sendReturn(200, "IMAGEFILE", criticity, filename, actionID);
			} else{
				sendReturn(487, "SHOWTEXT", "MEDIUM", getString(R.string.ErrorWritting), actionID);
			}

		} else{
			if(ret){
				sendReturn(200, "IMAGE", criticity, Security.toBase64(data), actionID);
			} else{
				sendReturn(487, "SHOWTEXT", "MEDIUM", getString(R.string.ErrorSending), actionID);
			}
		}
		
		// DATA3 "FINISH" stops the activity after its first picture.
		if(data3 != null && data3.equalsIgnoreCase("FINISH")){
			finish();
		}
	}
	
	/**
	 * The callback is cleared before stop and release, so no frame arrives on a released camera.
	 * Safe to call twice, from surfaceDestroyed and from onDestroy.
	 */
	public void closePlugin(){
		
		if(kamera != null){	
			kamera.setPreviewCallback(null);
			kamera.stopPreview();
			kamera.release();
			kamera = null;
		}
	}
	
	
	//------------Autofocus Functions-------------------
	public void autofocusFail(){
	 
		//Activation when the waiting ends (activationTime); without a camera (surface gone) the next surface activates it
		handler.postAtTime(new Runnable() { public void run() {
		if(kamera == null) return;
		alarmActive = true;
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Activated), actionID);
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Activated), "LOCAL");
			
		// Frames reach onPreviewFrame only from here on, and alarmActive is already true.
		kamera.setPreviewCallback(SecurityAlarmActivity.this);
		}}, activationTime);
	}
	 
	// Autofocus
	public void onAutoFocus(boolean success, Camera camera) {
		
		//Activation when the waiting ends (activationTime); without a camera (surface gone) the next surface activates it
		handler.postAtTime(new Runnable() { public void run() {
		if(kamera == null) return;
		alarmActive = true;
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Activated), actionID);
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Activated), "LOCAL");
			
		// The success flag is ignored; activation is posted whether or not focus locked.
		kamera.setPreviewCallback(SecurityAlarmActivity.this);
		}}, activationTime);
	}
	
	//------------End Autofocus Functions-------------------
	
	
	
	//Save frame function
	public boolean saveFrameFromYUV(byte[] data, String file, String detail) {
		boolean ret = true;
		
	    try{  	
				// Quality 100 for LOW, since that JPEG is decoded again and re-encoded at 320x200
				// with quality 50. Every call overwrites the same file. Any exception returns
				// false.
				Camera.Parameters parameters = kamera.getParameters();
				
				Camera.Size size = parameters.getPreviewSize();
				YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				int firstCompressDetail = 50;
				if("LOW".equalsIgnoreCase(detail)){
					firstCompressDetail = 100;
				}
				
				image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), firstCompressDetail, baos);

				OutputStream fOut = new FileOutputStream(fileBasePath + file);
				try {
				
				//LOW DETAIL --> Lower to 320x200 resolution
				if("LOW".equalsIgnoreCase(detail)){
					Log.d(classTAG,"LOWING NXT IMAGE RESOLUTION TO " + "320x200");
				    byte[] imageBytes = baos.toByteArray();
				    Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length), 320, 200, true);
				    resized.compress(Bitmap.CompressFormat.JPEG,50,fOut);
				    
				} else {
					baos.writeTo(fOut);
				}
				
				fOut.flush();
				} finally {
				fOut.close();
				}
			

	    	} catch(Exception e){
	    		Log.e(classTAG, e.getMessage());
	    		ret = false;
	    	}
	    	
	    return ret;
	}
	
	/**
	 * mkdir creates only the last folder level. An existing folder counts as success.
	 */
	private boolean directoryCheck() {
		
		boolean success = true;
		File folder = new File(fileBasePath);
		if(!folder.exists()){
			success = folder.mkdir();
		}
	    
	    return success;
	}
	
	@Override
    protected void onDestroy() {
	
	    SecurityAlarmPlugin.unsetFlag(26);
	    // Removes the pending countdown messages and activation, so nothing fires after release.
	    handler.removeCallbacksAndMessages(null);
		
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Stopped), actionID);
		sendReturn(200, "SHOWTEXT", "LOW", getString(R.string.Stopped), "LOCAL");
		
		closePlugin();
	
		if(mBroadcasterReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcasterReceiver);
		}
		
		// Blocks the main thread for one second before super.onDestroy.
		waitTime(1000);
		
		super.onDestroy();
    }
	
	//Utils
	private String getParamFromIntent(String param){
		return getParamFromIntent(param,getIntent());
	}

	private String getParamFromIntent(String param, Intent intent){
		if(intent.hasExtra(param)){
			return intent.getStringExtra(param);
		}else {
			return null;
		}
	}


	/**
	 * Broadcasts PLUGINRESPONSE2 within this package. A null action id is sent as an empty string.
	 */
	private void sendReturn(int errorCode, String type, String criticity, String data, String actionIdParam) {
		Intent i = new Intent ("com.evvavik.ekamenoserver.PLUGINRESPONSE2");	
		Bundle extras = new Bundle();
		    	
		if(actionIdParam != null) {
			extras.putString("ACTIONID", actionIdParam);
		} else {
			extras.putString("ACTIONID", "");
		}
		
		extras.putInt("ERRORCODE", errorCode);
		extras.putString("TYPE", type);
		extras.putString("DATA", data);
		extras.putString("CRITICITY", criticity);
		
		i.putExtras(extras);
		i.setPackage(getPackageName()); //Pictures and status go to this app's PluginMonitor only
		   
		sendBroadcast(i);
	}
	
	//...............Broadcaster...............
	
	//Broadcast
    public class BroadcasterMonitor extends BroadcastReceiver{
            
            /**
             * LocalBroadcastManager delivers on the main thread. The flags set here are read by
             * onPreviewFrame.
             */
            String classTAG = "SecurityAlarmPlugin-" + BroadcasterMonitor.class.getSimpleName();

            @Override
            public void onReceive(Context context, Intent intent){

            	    String action = intent.getAction();
                
	                Log.d(classTAG,"------- ONRECEIVE BROADCAST ("+action+") -------");
	                
                    if ("com.evvavik.securityalarmplugin.STOPSECURITYALARMPLUGIN".equals(action)) { 
                            finish();
                    } else if ("com.evvavik.securityalarmplugin.SENDNEXTIMAGE".equals(action)) { 
                    	sendNextPicture = true;
                    } else if ("com.evvavik.securityalarmplugin.GETPREVIEW".equals(action)) { 
                    	
                    	Log.d(null,"GETPREVIEW ACTION RECEIVERD");
                    	
                    	// Restarts the countdown; previewSkipRemainPictures keeps its current
                    	// value.
                    	previewRemainPictures = previewTotalPictures;
                    }            
            }
    }
    
   //................................................
}
