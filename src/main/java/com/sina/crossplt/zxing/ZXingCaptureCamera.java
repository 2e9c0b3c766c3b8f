/*
 * Shows a camera preview on a SurfaceHolder and scans it one frame at a time. The listener crops
 * each frame, the frame goes to the native "/zxing/decode" call, and the result goes back to the
 * listener. Surface callbacks drive the lifecycle: surfaceCreated starts the preview,
 * surfaceChanged picks a preview size, and surfaceDestroyed releases the camera. The one-shot
 * frame callback is rearmed after each frame until the listener accepts a result.
 */
package com.sina.crossplt.zxing;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.sina.crossplt.CpltUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class ZXingCaptureCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * True between starting and stopping the preview, so stopPreivew and surfaceChanged act only
	 * on a running preview.
	 */
	private boolean previewing;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview attaches the display
	 * only once it is true.
	 */
	private boolean hasSurface;
	private Camera mCamera;
	private Context context;
	private AutoFocusManager autoFocusManager;
	private IZXingListener listener;
	
	public ZXingCaptureCamera(Context ctx, IZXingListener l) {
		context = ctx;
		previewing = false;
		hasSurface = false;
		listener = l;
	}
	
	/**
	 * Stops auto-focus and the preview but keeps the camera open. A second call does nothing,
	 * since both steps check their state first.
	 */
	public synchronized void stopPreivew() {
		if (autoFocusManager != null) {
			autoFocusManager.stop();  
            autoFocusManager = null;
		}
		if (mCamera != null && previewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			previewing = false;
		}
	}
	
	/**
	 * Reports 2002 when no camera opens or the preview can't be shown on the surface. Without a
	 * surface it only registers for surface callbacks, and surfaceCreated calls back in. A null
	 * holder keeps the current display and just rearms the one-shot frame callback.
	 */
	public synchronized void startPreview(SurfaceHolder holder) {
		
		do {
		
			if (mCamera == null) {
				mCamera = openCamera(-1);
				if (mCamera == null) {
					listener.OnImageDecode(2002, "");
					break;
				}
			}
		
			if (!hasSurface) {
				holder.addCallback(this);
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				break;
			}
			
			try {
				if (holder != null) {
					mCamera.setPreviewDisplay(holder);
				}
				// Delivers only one frame per arming; onPreviewFrame then either rearms or stops.
				mCamera.setOneShotPreviewCallback(this);
				if (!previewing) {
					mCamera.startPreview();
					previewing = true;
					// A new AutoFocusManager is made each time the preview starts, and stopPreivew
					// stops and drops it.
					autoFocusManager = new AutoFocusManager(context, mCamera);
				}
			} catch (IOException ioe) {
				listener.OnImageDecode(2002, "");
				break;
			}
		
		} while (false);
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		int nImgWidth = camera.getParameters().getPreviewSize().width;
		int nImgHeight = camera.getParameters().getPreviewSize().height;
		
		// The crop rectangle is in preview-frame pixels; a null from the listener scans the whole
		// frame.
		Rect CropRect = this.listener.OnImageCropper(nImgWidth, nImgHeight);
		if (CropRect == null) {
			CropRect = new Rect(0, 0, nImgWidth, nImgHeight);
		}
		
		InputStream sbs = new ByteArrayInputStream(data);
		String strDecode = "";
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("width", nImgWidth);
			jsonObject.put("height", nImgHeight);
			jsonObject.put("l", CropRect.left);
			jsonObject.put("t", CropRect.top);
			jsonObject.put("w", CropRect.width());
			jsonObject.put("h", CropRect.height());
			// Asks for a 90-degree rotation, matching the display orientation that surfaceChanged
			// sets.
			jsonObject.put("rotate", 90);
			strDecode = CpltUtil.invoke("/zxing/decode", jsonObject.toString(), sbs, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty result or a false from the listener rearms the callback for the next frame. A
		// failed native call or JSON error also yields an empty string and keeps scanning.
		if (strDecode.isEmpty() || !listener.OnImageDecode(0,strDecode)) {
			startPreview(null);
		} else {
			stopPreivew();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (mCamera != null) {
			// The preview is stopped while parameters change and restarted only if it was running.
			boolean bIsPreviewing = previewing;
			if (bIsPreviewing) {
				stopPreivew();
			}
			
			// Width and height are swapped for the 90-degree orientation, e.g. a 1080 by 1920
			// surface is matched against 1920 by 1080 preview sizes.
			Point screenResolution = new Point(height,width);
			Camera.Parameters params = mCamera.getParameters();
			
			Point cameraResolution = CameraConfigurationUtils.findBestPreviewSizeValue(params, screenResolution);
			CameraConfigurationUtils.setFocus(params, true, true, true);
			
			params.setPreviewSize(cameraResolution.x, cameraResolution.y);
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(params);
			
			if (bIsPreviewing) {
				startPreview(holder);
			}
			
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps a repeated surfaceCreated from starting the preview twice.
		if(!hasSurface){
            hasSurface = true;
            startPreview(holder);
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The listener is kept: when the surface comes back, surfaceCreated restarts the preview
		// and it is told of frames and failures again.
		stopPreivew();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		hasSurface = false;
	}
	
	/**
	 * With id -1 it picks the first back-facing camera. If none faces back, the index reaches
	 * numCameras and camera 0 is opened instead. An explicit id past the last camera, or a device
	 * with no cameras, gives null.
	 */
	private Camera openCamera(int cameraId) {
		  int numCameras = Camera.getNumberOfCameras();
		  if (numCameras == 0) {
		    return null;
		  }
		  boolean explicitRequest = cameraId >= 0;
		  if (!explicitRequest) {
		    // Select a camera if no explicit camera requested
		    int index = 0;
		    while (index < numCameras) {
		      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		      Camera.getCameraInfo(index, cameraInfo);
		      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
		        break;
		      }
		      index++;
		    }   
		    cameraId = index;
		  }

		  Camera camera = null;
		  if (cameraId < numCameras) {
		    try {
		      camera = Camera.open(cameraId);
		    } catch (RuntimeException e) {
		      // Busy or held by another app: null, so the caller reports 2002.
		      e.printStackTrace();
		    }
		  } else {
			try {
				if (explicitRequest) {
					camera = null;
				} else {
					camera = Camera.open(0);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		  }

		  return camera;
	}

}
