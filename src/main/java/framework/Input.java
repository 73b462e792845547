/*
 * Collects touch events from the view on the UI thread and hands them to the game thread in
 * batches. onTouch maps each action to type 0 (down), 1 (up or cancel) or 2 (move) and appends it.
 * getTouchEvents returns a copy of the buffer and then empties it. Both sides work on the buffer
 * under the object's lock.
 */
package framework;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Input implements View.OnTouchListener {

	public static class TouchEvent {
		public int type;
		public int x, y;
	}

	private final List<TouchEvent> buffer = new ArrayList<>();

	public Input(View view) {
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int type;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			type = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			type = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			type = 2;
			break;
		default:
			// Any other action is consumed but not recorded.
			return true;
		}
		int pointerIndex = event.getActionIndex();
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.type = type;
		touchEvent.x = (int) event.getX(pointerIndex);
		touchEvent.y = (int) event.getY(pointerIndex);
		synchronized (this) {
			buffer.add(touchEvent);
		}
		return true;
	}

	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = new ArrayList<>(buffer);
		buffer.clear();
		return events;
	}

	public synchronized void clearEvents() {
		buffer.clear();
	}
}
