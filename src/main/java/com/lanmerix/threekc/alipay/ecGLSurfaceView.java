/*
 * Hosts the game's OpenGL ES 2.0 rendering through ecRender and turns Android touch events into
 * ecRender.onTouch calls, queued on the GL thread with queueEvent. Each call carries a code, the
 * pointer's coordinates and a flag: code 0 for a press, 1 for a release, a cancel or an outside
 * touch, and 2 for each pointer during a move. The flag is 1 only for the first finger's
 * ACTION_DOWN. Coordinates are copied into final locals because the framework may recycle the
 * MotionEvent once onTouchEvent returns.
 */
package com.lanmerix.threekc.alipay;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ecGLSurfaceView extends GLSurfaceView{
    ecRender mRenderer;
    /**
     * Code-only constructor; it delegates with null attributes so that both constructors share
     * init.
     */
    public ecGLSurfaceView(Context context) {
    	this(context, null);
    }

    public ecGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(); 
    }

    private void init() {
        // Create an OpenGL ES 2.0 context.
    	setEGLContextClientVersion(2);
    	mRenderer = new ecRender(); 
    	setRenderer(mRenderer);
    }
    
    @Override
    public boolean performClick() {
    	return super.performClick();
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// The low byte holds the action and the next byte holds the pointer index, which only the
    	// cancel, outside and pointer cases use; for example 0x0105 gives action 5
    	// (ACTION_POINTER_DOWN) and index 1.
    	int action = event.getAction() &  MotionEvent.ACTION_MASK;
	    int points = event.getPointerCount();
	    int index = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	    switch(action)
	    {
	        case MotionEvent.ACTION_DOWN:
	        {
			    performClick();
	        	final float point_x = event.getX(0);
	            final float point_y = event.getY(0);
	            queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	mRenderer.onTouch(0, point_x, point_y, 1);
	                }
	            });
	            break;
	        }
	        case MotionEvent.ACTION_UP:
	        {

			    performClick();
	        	final float point_x = event.getX(0);
	            final float point_y = event.getY(0);
	            queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	mRenderer.onTouch(1, point_x, point_y, 0);
	                }
	            });
	    	    break;
	        }
	        case MotionEvent.ACTION_MOVE:
	        {
			    performClick();

		        // One move call per active pointer, so two fingers produce two code-2 calls for
		        // each event.
		        for (int i = 0; i < points; i++)
		        {
		            final float point_x = event.getX(i);
		            final float point_y = event.getY(i);
		            queueEvent(new Runnable() {
		                @Override
		                public void run() {
		                	mRenderer.onTouch(2, point_x, point_y, 0);
		                }
		            });
		        }
	               break;
	        }	                
	        
	        // An outside touch or a cancelled gesture is reported as a release so the engine does
	        // not keep a touch stuck down.
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        {

			    performClick();
	        	final float point_x = event.getX(index);
	            final float point_y = event.getY(index);
	            queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                  	mRenderer.onTouch(1, point_x, point_y, 0);
	                }
	            });
	    	    break;
	        }
	        
	        case MotionEvent.ACTION_POINTER_DOWN:
	        {

			    performClick();
	        	final float point_x = event.getX(index);
	            final float point_y = event.getY(index);
	            queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                  	mRenderer.onTouch(0, point_x, point_y, 0);
	                }
	            });
	            break;
	        }
	        
	        case MotionEvent.ACTION_POINTER_UP:
	        {

			    performClick();
	        	final float point_x = event.getX(index);
	            final float point_y = event.getY(index);
	            queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                  	mRenderer.onTouch(1, point_x, point_y, 0);
	                }
	            });
	    	    break;
	        }
	        	
	        default:
	        	break;
	    }
	    // Every event is consumed, including unhandled actions, so the view keeps receiving the
	    // rest of each gesture.
	    return true;
    }
}
