package com.evtenia.mino.battle.host;

import android.app.Application;
import android.opengl.GLSurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GL thread and GPU, which Robolectric lacks (its GLSurfaceView never
 * calls the Renderer). Like a phone's GL thread, it waits until the view is laid out, then calls
 * onSurfaceCreated, onSurfaceChanged with the view's size, and onDrawFrame in a loop while the
 * view stays attached. The GL10 it hands over draws nothing; glGenTextures gives the names 1..n.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLDevice extends ShadowGLSurfaceView {

	@RealObject
	private GLSurfaceView view;

	private volatile boolean continuous = true;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		Application app = RuntimeEnvironment.getApplication();
		Thread glThread = new Thread(() -> run(renderer, app), "GLThread");
		glThread.setDaemon(true);
		glThread.start();
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		continuous = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	}

	private void run(GLSurfaceView.Renderer renderer, Application app) {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = i + 1;
						}
					}
					return method.getReturnType() == int.class ? (Object) 0 : null;
				});
		// The surface exists once the view is attached and laid out.
		while (!view.isAttachedToWindow() || view.getWidth() == 0) {
			if (!alive(app)) {
				return;
			}
			pause(10);
		}
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		while (view.isAttachedToWindow() && alive(app)) {
			if (!continuous) {
				pause(10);
			} else {
				renderer.onDrawFrame(gl);
			}
		}
	}

	/** A thread left over from an earlier run stops once the host has started another app. */
	private static boolean alive(Application app) {
		return RuntimeEnvironment.getApplication() == app;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
