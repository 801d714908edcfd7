/*
 * Turns soft-keyboard edits into engine calls on the GL surface. Committed text goes out as
 * INSERT_TEXT, and each deleted character, whether it comes from deleteSurroundingText or a DEL
 * key press, becomes one DELETE_BACKWARD call with empty text. commitText does not call the base
 * class.
 */
package com.tortara.platform;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.tortara.Render.DipanGLSurfaceView;

/**
 * The soft keyboard's connection to the GL surface: committed text and deletes go to the engine
 * through DipanGLSurfaceView.insertText.
 */
public class DipanInputConnection extends BaseInputConnection {

	public static final int INSERT_TEXT = 0;
	public static final int DELETE_BACKWARD = 1;

	private final DipanGLSurfaceView mView;

	public DipanInputConnection(DipanGLSurfaceView view, boolean fullEditor) {
		super(view, fullEditor);
		mView = view;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		mView.insertText(text.toString(), INSERT_TEXT);
		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// Only characters before the cursor count and afterLength is ignored, so (3, 0) sends
		// three deletes and (0, 0) sends none.
		for (int i = 0; i < beforeLength; i++)
			mView.insertText("", DELETE_BACKWARD);
		return true;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			// Only the key press sends a delete; the release is still consumed so it never reaches
			// the base class.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				mView.insertText("", DELETE_BACKWARD);
			return true;
		}
		return super.sendKeyEvent(event);
	}
}
