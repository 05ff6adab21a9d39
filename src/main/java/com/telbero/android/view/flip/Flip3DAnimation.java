package com.telbero.android.view.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Class to handle the 3d flip effect
 * 
 *
 */
public final class Flip3DAnimation extends Animation 
{
	private float fromDegrees;
	private float toDegrees;
	private float centerX;
	private float centerY;
	private float fromDepth;
	private float toDepth;
	private Camera camera;
	
	/**********************************************************************************************
	 * Constructor
	 * 
	 * @param fromDegrees Rotation to start (Gets scaled with animation progress)
	 * @param toDegrees Rotation to end (Gets scaled with animation progress)
	 * @param centerX X-coordinate of the axis to rotate around
	 * @param centerY Y-coordinate of the axis to rotate around
	 * @param fromDepth Depth/Z axis value for camera at the start
	 * @param toDepth Depth/Z axis value for camera to end with
	 *********************************************************************************************/
	public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float fromDepth, float toDepth)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.fromDepth = fromDepth;
		this.toDepth = toDepth;
		camera = new Camera();
	}
	
	/**
	 * Rotates around the Y axis while moving the camera in depth, both linear in interpolatedTime.
	 * Example: from 0 to 90 degrees at time 0.5 gives 45 degrees.
	 */
	@Override
	protected final void applyTransformation( float interpolatedTime, Transformation t )
	{
		final float fromDeg = this.fromDegrees;
		float degrees = fromDeg + (toDegrees - fromDeg) * interpolatedTime;
		float depth = fromDepth + (this.toDepth - this.fromDepth) * interpolatedTime;
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		Camera camera = this.camera;
		Matrix matrix = t.getMatrix();
		
		camera.save();
		// sets the z-index to the given depth =)
		camera.translate( 0.0f, 0.0f, depth );		
		camera.rotateY( degrees );
		camera.getMatrix( matrix );
		// save and restore keep the shared Camera unchanged between frames.
		camera.restore();
		
		// The pre and post translations move the pivot to the center, so rotation happens about
		// centerX, centerY rather than the top-left corner.
		matrix.preTranslate( -centerX, -centerY );
		matrix.postTranslate( centerX, centerY );
	}
}
