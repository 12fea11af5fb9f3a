package com.allatia;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The GL view that owns rendering. It forwards touch and key input to the engine's native entry
 * points.
 */
public class JNexusSurfaceView extends GLSurfaceView {

    private static native int androidmouseinput(final float x, final float y, final int action, final int pId);
	private static native int androidkeyinput(final int keycode, final int action);

    /**
     * Matches the RGB565 buffer chosen in init.
     */
    public int GetPixelFormat(){ return PixelFormat.RGB_565; }
	
	public static void PrintDebug(String message)
	{
		if(JNexusInterface.DebugMode) android.util.Log.w("JNEXUSSURFACEVIEW",message);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		PrintDebug("* * * *Calling JNexusInterface.onWindowFocusChanged from JAVA!* * * *");
		// JNexus is set only after init in the constructor, so focus changes before then would
		// reach a null field.
		this.JNexus.onWindowFocusChanged(gainFocus);
	}
	
	
	JNexusInterface JNexus = null;
	
	public JNexusSurfaceView(JNexusInterface jni) {
		super(jni);
	    init(jni);
	    JNexus = jni;
	}
	
	/**
	 * The EGL config must be chosen before setRenderer; GLSurfaceView rejects it afterwards.
	 */
	private void init(android.opengl.GLSurfaceView.Renderer renderer) {
	    /*
	     * RGB565 color buffer without alpha, depth or stencil.
	     */
	    setEGLConfigChooser( 5, 6, 5, 0, 0, 0 );
	    
	    /*
	     * Set our renderer.
	     */
	    setRenderer(renderer);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PrintDebug("* * * * (" + Thread.currentThread().getName() + ") onKeyDown keycode: " + keyCode + " event.getAction(): " + event.getAction() + " * * * *");
    	//return true if the key is consumed by the engine
    	return (androidkeyinput(keyCode, event.getAction()) == 1);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	PrintDebug("* * * *onKeyUp keycode: " + keyCode + " event.getAction(): " + event.getAction() + " * * * *");
    	//return true if the key is consumed by the engine
    	return (androidkeyinput(keyCode, event.getAction()) == 1);
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	int action = event.getAction() & MotionEvent.ACTION_MASK;
    	
    	//Forward every pointer to the engine:

    	for(int i=0;i<event.getPointerCount();i++)
    	{
          // A second finger going down or up is a down or up for its own pointer and a move for
          // the others. The pointer id lets the engine tell the pointers apart.
          int pointerAction = action;
          if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
        	  pointerAction = i != event.getActionIndex() ? MotionEvent.ACTION_MOVE
        		  : action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
          androidmouseinput(
                	  event.getX(i),
                	  event.getY(i),
                	  pointerAction,
                	  event.getPointerId(i));
    	}

        PrintDebug("* * * * (" + Thread.currentThread().getName() + ") onTouchEvent X: " + event.getX() + " Y: " + event.getY() + " * * * *");
        // Always true, so the rest of every gesture keeps arriving here.
        return true;
    }
}
